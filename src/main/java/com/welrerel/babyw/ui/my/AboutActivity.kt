/*
 * Shows the About screen: the back image closes it, and the version label joins the app name, " V"
 * and the versionName the package manager reports for this installed package.
 */
package com.welrerel.babyw.ui.my

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.welrerel.babyw.R
import com.welrerel.babyw.ui.BaseActivity

class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<ImageView>(R.id.back_img).setOnClickListener { finish() }
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.version_txt).text = getString(R.string.app_name) + " V" + version
    }
}
