package com.brarobex.xlApp

import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** Does the phone's part of WebView.postUrl, which Robolectric's shadow lacks: loads the page and keeps the body. */
@Implements(WebView::class)
class PostingWebView : ShadowWebView() {
    var postData: ByteArray? = null

    @Implementation
    protected fun postUrl(url: String, postData: ByteArray) {
        this.postData = postData
        loadUrl(url)
    }
}
