/*
 * Shows a sign-in screen that offers WeChat login, phone login or skipping straight to the main
 * screen. onCreate reads the "from" extra, builds an AccountPresenter, asks it to register WeChat,
 * and publishes itself through the companion instance until it is destroyed. Each button sends an
 * analytics event before it acts. The phone button passes "from" on to LoginPhoneActivity and
 * closes this screen, while skip and back both return to MainActivity.
 */
package com.welrerel.babyw.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle

import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.welrerel.babyw.R
import com.welrerel.babyw.mvp.contract.AccountContract
import com.welrerel.babyw.mvp.presenter.AccountPresenter
import com.welrerel.babyw.ui.main.MainActivity
import kotlinx.android.synthetic.main.activity_login_wx.*

class LoginWXActivity: BaseActivity(), AccountContract.View{
    // Created in onCreate; setPresenter can later replace it.
    private var mAccountPresent: AccountContract.Presenter? = null
    var mGson: Gson = Gson()
    var mFrom = "main";

    // Points at the most recently created login screen, until that screen is destroyed.
    companion object {
        /**
         * 单例对象
         */
        @SuppressLint("StaticFieldLeak")
        var instance: LoginWXActivity? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes the string "null", because toString on a null String? returns
        // "null".
        mFrom = intent?.getStringExtra("from").toString() //哪个路径来的

        setContentView(R.layout.activity_login_wx)

        mAccountPresent = AccountPresenter(this, this)
        // regWx is called during setup, so it always runs before a tap can reach loginWx.
        mAccountPresent?.regWx()
        instance = this;

        //微信登录
        login_wx_layout.setOnClickListener {
            UMPostUtils.onEvent(this, "sign_up_wechat_click")
            mAccountPresent?.loginWx()
        }

        //skip
        skip_txt.setOnClickListener {
            UMPostUtils.onEvent(this, "sign_up_skip_click")
            skip()
        }


        phone_txt.setOnClickListener {
            UMPostUtils.onEvent(this, "sign_up_phone_click")
            // Passes the origin along so the phone screen can route the same way this one was
            // entered.
            startActivity(Intent(this, LoginPhoneActivity::class.java).putExtra("from", mFrom))
            finish()
        }

    }


    /**
     * 跳过登录直接返回主页
     */
    fun skip() {
        val intent = Intent(this, MainActivity::class.java)
        // If MainActivity is already in the task, the activities above it are removed, and it is
        // reused instead of being stacked again.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The reference is cleared only if it still points here, so a newer login screen keeps its
        // own reference.
        if (instance == this) instance = null
    }

    override fun onBackPressed() {
        // Back does not simply pop this screen; it goes to MainActivity exactly as skip does.
        skip()
    }

    override fun setPresenter(presenter: AccountContract.Presenter?) {
        mAccountPresent = presenter
    }

    override fun refreshUI(funName: String) {
    }


}
