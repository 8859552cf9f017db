/*
 * Edits the current user's nickname, prefilled from App.sUserInfoEntity. Done sends the field's
 * text, with an empty sex, through AccountManager and closes the screen only when querySuccess
 * fires. On queryError the screen stays open and shows a toast. Clear only empties the field and
 * sends nothing.
 */
package com.welrerel.babyw.ui.Setting

import android.os.Bundle
import android.widget.Toast

import com.welrerel.babyw.App
import com.welrerel.babyw.R
import com.welrerel.babyw.manager.AccountManager
import com.welrerel.babyw.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_setname.*

/**
 * 设置昵称
 */
class SetNickNameActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_setname)

        nickname_txt.setText(App.sUserInfoEntity?.data?.userNickName)
        // Without loaded user info the field is empty and the cursor stays at 0.
        nickname_txt.setSelection(App.sUserInfoEntity?.data?.userNickName?.length ?: 0) //光标置于最后

        //关闭
        close_txt.setOnClickListener { finish() }

        //完成
        ok_btn.setOnClickListener {
            val nickname = nickname_txt.text.toString()
            // There is no local check here; empty or invalid names are left to the update, and a
            // rejection arrives through queryError.
            AccountManager.getInstance().updateUserInfo(
                nickname,
                "",
                this,
                object : AccountManager.QueryCallback {
                    override fun querySuccess(json: String) {
                        finish()
                    }

                    override fun queryError(msg: String) {
                        // The toast goes through runOnUiThread, so it shows whichever thread calls
                        // queryError.
                        runOnUiThread {
                            Toast.makeText(
                                this@SetNickNameActivity,
                                "更新失败,请确定输入内容有效,不支持表情等非法字符",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                })
        }

        //清空按钮
        clear_btn.setOnClickListener {
            nickname_txt.setText("")
        }
    }
}
