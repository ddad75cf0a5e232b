/*
 * Builds a Volley POST request whose form body holds only genres=true, so the shared Api endpoint
 * sends the reply that Homefragment.genredata parses.
 */
package com.melvitix.dunia.fragments

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

internal class GenreStringRequest(url: String, responseListener: Response.Listener<String>, errorListener: Response.ErrorListener) : StringRequest(Request.Method.POST, url, responseListener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {

        val params = HashMap<String, String>()
        params.put("genres", "true")
        return params
    }
}
