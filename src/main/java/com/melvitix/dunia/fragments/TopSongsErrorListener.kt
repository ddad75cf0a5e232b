/*
 * Shared Volley error listener for the top-songs request; it only logs the error under the
 * VOLLEY_res tag.
 */
package com.melvitix.dunia.fragments

import android.util.Log

import com.android.volley.Response
import com.android.volley.VolleyError

internal  var TopSongsErrorListener: Response.ErrorListener = object : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        Log.i("VOLLEY_res", "eerr2>>" + error)
    }
}
