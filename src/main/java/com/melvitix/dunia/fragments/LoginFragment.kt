/*
 * Sign-in screen: it takes an email and a password, checks them on the device, posts them to the
 * server through Volley and, on success, stores the returned user data in Constant and shared
 * preferences before opening Musicfragment. onAttach must run before onCreateView, because
 * onCreateView casts fragmentActivity to MainActivity. onCreateView then binds the views through
 * assignids before clicks registers listeners on them. The password-visibility toggle keeps its
 * state in str_login_password. The progress bar is shown when a request starts and is hidden again
 * on each response and error path.
 */
package com.melvitix.dunia.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.android.volley.Request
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

class LoginFragment : Fragment() {
    lateinit var create_account: RelativeLayout
    lateinit var progress: ProgressBar
    /**
     * Holds "hide" or "visible". The eye icon listener flips it and picks the text transformation
     * from it; any value other than "hide" is treated as visible.
     */
    var str_login_password: String = "hide"

    /**
     * Set in onAttach. Reading it before attach throws UninitializedPropertyAccessException, since
     * it is lateinit.
     */
    lateinit var fragmentActivity: FragmentActivity
    lateinit var email: EditText
    lateinit var Iv_pass_hide: ImageView
    lateinit var password: EditText
    lateinit var sign_in: RelativeLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_login_lay, container, false)
        (fragmentActivity as MainActivity).settitle("Sign In")

        // Reset on each new view so the toggle starts from the hide state, because the fragment
        // instance and its fields can outlive a view.
        str_login_password = "hide"

        // Must come before clicks(), which reads the lateinit view fields that assignids fills.
        assignids(view)
        clicks()

        return view
    }

    private fun clicks() {
        create_account.setOnClickListener {
            val fragment = SignupFragment()
            (fragmentActivity as MainActivity).openfragment(fragment)
        }

        sign_in.setOnClickListener {
            val str_email = email.text.toString()
            val str_password = password.text.toString()
            // The empty check runs first, so a blank email shows the fill-fields message rather
            // than "Invalid Email". Whitespace-only input has a nonzero length and passes this
            // check.
            if (str_email.length != 0 && str_password.length != 0) {
                if (!emailValidator(str_email)) {
                    Toast.makeText(fragmentActivity, "Invalid Email", Toast.LENGTH_SHORT).show()
                } else {
                    login(str_email, str_password)
                }
            } else {
                Toast.makeText(fragmentActivity, "Please fill all the fields", Toast.LENGTH_SHORT)
                    .show()
            }
        }
        //password hide & show functionality
        Iv_pass_hide.setOnClickListener {
            if (str_login_password == "hide") {
                str_login_password = "visible"
                password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                Iv_pass_hide.setImageResource(R.drawable.eye)
                // Puts the cursor after the last character, so typing continues at the end after
                // the transformation changes.
                password.setSelection(password.text.length)
            } else {
                str_login_password = "hide"
                password.transformationMethod = PasswordTransformationMethod.getInstance()
                Iv_pass_hide.setImageResource(R.drawable.visibility)
                password.setSelection(password.text.length)
            }
        }
    }

    fun emailValidator(email: String): Boolean {
        val pattern: Pattern
        val matcher: Matcher
        val EMAIL_PATTERN =
            "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$"

        // The pattern is compiled on every call, and matches() requires the whole string to fit,
        // not just a substring.
        pattern = Pattern.compile(EMAIL_PATTERN)
        matcher = pattern.matcher(email)
        return matcher.matches()
    }

    //--------------------------login function-------------------------
    private fun login(str_email: String, str_password: String) {
        progress.visibility = View.VISIBLE
        val requestQueue = Apis.requestQueue(fragmentActivity)
        val url = Apis.Api
        // An anonymous StringRequest subclass overrides getParams, so Volley sends the credentials
        // as a form-encoded POST body. The listeners run on the main thread, where touching the
        // views and Toasts is allowed.
        val stringRequest: StringRequest =
            object : StringRequest(Request.Method.POST, url, Response.Listener<String> { response ->
                Log.i(
                    "VOLLEY_res",
                    "my responce>>$response"
                )
                try {
                    val obj = JSONObject(response)
                    // Only the status "1" counts as success. A missing key makes getString throw
                    // JSONException, which the catch below handles.
                    if (obj.getString("status") == "1") {
                        val id = obj.getString("id")
                        val firstname = obj.getString("first_name")
                        val lastname = obj.getString("last_name")
                        val username = obj.getString("username")
                        // For example, first_name "A" and last_name "B" give "A B".
                        val name = "$firstname $lastname"
                        // These keep the session in memory; the same values are written to
                        // Loginpref below, so they persist beyond this process.
                        Constant.uname = name
                        Constant.username = username
                        Constant.UserId = id
                        Constant.islogin = "yes"
                        // apply() writes to disk in the background.
                        val pref = fragmentActivity.getSharedPreferences("Loginpref", Context.MODE_PRIVATE)
                        val editor = pref.edit()
                        editor.putString("islogin", "yes")
                        editor.putString("UserId", id)
                        editor.putString("Username", username)
                        editor.putString("first_name", firstname)
                        editor.putString("last_name", lastname)
                        editor.putString("uname", Constant.uname)
                        editor.apply()


                        Toast.makeText(fragmentActivity, "Login Successful", Toast.LENGTH_SHORT).show()
                        // Replaces this screen through MainActivity. The progress bar is hidden
                        // only after the navigation call.
                        val fragment = Musicfragment()
                        (fragmentActivity as MainActivity).openfragment(fragment)
                        progress.visibility = View.GONE
                    } else {
                        // The failure message is read from the key "empty". If that key is absent,
                        // the catch shows the generic message instead.
                        val msg = obj.getString("empty")
                        Toast.makeText(fragmentActivity, msg, Toast.LENGTH_SHORT).show()
                        progress.visibility = View.GONE
                    }
                } catch (e: JSONException) {
                    progress.visibility = View.GONE
                    Toast.makeText(fragmentActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                progress.visibility = View.GONE
                Toast.makeText(fragmentActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
                Log.i("VOLLEY_res", "eerr2>>$error")
            }) {
                // The server reads the email under the key "username" and the password under
                // "pass".
                protected override fun getParams(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    params["login"] = "true"
                    params["username"] = str_email
                    params["pass"] = str_password
                    return params
                }
            }
        // The request runs asynchronously. login returns at once, and the progress bar stays
        // visible until a listener hides it.
        requestQueue.add(stringRequest)
    }

    //---method for ids assign---
    private fun assignids(view: View) {
        email = view.findViewById(R.id.email)
        Iv_pass_hide = view.findViewById(R.id.Iv_pass_hide)
        password = view.findViewById(R.id.passward)
        sign_in = view.findViewById(R.id.sign_in)
        create_account = view.findViewById(R.id.create_account)
        progress = view.findViewById(R.id.progress)
    }

    override fun onAttach(context: Context) {
        // The cast throws ClassCastException if the host is not a FragmentActivity. It is set
        // before super.onAttach and well before onCreateView uses it.
        fragmentActivity = context as FragmentActivity
        super.onAttach(context)
    }
}
