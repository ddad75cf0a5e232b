/*
 * Shows a sign-up form, checks its four fields on the device, and posts them to Apis.Api through a
 * Volley queue. onAttach stores the host activity, and onCreateView later casts it to MainActivity
 * to set the title and switch fragments. assignids must bind the views before clicks attaches
 * listeners, because those listeners read the lateinit fields. A reply with status "1" copies the
 * user details into Constant and into "Loginpref" preferences, then opens Musicfragment. Other
 * replies, parse errors and network errors show a toast instead.
 */
package com.melvitix.dunia.fragments

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.melvitix.dunia.R
import com.melvitix.dunia.activities.MainActivity
import com.melvitix.dunia.constant.Apis
import com.melvitix.dunia.constant.Constant

import java.util.regex.Matcher
import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject

class SignupFragment : Fragment() {
    /**
     * Set in onAttach, which runs before onCreateView, so onCreateView and the click listeners
     * find it already initialized.
     */
    lateinit var fragmentActivity: FragmentActivity

    lateinit var progress: ProgressBar
    lateinit var fname: EditText
    lateinit var lname: EditText
    lateinit var email: EditText
    lateinit var passward: EditText
    lateinit var register: RelativeLayout
    lateinit var sign_in: RelativeLayout


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_signup, container, false)

        (fragmentActivity as MainActivity).settitle("Sign Up")

        //hooks
        assignids(view)

        // Must come after assignids, because the listeners read the lateinit view fields and an
        // unset one throws UninitializedPropertyAccessException.
        clicks()

        return view
    }


    private fun clicks() {
        sign_in.setOnClickListener{
            (fragmentActivity as MainActivity).openfragment(LoginFragment())
        }

        register.setOnClickListener{
            val firstname = fname.text.toString()
            val lastname = lname.text.toString()
            val emailid = email.text.toString()
            val passwrd = passward.text.toString()

            // The checks run in order, so only the first failing rule shows a toast. For example,
            // an empty name with a 2-character password reports only the missing fields. Text is
            // not trimmed, so a field holding only spaces passes this check.
            if(firstname.length==0||lastname.length==0||emailid.length==0||passwrd.length==0){
                Toast.makeText(fragmentActivity,"Please fill all the fields",Toast.LENGTH_SHORT).show()
            }else if (passwrd.length<4){
                Toast.makeText(fragmentActivity,"Please create a password of least 4 characters",Toast.LENGTH_SHORT).show()
            }else if(!emailValidator(emailid)){
                Toast.makeText(fragmentActivity,"Invalid Email",Toast.LENGTH_SHORT).show()

            }else{
                signup(firstname,lastname,emailid,passwrd)
            }
        }

    }

    private fun signup(
        fname: String,
        lname: String,
        email: String,
        passward: String
    ) {
        // Shown before the request is queued; each branch of the listeners below sets it back to
        // GONE.
        progress.visibility = View.VISIBLE

        val queue = Apis.requestQueue(fragmentActivity)
        val url = Apis.Api

        // An anonymous subclass lets getParams supply the form values that Volley sends as the
        // POST body.
        val stringRequest: StringRequest = object : StringRequest(
            Method.POST,
            url, Response.Listener { response ->
                Log.i("VOLLEY_res", "my responce>>$response")
                try {
                    val `object` = JSONObject(response)

                    // Status is compared as a string, and a missing "status" key throws
                    // JSONException, which the catch below handles.
                    val status = `object`.getString("status")

                    if (status== "1") {
                        val id = `object`.getString("id")
                        val first_name = `object`.getString("first_name")
                        val last_name = `object`.getString("last_name")
                        val username = `object`.getString("username")

                        // The same "first last" string goes into memory and into preferences, so
                        // "Ana" and "Lee" give "Ana Lee".
                        Constant.uname = "$first_name $last_name"
                        Constant.username = username
                        Constant.UserId = id
                        Constant.islogin="yes"


                        val sharedpreferences: SharedPreferences =
                            fragmentActivity.getSharedPreferences("Loginpref", Context.MODE_PRIVATE)
                        val myEdit = sharedpreferences.edit()
                        myEdit.putString("islogin","yes")
                        myEdit.putString("UserId",id)
                        myEdit.putString("Username",username)
                        myEdit.putString("uname","$first_name $last_name")
                        // apply() queues the write without blocking this response callback.
                        myEdit.apply()

                        Toast.makeText(
                            fragmentActivity,
                            "Login Successful",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        (fragmentActivity as MainActivity).openfragment(Musicfragment())
                        progress.visibility = View.GONE
                    }else{
                        // For any status other than "1", the reply's "empty" value is the toast
                        // text; if the key is missing, getString throws and the generic toast is
                        // shown instead.
                        val empty = `object`.getString("empty")
                        Toast.makeText(
                            fragmentActivity,
                            empty,
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        progress.visibility = View.GONE
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                    Toast.makeText(
                        fragmentActivity,
                        "Something went wrong",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    progress.visibility = View.GONE
                    Log.i("VOLLEY_res", "eerr2>>$e")
                }
            }, Response.ErrorListener { error ->
                Toast.makeText(
                    fragmentActivity,
                    "Something went wrong",
                    Toast.LENGTH_SHORT
                )
                    .show()
                progress.visibility = View.GONE
                Log.i("VOLLEY_res", "eerr2>>$error")
            }) {
            // Volley calls this when it builds the body. The parameters here are the signup
            // arguments, which shadow the EditText fields of the same names, so plain strings are
            // sent.
            override fun getParams(): Map<String, String> {
                val map = HashMap<String, String>()
                map["register"] = "true"
                map["fname"] = fname
                map["lname"] = lname
                map["email"] = email
                map["pass"] = passward
                return map
            }
        }

        queue.add(stringRequest)
    }

    fun emailValidator(email: String): Boolean {
        val pattern: Pattern
        val matcher: Matcher
        val EMAIL_PATTERN =
            "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$"
        // The pattern is compiled again on each call.
        pattern = Pattern.compile(EMAIL_PATTERN)
        matcher = pattern.matcher(email)
        return matcher.matches()
    }

    /**
     * Binds every lateinit view field that clicks and signup read.
     */
    private fun assignids(view: View) {
        fname = view.findViewById(R.id.fname)
        lname = view.findViewById(R.id.lname)
        email = view.findViewById(R.id.email)
        passward = view.findViewById(R.id.passward)
        register = view.findViewById(R.id.register)
        sign_in = view.findViewById(R.id.sign_in)
        progress = view.findViewById(R.id.progress)
    }

    override fun onAttach(context: Context) {
        // The cast throws ClassCastException if the host is not a FragmentActivity; the later
        // casts to MainActivity require that type as well.
        fragmentActivity = context as FragmentActivity
        super.onAttach(context as Activity)
    }
}
