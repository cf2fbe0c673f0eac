/*
 * Shows an embedded web page in a fragment after signing the user in to it. onCreateView reads the
 * saved login values from shared preferences, URL-encodes them into a form body and picks a server
 * path from a stored category id. If a connection is reported, it POSTs that body into the WebView
 * and then clears the browser's storage, cookies, cache and history. The goForward and goBackward
 * methods share the wv field, so they must only run after onCreateView has assigned it.
 */
package com.brarobex.xlApp

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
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

import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment

import com.brarobex.xlApp.PublicClasses.Funs
import com.brarobex.xlApp.WebServices.HttpM

import org.json.JSONObject

import java.net.URLEncoder


/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [Tab_OurWebsite.OnFragmentInteractionListener] interface
 * to handle interaction events.
 */
class Tab_OurWebsite : Fragment() {
    /**
     * Holds the host activity only while it is attached and implements
     * OnFragmentInteractionListener; it is null otherwise.
     */
    private var listener: OnFragmentInteractionListener? = null


    /**
     * Set in onCreateView and read by the navigation methods, which use wv!! and throw
     * NullPointerException if called before the view exists.
     */
    var wv: WebView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val v : View= inflater.inflate(R.layout.fragment_tab__our_website, container, false)
        wv= v.findViewById(R.id.webview)


        //region  get save login information
        var sp =
            requireContext().getSharedPreferences("saveLogin", Context.MODE_PRIVATE)
        var uni = sp.getString("universityDB", null)
        // If "userData" is missing, the "{}" default has no RollNo key, and org.json's getInt
        // throws JSONException, so the view is never built.
        var user = JSONObject(sp.getString("userData", "{}")).getInt("RollNo")
        var pass = sp.getString("password", null)
        var logintype = sp.getString("logintype", "")
        // Each value goes through formValue, so a missing string preference becomes the literal
        // text "null" rather than an empty field; for example, a null password sends
        // password=null.
        val postData = "universityname=${formValue(uni)}&username=${formValue(user)}&password=${formValue(pass)}&logintype=${formValue(logintype)}&submit=submit&deviceType=mobile"
        // The password is masked before logging
        val loggedData = postData.replace("password=${formValue(pass)}", "password=***")
        Log.i("postData",loggedData)
        Log.v("postData",loggedData)
        //endregion

        //region Get the specific link to my local server

        var targetUrl = HttpM.ipConfig
        // The category id is read from the "SaveLogin" preferences file, which is a different name
        // from "saveLogin" used for sp above; it defaults to 0.
        var sharedPreferences =  requireContext().getSharedPreferences("SaveLogin", Context.MODE_PRIVATE)
        var cateGoryId = sharedPreferences.getInt("cateID", 0)
        var webAppName = sp.getString("webAppName", "")

        // Appends a path to the base address; for example, with cateID 2 and webAppName "app" the
        // result is ipConfig + "app/Default.aspx?c=2". Ids 50 and 100 both get plain Default.aspx,
        // and any other id, including the default 0, leaves targetUrl as the bare ipConfig.
        when (cateGoryId) {
            1 -> {
                targetUrl +=  "$webAppName/Default.aspx?c=3,5"
            }
            2-> {
                targetUrl +=  "$webAppName/Default.aspx?c=2"
            }
            3 -> {
                targetUrl +=  "$webAppName/Default.aspx?c=4"
            }
            4 -> {
                targetUrl +=  "$webAppName/Default.aspx?c=10"
            }
            100-> {
                targetUrl +=  "$webAppName/Default.aspx"
            }

            50-> {
                targetUrl +=  "$webAppName/Default.aspx"
            }
        }
        //endregion

        //region Open web site
        var funs = Funs();
        // The page is loaded only when Funs.isOnline returns true; otherwise only the toast in the
        // else branch is shown.
        if ( funs.isOnline(requireContext())) {
            val source =  postData.toByteArray()
            // Sends postData as the request body of an HTTP POST to targetUrl; this load is
            // started before the storage, cookie and cache clearing below.
            wv!!.postUrl(targetUrl, source)
            WebStorage.getInstance().deleteAllData()
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
            wv!!.clearCache(true);
            wv!!.clearFormData();
            wv!!.clearHistory();
            wv!!.clearSslPreferences();
            // Installs the nested client so that links open inside this WebView; JavaScript and
            // zoom are set only after the POST has been issued.
            wv!!.webViewClient = Tab_OurWebsite.myWebViewClient()
            wv!!.settings.javaScriptEnabled = true
            wv!!.settings.setBuiltInZoomControls(true);
        }
        else
        {
            Toast.makeText(context,requireContext().resources.getString(R.string.connectionFailed),Toast.LENGTH_LONG).show()
        }

        //endregion

        //region buttons goForward, goBackward
        var forward = v.findViewById<Button>(R.id.forward)
        // The buttons only call the fragment's methods; the toasts in those methods report when
        // there is no history in that direction.
        forward.setOnClickListener(View.OnClickListener { goForward()  })

        var backward = v.findViewById<Button>(R.id.backward)

        backward.setOnClickListener(View.OnClickListener { goBackward() })
        //endregion buttons goForward, goBackward

        return v
    }
    /**
     * Calls toString on null as well, giving "null", then form-encodes the result with UTF-8; for
     * example, "a b&c" becomes "a+b%26c".
     */
    private fun formValue(value: Any?): String = URLEncoder.encode(value.toString(), "UTF-8")

    fun goForward(){
        if (wv!!.canGoForward()) {
            wv!!.goForward()
        } else
        {

            Toast.makeText(
                getContext(),
                resources.getString(R.string.canNotGoForwardAnyMore),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    fun goBackward(){
        // A view's findViewById matches its own id, so this looks up wv itself before checking
        // whether it has a page to go back to.
        if (wv!!.findViewById<WebView>(R.id.webview).canGoBack()) {
            wv!!.goBack()
        }else
        {

            Toast.makeText(
                getContext(),
                resources.getString(R.string.canNotGoBackAnymore),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Behaves like goBackward() but shows the toast with the caller's Context; the message text
     * still comes from the fragment's resources.
     */
    fun goBackward(context: Context){
        if (wv!!.findViewById<WebView>(R.id.webview).canGoBack()) {
            wv!!.goBack()
        }else
        {

            Toast.makeText(
                context,
                resources.getString(R.string.canNotGoBackAnymore),
                Toast.LENGTH_LONG
            ).show()
        }
    }
    /**
     * Does nothing when no listener is attached.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface is accepted silently, and listener stays
        // null.
        if (context is OnFragmentInteractionListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the reference so the detached activity is not called back.
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * Both overrides reload the requested URL in the same view and return true, so the WebView
     * handles every link itself. The request-based override is used on API 24 and up, and the
     * String-based override is used below that.
     */
    class myWebViewClient(): WebViewClient()
    {
        @RequiresApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

            // If request is null, request?.url.toString() yields the text "null", which is then
            // loaded.
            view?.loadUrl(request?.url.toString())
            return true
        }
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean
        {
            view?.loadUrl(url.toString())
            return true
        }
    }
}
