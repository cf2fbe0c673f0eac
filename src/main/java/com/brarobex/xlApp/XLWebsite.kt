/*
 * Opens a fixed web address in a full-screen WebView activity, with back and forward buttons. If a
 * connection is reported, onCreate loads the page, then clears the browser's storage, cookies,
 * cache and history and installs a link-handling client. The navigation methods read the
 * package-level wv property, which onCreate assigns.
 */
package com.brarobex.xlApp

import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

import com.brarobex.xlApp.PublicClasses.Funs

/**
 * A top-level property of the package rather than a member of the activity; inside Tab_OurWebsite,
 * that class's own wv member shadows it.
 */
var wv :WebView? =null
class XLWebsite : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xlwebsite)
        wv= findViewById(R.id.webview)

        var funs = Funs();
        // The page is loaded only when Funs.isOnline returns true; otherwise only the toast in the
        // else branch is shown.
        if ( funs.isOnline(this)) {
            wv!!.loadUrl("https://webapp.example/")
            WebStorage.getInstance().deleteAllData()
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
            wv!!.clearCache(true);
            wv!!.clearFormData();
            wv!!.clearHistory();
            wv!!.clearSslPreferences();
            // Uses the client nested in Tab_OurWebsite, which reloads each link in this WebView
            // without clearing the cache.
            wv!!.webViewClient = Tab_OurWebsite.myWebViewClient()
            wv!!.settings.javaScriptEnabled = true
            wv!!.settings.setBuiltInZoomControls(true);
        }
        else
        {
            Toast.makeText(this,resources.getString(R.string.connectionFailed),Toast.LENGTH_LONG).show()
        }


        var forward = findViewById<Button>(R.id.forward)
        forward.setOnClickListener(View.OnClickListener { goForward()  })

        var backward = findViewById<Button>(R.id.backward)
        backward.setOnClickListener(View.OnClickListener { goBackward() })
    }
    fun goForward(){
        // Throws NullPointerException if wv has not been assigned by onCreate.
        if (wv!!.canGoForward()) {
            wv!!.goForward()
        } else
        {
            Toast.makeText(
                this,
                resources.getString(R.string.canNotGoForwardAnyMore),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    fun goBackward(){
        // findViewById on the WebView matches its own id, so this checks wv's own back history.
        if (wv!!.findViewById<WebView>(R.id.webview).canGoBack()) {
            wv!!.goBack()
        }else
        {

            Toast.makeText(
                this,
                resources.getString(R.string.canNotGoBackAnymore),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    // Loads every link inside the WebView after clearing its cache
    class myWebViewClient(): WebViewClient()
    {
        /**
         * Used on API 24 and up; older versions call the String overload below.
         */
        @RequiresApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Passing true also removes cached files on disk, so each followed link is fetched
            // again before being loaded in this view.
            view?.clearCache(true);
            view?.loadUrl(request?.url.toString())
            return true
        }
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean
        {
            view?.clearCache(true);
            // A null url becomes the text "null" through toString before it is loaded.
            view?.loadUrl(url.toString())
            return true
        }
    }
}
