/*
 * Runs a phone-number login with an SMS code. Tapping getcode_txt checks the number, starts a
 * 60-second countdown and asks AccountManager to send a code. Tapping login_btn checks the inputs
 * and calls loginUser; a parsed LoginEntity is kept in App and in a serialized file, then
 * initUserInfo fetches the profile and picks the next screen from mFrom. The clickable flags of
 * login_btn and getcode_txt act as re-entry guards, and each outcome path sets them back; view
 * updates inside callbacks are wrapped in runOnUiThread.
 */
package com.welrerel.babyw.ui

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.dotools.privacy.AgreementActivity
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.welrerel.babyw.App
import com.welrerel.babyw.R
import com.welrerel.babyw.bean.LoginEntity
import com.welrerel.babyw.bean.SendCodeEntity
import com.welrerel.babyw.manager.AccountManager
import com.welrerel.babyw.manager.StudyManager
import com.welrerel.babyw.ui.Setting.MakeUserInfoActivity
import com.welrerel.babyw.ui.main.MainActivity
import com.welrerel.babyw.ui.my.ConvertVipActivity
import com.welrerel.babyw.ui.pay.BuyActivity
import com.welrerel.babyw.utils.PreferencesUtil
import com.welrerel.babyw.utils.SerializableUtils
import com.welrerel.babyw.utils.Utils
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_login.*

/**
 * 登录界面
 */
class LoginPhoneActivity : BaseActivity() {

    // One parser shared by the login and send-code callbacks, turning their json into LoginEntity
    // or SendCodeEntity.
    var mGson = Gson()

