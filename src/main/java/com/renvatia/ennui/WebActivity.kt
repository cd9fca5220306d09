/*
 * Opens the "url" extra in a WebView prepared by WebViewSetup, with WebLinkClient deciding how
 * link navigations are handled. Nothing is loaded when the extra is absent.
 */
package com.renvatia.ennui

import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import base.core.main.web.WebViewSetup

class WebActivity: AppCompatActivity(){



    class WebLinkClient:WebViewClient(){
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            // Any URL starting with "https" is loaded into the same view and reported as handled.
            // Any other URL returns false, so the WebView loads it itself.
            return if (url.startsWith("https")) {
                view.loadUrl(url)
                true
            } else {
                false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        val url = intent.getStringExtra("url")
        val web = findViewById<WebView>(R.id.web)
        web.webViewClient = WebLinkClient()
        WebViewSetup.setUp(this, web, false)
        url?.apply {
            web.loadUrl(this)
        }
    }
}
