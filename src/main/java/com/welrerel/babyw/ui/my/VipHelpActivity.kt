/*
 * Explains how to get VIP: the back image closes the screen, and the button opens
 * ShowGetVipCodeDialog with the tag "vip_help" and null as its third argument.
 */
package com.welrerel.babyw.ui.my

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import com.welrerel.babyw.R
import com.welrerel.babyw.dialog.ShowGetVipCodeDialog
import com.welrerel.babyw.ui.BaseActivity

/**
 * How to get VIP; also opened by scheme://com.welrerel.babyw/VipHelpActivity.
 */
class VipHelpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_help)
        findViewById<ImageView>(R.id.back_img).setOnClickListener { finish() }
        findViewById<Button>(R.id.get_code_btn).setOnClickListener {
            ShowGetVipCodeDialog(this, "vip_help", null).show()
        }
    }
}
