/*
 * Shows a modal dialog on a transparent window whose action button closes it and then notifies an
 * optional callback, while the close icon only dismisses it.
 */
package com.welrerel.babyw.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.welrerel.babyw.R

class VipErrorCloseDialog(
    context: Context,
    var callback: DialogCallBack?,
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_codeerror_close)
        // Outside taps are ignored, but back-key cancel stays enabled, so the dialog can still
        // close without any callback.
        setCanceledOnTouchOutside(false)
        findViewById<Button>(R.id.btn_add).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The dialog is dismissed before onOk runs, so the callback sees it already
                // closed.
                dismiss()
                if (null != callback) {
                    callback!!.onOk()
                }
            }
        })
        findViewById<ImageView>(R.id.close_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })
    }

    interface DialogCallBack {
        fun onOk()
    }
}
