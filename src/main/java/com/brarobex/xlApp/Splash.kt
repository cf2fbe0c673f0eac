package com.brarobex.xlApp

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.brarobex.xlApp.PublicClasses.Funs

class Splash : AppCompatActivity() {
    private var mVisible: Boolean = false
    private val mHideHandler = Handler()
    /**
     * This is empty, but hide() still schedules it and show() cancels it.
     */
    private val mHidePart2Runnable = Runnable {
    }
    private val mShowPart2Runnable = Runnable {
        // Delayed display of UI elements
        supportActionBar?.show()
    }
    private val mHideRunnable = Runnable { hide() }

    /**
     * Touch listener that postpones the auto-hide while the user interacts.
     */
    private val mDelayHideTouchListener = View.OnTouchListener { _, _ ->
        if (AUTO_HIDE) {
            // Any touch restarts the 3000 ms countdown before the UI hides again.
            delayedHide(AUTO_HIDE_DELAY_MILLIS)
        }
        false
    }


    fun checkPermissions() {
        // Permissions are only requested on API 24 and above. Only WRITE_EXTERNAL_STORAGE is
        // checked, so once it is granted, none of the other permissions are requested.
        if (Build.VERSION.SDK_INT > 23) {
            //Android N or newer, check for the permissions
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                //permission not granted .. make request for this permissions
                requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.INTERNET
                    ),
                    1
                )
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == 1) {
            //1 is the request code used in checkPermissions
            var granted = 0
            for (n in grantResults) {
                if (n == PackageManager.PERMISSION_GRANTED)
                    granted += 1
            }
            // Shows how many of the requested permissions were granted, for example "3" if three
            // of the five were allowed.
            Toast.makeText(this, "$granted", Toast.LENGTH_LONG).show()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        checkPermissions()
        mVisible = true

        val firebaseToken = FirebaseInstanceId.getInstance().token
        // Only whether a token exists is logged, never its value.
        Log.i("Firebase-token", if (firebaseToken.isNullOrEmpty()) "missing" else "received")
        FirebaseMessaging.getInstance().isAutoInitEnabled = true
        val funs = Funs()
        funs.isOnline(this)

        val sharedPreference: SharedPreferences =
            getSharedPreferences("saveLogin", Context.MODE_PRIVATE)
        // Thread is used to change between the activities using intent
        val background: Thread = object : Thread() {
            // Sleeping here keeps the 2000 ms splash delay off the main thread.
            override fun run() {
                try {
                    sleep(2000)
                    Log.i(
                        "SplashMyToken",
                        if (sharedPreference.getString("token", null) != null) "(saved)" else "(null)"
                    )
                    val intent: Intent
                    // A saved "userData" entry sends the user to Home on tab 0. Otherwise the user
                    // goes to Sections.
                    if (sharedPreference.getString("userData", null) != null) {
                        intent = Intent(
                            this@Splash,
                            Home::class.java
                        )
                        intent.putExtra("tab", 0)
                    } else
                        intent = Intent(this@Splash, Sections::class.java)
                    // CLEAR_TASK with NEW_TASK drops Splash from the task, so Back cannot return
                    // to it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } catch (ex: Exception) {
                    // If the sleep is interrupted, the exception is printed and no screen is
                    // started.
                    ex.printStackTrace()
                }
            }
        }
        background.start()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Trigger the initial hide() shortly after the activity has been
        // created.
        delayedHide(100)
    }

    private fun toggle() {
        if (mVisible) {
            hide()
        } else {
            show()
        }
    }

    private fun hide() {
        supportActionBar?.hide()
        mVisible = false
        // Schedule the second hide step after a delay
        mHideHandler.removeCallbacks(mShowPart2Runnable)
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY.toLong())
    }

    private fun show() {
        mVisible = true
        // Schedule a runnable to display UI elements after a delay
        mHideHandler.removeCallbacks(mHidePart2Runnable)
        mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY.toLong())
    }

    /**
     * Schedules a call to hide() in [delayMillis], canceling any
     * previously scheduled calls.
     */
    private fun delayedHide(delayMillis: Int) {
        // Removing the earlier callback keeps at most one pending hide, so each call resets the
        // delay.
        mHideHandler.removeCallbacks(mHideRunnable)
        mHideHandler.postDelayed(mHideRunnable, delayMillis.toLong())
    }

    companion object {
        /**
         * Whether or not the UI should be auto-hidden after
         * [.AUTO_HIDE_DELAY_MILLIS] milliseconds.
         */
        private val AUTO_HIDE = true

        /**
         * If [.AUTO_HIDE] is set, the number of milliseconds to wait after
         * user interaction before hiding the UI.
         */
        private val AUTO_HIDE_DELAY_MILLIS = 3000

        /**
         * Delay in milliseconds before the delayed show/hide steps run.
         */
        private val UI_ANIMATION_DELAY = 300
    }
}
