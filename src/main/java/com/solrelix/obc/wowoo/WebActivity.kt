/*
 * Opens a full-screen page viewer. The starting intent's extras fill the title label and the
 * WebView, and the close button ends the activity.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the page of the "url" extra under the "title" extra; back closes it.
 */
class WebActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        findViewById<TextView>(R.id.webTitle).text = intent.getStringExtra("title")
        findViewById<ImageButton>(R.id.action_add).setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.webView)
        // The @SuppressLint on onCreate covers enabling JavaScript here.
        webView.settings.javaScriptEnabled = true
        // Links open inside this view rather than in a browser.
        webView.webViewClient = WebViewClient()
        // loadUrl needs a non-null String, so a missing url extra becomes an empty string instead
        // of a null.
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