    // Caller tag. It is forwarded to MakeUserInfoActivity or used in initUserInfo to choose where
    // to go after login.
    var mFrom = "main"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calling toString() on a missing extra gives the text "null", not the "main" default, so
        // such a caller ends up in the else branch that opens MainActivity.
        mFrom = intent?.getStringExtra("from").toString()
        setContentView(R.layout.activity_login)
        user_xy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(this@LoginPhoneActivity, AgreementActivity::class.java)
                startActivity(intent)
            }

        })
        // Finishing here means Back from LoginWXActivity does not return to this screen.
        close_img.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(this@LoginPhoneActivity, LoginWXActivity::class.java)
                startActivity(intent)
                finish()
            }

        })

        phone_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The visibility of ok_img is the length gate the login button reads. Only exactly 11
            // characters show it; 10 or 12 hide it, and digits are not checked here.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (phone_edit.text.toString().length == 11) {
                    ok_img.visibility = View.VISIBLE
                } else {
                    ok_img.visibility = View.INVISIBLE
                }
            }

        })

        login_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Disabled at once to stop double taps. Every exit sets it back: the input check
                // below, a null entity, queryError, or the outcomes of initUserInfo.
                login_btn.isClickable = false
                UMPostUtils.onEvent(this@LoginPhoneActivity, "sign_up_page_sign_click")
                val phone = phone_edit.text.toString()
                val code = code_edit.text.toString()
                // Requires both fields non-empty and ok_img visible, meaning the phone text is
                // exactly 11 characters long.
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code) && ok_img.visibility == View.VISIBLE) {
                    AccountManager.getInstance().loginUser(
                        this@LoginPhoneActivity,
                        phone,
                        code,
                        object : AccountManager.QueryCallback {
                            override fun querySuccess(json: String) {
                                // Gson returns null for empty input, which leads to the failure
                                // toast below instead of a crash.
                                val entity = mGson.fromJson<LoginEntity>(json, LoginEntity::class.java)
                                if (entity != null) {
                                    App.sLoginPhoneEntity = entity
                                    // The entity is stored in memory and in the "login_phone" file
                                    // before the profile query begins. login_btn stays disabled
                                    // until initUserInfo's callbacks handle it.
                                    SerializableUtils.inputSerializableFile(entity, "login_phone")
                                    initUserInfo(phone)
                                } else {
                                    this@LoginPhoneActivity.runOnUiThread(object : Runnable {
                                        override fun run() {
                                            Toast.makeText(this@LoginPhoneActivity, "验证失败!", Toast.LENGTH_SHORT).show()
                                            login_btn.isClickable = true
                                        }

                                    })
                                }

                            }

                            override fun queryError(msg: String) {
                                this@LoginPhoneActivity.runOnUiThread(object : Runnable {
                                    override fun run() {
                                        Toast.makeText(this@LoginPhoneActivity, "${msg}!", Toast.LENGTH_SHORT).show()
                                        login_btn.isClickable = true
                                    }

                                })
                            }

                        })
                } else {
                    Toast.makeText(this@LoginPhoneActivity, "请输入完整信息", Toast.LENGTH_LONG).show()
                    login_btn.isClickable = true
                }
            }

        })
        // A single timer serves every tap: 60000 ms with a tick every 1000 ms.
        val codeCountTimer = CodeCountDownTimer(60000, 1000)
        getcode_txt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The response callbacks below set this back to clickable, but while the countdown
                // runs the next onTick disables it again within a second. In practice it stays
                // locked until onFinish.
                getcode_txt.isClickable = false
                val phone = phone_edit.text.toString()
                UMPostUtils.onEvent(this@LoginPhoneActivity, "get_verification_code_num")
                Logger.e("get_verification_code_num")
                // The countdown starts before the request is sent, so it keeps running even if
                // sending fails.
                if (!TextUtils.isEmpty(phone) && Utils.checkCellphone(phone)) {
                    code_edit.requestFocus()
                    codeCountTimer.start()
                    AccountManager.getInstance().sendCaptcha(this@LoginPhoneActivity, phone, object : AccountManager.QueryCallback {
                        override fun querySuccess(json: String) {
                            var bean = mGson.fromJson<SendCodeEntity>(json, SendCodeEntity::class.java)
                            this@LoginPhoneActivity.runOnUiThread(object : Runnable {
                                override fun run() {
                                    // Only a data value of exactly "SUCCESS" counts as sent. If
                                    // bean is null, data is null, so the toast shows the text
                                    // "null".
                                    if (bean?.data != "SUCCESS") {
                                        Toast.makeText(this@LoginPhoneActivity, bean?.errorMsg.toString(), Toast.LENGTH_LONG).show()
                                    } else {
                                        Toast.makeText(this@LoginPhoneActivity, "验证码已发送,请注意查收!", Toast.LENGTH_LONG).show()
                                    }
                                    getcode_txt.isClickable = true
                                }

                            })
                        }

                        override fun queryError(msg: String) {
                            this@LoginPhoneActivity.runOnUiThread(object : Runnable {
                                override fun run() {
                                    Toast.makeText(this@LoginPhoneActivity, "获取验证码失败", Toast.LENGTH_LONG).show()
                                    getcode_txt.isClickable = true
                                }

                            })
                        }

                    })
                } else {
                    Toast.makeText(this@LoginPhoneActivity, "请输入正确手机号", Toast.LENGTH_LONG).show()
                    getcode_txt.isClickable = true
                }
            }

        })
    }

    // The json argument is not read. The routing decision uses App.sUserInfoEntity instead. A
    // phone number is passed so it can go to the profile setup screen.
    fun initUserInfo(phone: String) {
        AccountManager.getInstance().queryUserInfo(this, object : AccountManager.QueryCallback {
            override fun querySuccess(json: String) {
                UMPostUtils.onEvent(this@LoginPhoneActivity, "log_in_num")
                Logger.e("log_in_num")
                // A userSex of -1 is taken to mean the profile is unfinished. The code records
                // that setup was shown, passes on mFrom and phone, and closes this screen.
                if (App.sUserInfoEntity.data.userSex == -1) {
                    PreferencesUtil.saveValue("makeuser_showed", true)
                    val intent = Intent(this@LoginPhoneActivity, MakeUserInfoActivity::class.java)
                    intent.putExtra("from", mFrom)
                    intent.putExtra("phone", phone)
                    startActivity(intent)
                    login_btn.isClickable = true
                    finish()
                } else {
                    this@LoginPhoneActivity.runOnUiThread(object : Runnable {
                        override fun run() {
                            Toast.makeText(this@LoginPhoneActivity, "登录成功!", Toast.LENGTH_SHORT).show()
                            // The in-memory login flag and the study history are set up only on
                            // this branch, not on the profile-setup branch.
                            App.sIsLogin = true
                            StudyManager.getInstance().initHistoryList()
                            // "course" only finishes, returning to the previous screen. "vip"
                            // opens ConvertVipActivity, "pay" opens BuyActivity, and anything
                            // else, including "main" or "null", opens MainActivity.
                            when (mFrom) {
                                "course" -> {
                                }
                                "vip" -> {
                                    val intent = Intent(this@LoginPhoneActivity, ConvertVipActivity::class.java)
                                    startActivity(intent)
                                }
                                "pay" -> {
                                    val intent = Intent(this@LoginPhoneActivity, BuyActivity::class.java)
                                    startActivity(intent)
                                }
                                else -> {
                                    val intent = Intent(this@LoginPhoneActivity, MainActivity::class.java)
                                    startActivity(intent)
                                }
                            }

                            finish()
                            // The button is re-enabled one second later, after finish() has been
                            // called.
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    login_btn.isClickable = true
                                }

                            }, 1000)
                        }

                    })
                }
            }

            // A failed profile query only re-enables login and logs the error. The user sees no
            // toast, and the login entity already stored is kept.
            override fun queryError(msg: String) {
                login_btn.isClickable = true
                Logger.e("error:" + msg)
            }

        })
    }

    // An inner class, so that each tick can update getcode_txt on this activity.
    inner class CodeCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            getcode_txt.isClickable = false
            // Integer division truncates. For example, 59800 ms left shows "59秒", and the first
            // tick near 60000 ms shows "60秒".
            getcode_txt.text = "${millisUntilFinished / 1000}" + "秒"
        }

        /**
         * This is the only place that leaves the code button clickable for good after a send.
         */
        override fun onFinish() {
            getcode_txt.text = "重新获取"
            getcode_txt.isClickable = true
        }

    }

    // matches() tests the whole string, so the text must be one or more digits. "13800" gives
    // true, while "138a" and "" give false.
    fun checkOnlyNum(s: String): Boolean {
        val regex = "[0-9]+\$"
        if (s.matches(regex.toRegex())) {
            return true
        }
        return false
    }

}
