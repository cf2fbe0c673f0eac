/*
 * An Application subclass that exposes itself through a static field set in onCreate and builds
 * one Volley request queue on first use. getInstance returns null until onCreate has run.
 */
package com.brarobex.xlApp.WebServices

import android.app.Application
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class VolleySingleton : Application() {

    private var requestQueue: RequestQueue? = null
    override fun onCreate() {
        super.onCreate()
        // getInstance returns null until this line runs.
        instance = this
    }

    fun getRequestQueue(): RequestQueue {
        // Created lazily on first use and reused afterwards
        if (requestQueue == null) {
            // The queue is built from the application context, so it lasts as long as the app.
            requestQueue = Volley.newRequestQueue(applicationContext)
        }
        // The cast holds because the branch above fills any null queue.
        return requestQueue as RequestQueue
    }

    companion object {
        private var instance: VolleySingleton? = null
        private val TAG = "VolleySingleton"

        @Synchronized
        fun getInstance(): VolleySingleton? {
            return instance
        }
    }
}
