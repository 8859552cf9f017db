/*
 * Lets the user trade a VIP code for VIP time. The convert button reads the trimmed code, refuses
 * an empty one with a toast and passes any other to AccountManager.convertVipCode. Both callback
 * outcomes are moved onto the UI thread before touching views. Success toasts and closes the
 * screen. An error shows either a network toast or a dialog whose OK button leads to
 * VipHelpActivity.
 */
package com.welrerel.babyw.ui.my

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.welrerel.babyw.R
import com.welrerel.babyw.dialog.VipErrorCloseDialog
import com.welrerel.babyw.manager.AccountManager
import com.welrerel.babyw.ui.BaseActivity

/**
 * Exchanges a VIP code for VIP time.
 */
class ConvertVipActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_convert_vip)
        findViewById<ImageView>(R.id.back_img).setOnClickListener { finish() }
        findViewById<Button>(R.id.convert_btn).setOnClickListener {
            val code = findViewById<EditText>(R.id.code_edit).text.toString().trim()
            if (code.isEmpty()) {
                Toast.makeText(this, "请输入兑换码", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // Each callback body runs inside runOnUiThread, so Toast, dialog and finish calls
            // reach the main thread whichever thread invokes the callback.
            AccountManager.getInstance().convertVipCode(code, object : AccountManager.ConvertCodeCallback {
                override fun Success() {
                    runOnUiThread {
                        Toast.makeText(this@ConvertVipActivity, "兑换成功", Toast.LENGTH_LONG).show()
                        finish()
                    }
                }

                override fun Error(msg: String, code: Int) {
                    runOnUiThread {
                        // Only code 502 gets the network-error toast; any other code, e.g. 400,
                        // opens VipErrorCloseDialog instead.
                        if (code == 502) {
                            Toast.makeText(this@ConvertVipActivity, R.string.network_error, Toast.LENGTH_LONG).show()
                        } else {
                            VipErrorCloseDialog(this@ConvertVipActivity, object : VipErrorCloseDialog.DialogCallBack {
                                override fun onOk() {
                                    startActivity(Intent(this@ConvertVipActivity, VipHelpActivity::class.java))
                                }
                            }).show()
                        }
                    }
                }
            })
        }
    }
}
