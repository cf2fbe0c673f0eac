/*
 * Shows the website stored under "webSite" in the "saveLogin" preferences inside a WebView, with
 * forward and back buttons that walk the WebView history. When online, onCreateView loads the
 * address, wipes web storage, cookies, cache, form data, history and SSL choices, then sets a
 * client and enables JavaScript and zoom. When offline it only shows a toast. goForward and
 * goBackward toast when no further history exists. The nested myWebViewClient keeps link
 * navigation inside the WebView.
 */
@file:JvmName("Tab_MyMarksKt")

package com.brarobex.xlApp

import android.app.ProgressDialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.brarobex.xlApp.PublicClasses.Funs

class Tab_MyMarks : Fragment() {
    private var listener: OnFragmentInteractionListener? = null
    var dialog: ProgressDialog? =null
    /**
     * Set in onCreateView; the navigation methods use !! and rely on the buttons existing only
     * after that.
     */
    var wv: WebView? =null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v= inflater.inflate(R.layout.fragment_tab__my_marks, container, false)
        wv = v.findViewById(R.id.webview)
        val funs=Funs()
        if(funs.isOnline(requireActivity())){
            val pref = requireContext().getSharedPreferences("saveLogin", Context.MODE_PRIVATE)
            // The string template turns the stored value into a non-null String for loadUrl.
            val websitehToOpen="${pref!!.getString("webSite", "")}"

            wv!!.loadUrl(websitehToOpen)

            // Clears all WebView-wide storage and cookies plus this view's cache each time the
            // view is created, so state from an earlier visit is not kept.
            WebStorage.getInstance().deleteAllData()
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
            wv!!.clearCache(true);
            wv!!.clearFormData();
            wv!!.clearHistory();
            wv!!.clearSslPreferences();
            wv!!.setWebViewClient(Tab_OurWebsite.myWebViewClient())
            wv!!.getSettings().setJavaScriptEnabled(true)
            wv!!.getSettings().setBuiltInZoomControls(true)
        }else{
            Toast.makeText(context, getString(R.string.connectionFailed), Toast.LENGTH_LONG).show()
        }




        val bt_forward = v.findViewById<Button>(R.id.forward)
        bt_forward.setOnClickListener {
            goForward()
        }


        val bt_backward = v.findViewById<Button>(R.id.backward)
        bt_backward.setOnClickListener {
            goBackward()
        }

        return v
    }

    fun showDialog(context: Context) {
         dialog=ProgressDialog.show(context, context?.getString(R.string.pleaseWait),
            context?.getString(R.string.loadingWebSite), true, true)
        hideDialog()
    }

    /**
     * Does nothing when no dialog was created or it is already dismissed.
     */
    fun hideDialog(){
        if(dialog!=null){
            if(dialog!!.isShowing){
                dialog!!.dismiss()
            }
        }
    }

    fun goForward(){
        // canGoForward is false at the newest history entry, so the toast shows instead.
        if ( wv!!.canGoForward()){
            wv!!.goForward()
        } else {
            Toast.makeText(context, resources.getString(R.string.canNotGoForwardAnyMore), Toast.LENGTH_LONG).show()
        }
    }

    fun goBackward(){
        if ( wv!!.findViewById<WebView>(R.id.webview).canGoBack()) {
            wv!!.goBack()
        } else {
            Toast.makeText(context, resources.getString(R.string.canNotGoBackAnymore), Toast.LENGTH_LONG).show()
        }
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }


    /**
     * Implemented by the host activity to receive interaction events
     * from this fragment.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * Returning true tells the WebView the app handled the navigation. Each override loads the URL
     * into the same view itself, so links never leave the app.
     */
    class myWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // clearCache(true) also removes disk-cached files before the new page loads.
            view?.clearCache(true);
            view?.loadUrl("${request?.url}")
            return true
        }

        /**
         * Older platform versions call this String overload instead of the WebResourceRequest one.
         */
        @Suppress("deprecation")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            view?.clearCache(true);
            view?.loadUrl("${url}")
            return true
        }
    }

}
