package com.welrerel.babyw.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.dotools.umlibrary.UMPostUtils
import com.welrerel.babyw.App
import com.welrerel.babyw.R
import com.welrerel.babyw.ui.LoginWXActivity
import com.welrerel.babyw.ui.my.ConvertVipActivity

/**
 * Tells how to get a VIP code; "ok" goes on to the exchange (through login when logged out), or to the callback
 * when one is given. from names the screen that showed it.
 */
class ShowGetVipCodeDialog(context: Context, var from: String, var callback: DialogCallBack?) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_vip)
        findViewById<TextView>(R.id.tip_txt).setText(R.string.get_vip_code_tip)
        val okBtn = findViewById<Button>(R.id.ok_btn)
        okBtn.setText(R.string.go_convert)
        okBtn.setOnClickListener {
            dismiss()
            UMPostUtils.onEventMap(context, "vip_code_pop_click", mutableMapOf("from" to from))
            if (callback != null) {
                callback!!.onOk()
            } else if (App.sIsLogin) {
                context.startActivity(Intent(context, ConvertVipActivity::class.java))
            } else {
                context.startActivity(Intent(context, LoginWXActivity::class.java).putExtra("from", "vip"))
            }
        }
        findViewById<Button>(R.id.cancel_btn).setOnClickListener { dismiss() }
    }

    interface DialogCallBack {
        fun onOk()
    }
}
