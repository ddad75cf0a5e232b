/*
 * Volley error callback that logs each failed request's error under the VOLLEY_res tag and does
 * nothing else.
 */
package com.melvitix.dunia.fragments

import android.util.Log

import com.android.volley.Response
import com.android.volley.VolleyError

internal object ArtistErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        Log.i("VOLLEY_res", "eerr2>>$error")

    }
}
