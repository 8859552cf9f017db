/*
 * Dialog reusing the VIP layout with two relabelled choices: the ok button leads to getting VIP
 * free, the cancel button to buying. Each button dismisses the dialog before calling its callback
 * method, so the callback can open another dialog or screen without this one staying on top.
 */
package com.welrerel.babyw.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.welrerel.babyw.R

/**
 * Offers a free way to VIP before buying.
 */
class ShowBuyVipDialog(activity: Activity, var callback: DialogCallBack) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_vip)
        findViewById<TextView>(R.id.tip_txt).setText(R.string.buy_vip_dialog_tip)
        val okBtn = findViewById<Button>(R.id.ok_btn)
        okBtn.setText(R.string.get_vip_free)
        okBtn.setOnClickListener {
            dismiss()
            callback.onGetVip()
        }
        val cancelBtn = findViewById<Button>(R.id.cancel_btn)
        cancelBtn.setText(R.string.buy_now)
        cancelBtn.setOnClickListener {
            dismiss()
            callback.onBuy()
        }
    }

    interface DialogCallBack {
        fun onGetVip()
        fun onBuy()
    }
}
