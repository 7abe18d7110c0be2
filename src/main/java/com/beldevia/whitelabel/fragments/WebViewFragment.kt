/*
 * Hosts a WebView built in code with JavaScript turned on, loading the url argument inside the
 * app.
 */
package com.beldevia.whitelabel.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A web page in the app: args "name" (the title), "url", and "is_payment" for a payment page,
 * which returns RESULT_OK to its opener when it is closed.
 */
class WebViewFragment : AppFragment() {
    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        webView = WebView(requireContext())
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(args.getString("url", ""))
        return webView
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume; a missing name gives an empty title.
        requireActivity().title = args.getString("name", "")
    }

    override fun onBackPressed(): Boolean {
        // A payment page sets RESULT_OK and returns false without going back through its history.
        // Other pages go back one page when they can and return true, else false.
        if (args.getBoolean("is_payment")) requireActivity().setResult(Activity.RESULT_OK)
        else if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }
}
