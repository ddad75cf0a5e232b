/*
 * Builds the Volley POST for the home screen's song grid; its form body asks for all_track with
 * the current Constant.UserId, page 1 and offset 8. Homefragment.topsongs sends it and parses the
 * data array of the reply.
 */
package com.melvitix.dunia.fragments

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.melvitix.dunia.constant.Constant

internal class TopSongsStringRequest(url: String, responseListener: Response.Listener<String>, errorListener: Response.ErrorListener) : StringRequest(Request.Method.POST, url, responseListener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {

        val params = HashMap<String, String>()
        params.put("all_track", "true")
        // Volley calls getParams when it builds the body, so UserId is read at send time, not when
        // the request is constructed.
        params.put("uid", Constant.UserId)
        params.put("page", "1")
        params.put("offset", "8")
        return params
    }
}
