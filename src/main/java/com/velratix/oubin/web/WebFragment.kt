/*
 * Builds a new WebView each time the fragment's view is created, with JavaScript turned on.
 */
package com.velratix.oubin.web

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/**
 * Shows the page at [url] in a WebView; links open in the same view. Without a url the page stays
 * blank.
 */
class WebFragment : Fragment() {

    /**
     * Read only in onCreateView, so setting it after the view exists loads nothing until the view
     * is created again.
     */
    var url: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(inflater.context).apply {
            // With a plain WebViewClient set, links load inside this view rather than in another
            // app.
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
            this@WebFragment.url?.let { loadUrl(it) }
        }
}
