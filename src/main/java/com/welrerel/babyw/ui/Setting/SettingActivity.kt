/*
 * Shows the logged-in user's nickname and sex and links to the nickname and sex editors, logout
 * and account deletion. initData copies values from App.sUserInfoEntity into the fields, and
 * initView writes them into the text views and binds every click listener. onResume calls both
 * again, so changes made in SetNickNameActivity or SetSexActivity appear on return; on first start
 * both therefore run twice, once from onCreate and once from onResume. Logout and successful
 * deletion both restart MainActivity in a fresh task and finish this screen.
 */
package com.welrerel.babyw.ui.Setting

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.dotools.umlibrary.UMPostUtils
import com.welrerel.babyw.App
import com.welrerel.babyw.R
import com.welrerel.babyw.manager.AccountManager
import com.welrerel.babyw.ui.BaseActivity
import com.welrerel.babyw.ui.main.MainActivity
import com.welrerel.babyw.utils.Utils
import com.orhanobut.logger.Logger

class SettingActivity : BaseActivity() {

    /**
     * These defaults are shown when initData finds no logged-in user. mSex is the numeric code
     * that Utils.coverSexString turns into display text.
     */
    private var mNickname = ""
    private var mSex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setaccount)

        initData()
        initView()
    }

    /**
     * Safe to call repeatedly from onResume, because each setOnClickListener replaces the earlier
     * listener instead of adding another one.
     */
    private fun initView() {
        findViewById<TextView>(R.id.nickname_txt).text = mNickname
        findViewById<TextView>(R.id.sex_txt).text = Utils.coverSexString(mSex)

        findViewById<ImageView>(R.id.back_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        findViewById<RelativeLayout>(R.id.nickname_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                var intentStart = Intent(this@SettingActivity, SetNickNameActivity::class.java)
                startActivity(intentStart)
            }
        })

        findViewById<RelativeLayout>(R.id.sex_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                var intentStart = Intent(this@SettingActivity, SetSexActivity::class.java)
                startActivity(intentStart)
            }
        })

        findViewById<Button>(R.id.quit_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                AccountManager.getInstance().quitLogin()
                var intentStart = Intent(this@SettingActivity, MainActivity::class.java)
                // Starts the main screen after logout in a cleared task, so back does not return
                // to account settings.
                intentStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intentStart)
                finish()
            }
        })

        findViewById<Button>(R.id.deluser_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                UMPostUtils.onEvent(this@SettingActivity, "delete_account_click")
                // The analytics event is always sent, but the confirmation dialog opens only when
                // user info with data is loaded, because the dialog needs its userId.
                if (App.sUserInfoEntity != null && App.sUserInfoEntity.data != null)
                    showDelUserinfoDialog(App.sUserInfoEntity.data.userId)
            }
        })
    }

    /**
     * Builds a confirmation dialog whose delete button calls AccountManager.delUser. On success it
     * shows a toast and restarts MainActivity in a cleared task; on error it only logs the
     * message.
     */
    private fun showDelUserinfoDialog(userId: String) {
        val user_dialog_view = View.inflate(this, R.layout.dialog_deluserinfo, null)
        val userDialogClose = user_dialog_view.findViewById<ImageView>(R.id.dialog_close)
        val delUserBtn = user_dialog_view.findViewById<Button>(R.id.del_btn)
        val mDialog = AlertDialog.Builder(this, R.style.DialogStyle).setView(user_dialog_view).create()

        // Tapping outside does not close the dialog. It closes through the close icon or the
        // delete button.
        mDialog.setCanceledOnTouchOutside(false)

        userDialogClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mDialog.dismiss()
                // Sets deluser_btn clickable again 1000 ms after the dialog closes. The same
                // delayed step appears in both delUser callbacks.
                Handler().postDelayed({findViewById<Button>(R.id.deluser_btn).isClickable = true}, 1000)
            }
        })

        delUserBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                mDialog.dismiss()
                UMPostUtils.onEvent(this@SettingActivity,"sure_delete")
                AccountManager.getInstance().delUser(userId, object: AccountManager.ExecuteCallback {
                    override fun success(json: String) {
                        // Both callbacks wrap their work in runOnUiThread so that the views, the
                        // Toast and startActivity are handled on the main thread.
                        runOnUiThread {
                            Handler().postDelayed({findViewById<Button>(R.id.deluser_btn).isClickable = true}, 1000)
                            Toast.makeText(this@SettingActivity, "用户已注销", Toast.LENGTH_LONG).show()
                            var intentStart = Intent(this@SettingActivity, MainActivity::class.java)
                            intentStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            startActivity(intentStart)
                            finish()
                        }
                    }

                    override fun error(msg: String) {
                        runOnUiThread {
                            Logger.e("deluserinfo errormsg:"+msg)
                            Handler().postDelayed({findViewById<Button>(R.id.deluser_btn).isClickable = true}, 1000)
                        }
                    }
                })
            }
        })
        // The window exists once create() has returned, and its size and gravity are set before
        // show() so the dialog first appears centred at its content size.
        val window = mDialog.window!!
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        window.attributes = lp
        if (!mDialog.isShowing)
            mDialog.show()
    }

    private fun initData() {
        // Fields are overwritten only for a logged-in user with data; otherwise they keep their
        // previous values rather than being reset.
        if (App.sIsLogin && App.sUserInfoEntity != null && App.sUserInfoEntity.data != null) {
            mNickname = App.sUserInfoEntity.data.userNickName
            mSex = App.sUserInfoEntity.data.userSex
        }
    }

    /**
     * Rereads the shared user info and redraws, because the edit screens change
     * App.sUserInfoEntity while this activity stays in the back stack.
     */
    override fun onResume() {
        super.onResume()
        initData()
        initView()
    }
}
