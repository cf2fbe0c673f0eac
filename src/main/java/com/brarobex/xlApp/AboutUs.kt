/*
 * An About screen whose click handlers either open the phone dialer with a fixed tel: number
 * already filled in, or close the screen.
 */
package com.brarobex.xlApp

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

class AboutUs : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
    }

    fun callUsFun(view: View) {
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "00000000000000")))
    }

    fun closeFun(view: View) {
        finish()
    }
}
