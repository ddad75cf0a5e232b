package com.melvitix.dunia.constant

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class Apis {
    companion object{
        @JvmField
        var Api = "https://admin.musicapp.example/api/api.php"

        private var queue: RequestQueue? = null
        private var queueApp: Context? = null

        /** The application's one request queue, so no screen or page starts dispatcher threads of its own. */
        @JvmStatic
        fun requestQueue(context: Context?): RequestQueue {
            val app = context!!.applicationContext
            if (queue == null || queueApp !== app) {
                queue?.stop()
                queue = Volley.newRequestQueue(app)
                queueApp = app
            }
            return queue!!
        }
    }
}
