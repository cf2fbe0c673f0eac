/*
 * Fragment that loads the chat page of the signed-in university's web app into a WebView with
 * JavaScript enabled, but only when Funs().isOnline reports a connection; otherwise it shows a
 * connection-failed toast. The WebView is kept in wv so that the forward and backward buttons
 * wired afterwards can step through its history.
 */
@file:JvmName("Tab_ChattingKt")

package com.brarobex.xlApp

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.brarobex.xlApp.PublicClasses.Funs
import com.brarobex.xlApp.WebServices.HttpM

/**
 * Opens the chat page of the university's web app in a WebView, with back and forward buttons.
 */
class Tab_Chatting : Fragment() {
    var wv: WebView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_tab__chatting, container, false)
        wv = v.findViewById(R.id.webview)
        // When offline, wv is still assigned but nothing is loaded, so both buttons only show
        // their toasts.
        if (Funs().isOnline(requireActivity())) {
            val pref = requireContext().getSharedPreferences("saveLogin", Context.MODE_PRIVATE)
            wv!!.webViewClient = Tab_OurWebsite.myWebViewClient()
            wv!!.settings.javaScriptEnabled = true
            wv!!.loadUrl(HttpM.ipConfig + pref.getString("webAppName", "") + "/Chat.aspx")
        } else {
            Toast.makeText(context, getString(R.string.connectionFailed), Toast.LENGTH_LONG).show()
        }

        // When there is no page to go to, the button shows a toast instead of doing nothing.
        v.findViewById<Button>(R.id.forward).setOnClickListener {
            if (wv!!.canGoForward()) {
                wv!!.goForward()
            } else {
                Toast.makeText(context, getString(R.string.canNotGoForwardAnyMore), Toast.LENGTH_LONG).show()
            }
        }
        v.findViewById<Button>(R.id.backward).setOnClickListener {
            if (wv!!.canGoBack()) {
                wv!!.goBack()
            } else {
                Toast.makeText(context, getString(R.string.canNotGoBackAnymore), Toast.LENGTH_LONG).show()
            }
        }
        return v
    }
}
