package com.valtavo.iprovpn.tv.activity

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.valtavo.iprovpn.R

/** Shows a web page on TV: the URL comes under the extra key "" and its title under "title". */
class WebViewActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        findViewById<TextView>(R.id.title).text = intent.getStringExtra("title")
        val webView = findViewById<WebView>(R.id.webViewsignup)
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        intent.getStringExtra("")?.let { webView.loadUrl(it) }
    }
}
