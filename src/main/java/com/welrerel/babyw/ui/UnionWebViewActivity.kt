/*
 * Shows one fixed web page in a WebView, with a back image that closes the screen.
 */
package com.welrerel.babyw.ui

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView

import com.welrerel.babyw.R

class UnionWebViewActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_union_webview)

        val webview = findViewById<WebView>(R.id.webview)
        // Loading starts at creation. No WebViewClient is set, so links tapped in the page are
        // handed to the system instead of loading in this view.
        webview.loadUrl("https://mktweb.ahaschool.com.cn/activity/free/292532b822d54f74ac91ac35059dc7c5?utm_source=o_appstore_bksj&utm_medium=links&utm_campaign=bksj&utm_content=&utm_term=")

        findViewById<ImageView>(R.id.back_img).setOnClickListener {
            finish()
        }
    }
}
