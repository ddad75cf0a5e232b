/*
 * Logs every Volley error at info level under the VOLLEY_res tag and does nothing else.
 */
package com.melvitix.dunia.adapters

import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError

internal object ErrorLogListener : Response.ErrorListener {
    override fun onErrorResponse(e: VolleyError) {
        Log.i("VOLLEY_res","eerr2>>"+e)
    }

}
