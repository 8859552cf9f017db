/*
 * Runs a phone-and-code login screen: the code link asks the server for a captcha and starts a
 * 60-second lockout, and the login button sends phone and code to AccountManager.loginUser. A
 * parsed login result is stored in App.sLoginEntity and in a serialized file before initUserInfo
 * runs, so that method relies on it being set. The login and code views use isClickable as a guard
 * against repeated taps, and each failure path turns it back on. After the user-info query, the
 * screen either opens profile setup or marks the app logged in and navigates according to mFrom.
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
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.dotools.privacy.AgreementActivity
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.welrerel.babyw.App
import com.welrerel.babyw.Constant
import com.welrerel.babyw.R
import com.welrerel.babyw.bean.LoginEntity
import com.welrerel.babyw.bean.SendCodeEntity
import com.welrerel.babyw.manager.AccountManager
import com.welrerel.babyw.manager.StudyManager
import com.welrerel.babyw.ui.Setting.MakeUserInfoActivity
import com.welrerel.babyw.ui.main.MainActivity
import com.welrerel.babyw.ui.pay.BuyActivity
import com.welrerel.babyw.utils.PreferencesUtil
import com.welrerel.babyw.utils.SerializableUtils
import com.welrerel.babyw.utils.Utils
import com.orhanobut.logger.Logger

class LoginActivity : BaseActivity() {

    var mGson: Gson = Gson()

    /**
     * Chooses where initUserInfo navigates after a successful login; only "pay" and "course" get
     * special handling.
     */
    var mFrom = "main"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the "from" extra is missing, getStringExtra gives null and toString() turns it into
        // the text "null", so the default "main" is replaced and the MainActivity branch is taken.
        mFrom = intent?.getStringExtra("from").toString()

        setContentView(R.layout.activity_login)

        findViewById<TextView>(R.id.user_xy).setOnClickListener(){
            startActivity(Intent(this, AgreementActivity::class.java))
        }

        findViewById<ImageView>(R.id.close_img).setOnClickListener() {
            finish()
        }
        findViewById<EditText>(R.id.phone_edit).addTextChangedListener(object :TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // ok_img doubles as the "phone complete" flag that the login check reads. It is shown
            // only at exactly 11 characters, so 10 or 12 hide it; the length is checked, not the
            // digits.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (findViewById<EditText>(R.id.phone_edit).text.toString().length == 11) {
                    findViewById<ImageView>(R.id.ok_img).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.ok_img).visibility = View.INVISIBLE
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        findViewById<Button>(R.id.login_btn).setOnClickListener() {
            // Disabled before validation and the request so a second tap cannot start a parallel
            // login; every failure branch below sets it back to clickable.
            findViewById<Button>(R.id.login_btn).isClickable = false
            UMPostUtils.onEvent(this, "sign_up_page_sign_click")
            val phone = findViewById<EditText>(R.id.phone_edit).text.toString()
            val code = findViewById<EditText>(R.id.code_edit).text.toString()

            // Besides empty fields, login is refused unless ok_img is visible, meaning the phone
            // text is exactly 11 characters long.
            if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || findViewById<ImageView>(R.id.ok_img).visibility != View.VISIBLE){
                Toast.makeText(this, "请输入完整信息", Toast.LENGTH_LONG).show()
                findViewById<Button>(R.id.login_btn).isClickable = true
            }else{
                AccountManager.getInstance().loginUser(this, phone, code, object : AccountManager.QueryCallback {
                    override fun querySuccess(json: String) {
                        val loginEntity: LoginEntity? = mGson.fromJson(json, LoginEntity::class.java)

                        // Gson returns null for empty JSON input, which lands here as a
                        // verification failure instead of a crash.
                        if(loginEntity != null){
                            App.sLoginEntity = loginEntity
                            SerializableUtils.inputSerializableFile(loginEntity, "login")
                            // Called without runOnUiThread, unlike the failure branches; it must
                            // run after App.sLoginEntity is assigned because initUserInfo
                            // dereferences it with !!.
                            initUserInfo(phone)
                        }else{
                            runOnUiThread {
                                Toast.makeText(this@LoginActivity, "验证失败!", Toast.LENGTH_SHORT).show()
                                findViewById<Button>(R.id.login_btn).isClickable = true
                            }
                        }
                    }

                    override fun queryError(msg: String) {
                        runOnUiThread {
                            Toast.makeText(this@LoginActivity, "$msg!", Toast.LENGTH_SHORT).show()
                            findViewById<Button>(R.id.login_btn).isClickable = true
                        }
                    }
                })
            }
        }

        // A single timer is shared by every tap: 60000 ms in 1000 ms steps, restarted on each
        // valid request.
        val codeCountDownTimer = CodeCountDownTimer(60000, 1000)
        findViewById<TextView>(R.id.getcode_txt).setOnClickListener() {
            findViewById<TextView>(R.id.getcode_txt).isClickable = false
            val phoneEdit = findViewById<EditText>(R.id.phone_edit)
            val phone = phoneEdit.text.toString()

            // Checks both that the field is non-empty and that Utils.checkCellphone accepts it;
            // otherwise the link is re-enabled immediately.
            if(!TextUtils.isEmpty(phone) && Utils.checkCellphone(phone)){
                findViewById<EditText>(R.id.code_edit).requestFocus()
                // Started before the request returns. The response handlers re-enable the link,
                // but each onTick disables it again, so it stays locked until onFinish.
                codeCountDownTimer.start()
                AccountManager.getInstance().sendCaptcha(this, phone, object : AccountManager.QueryCallback {
                    override fun querySuccess(json: String) {
                        val bean: SendCodeEntity? = mGson.fromJson(json, SendCodeEntity::class.java)
                        runOnUiThread {
                            // A null bean also takes this branch, and the toast then shows the
                            // text "null" from errorMsg.
                            if (bean?.data != "SUCCESS") {
                                Toast.makeText(this@LoginActivity, bean?.errorMsg.toString(), Toast.LENGTH_LONG).show()
                            } else {
                                Toast.makeText(this@LoginActivity, "验证码已发送,请注意查收!", Toast.LENGTH_LONG).show()
                            }
                            findViewById<TextView>(R.id.getcode_txt).isClickable = true
                        }
                    }

                    override fun queryError(msg: String) {
                        runOnUiThread {
                            Toast.makeText(this@LoginActivity, "获取验证码失败", Toast.LENGTH_LONG).show()
                            findViewById<TextView>(R.id.getcode_txt).isClickable = true
                        }
                    }
                })
            }else{
                Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_LONG).show()
                findViewById<TextView>(R.id.getcode_txt).isClickable = true
            }
        }
    }

    fun initUserInfo(phone: String) {
        // Precondition: App.sLoginEntity is non-null, or the !! throws; its utId keys the
        // user-info query.
        AccountManager.getInstance().queryUserInfo(App.sLoginEntity!!.data.userTokenDo.utId, object : AccountManager.QueryCallback {
            override fun querySuccess(json: String) {
                // The decision reads App.sUserInfoEntity, not the json argument, and !! throws if
                // it is still null. A userSex of -1 sends the user to MakeUserInfoActivity with
                // the phone number and records "makeuser_showed".
                if (App.sUserInfoEntity!!.data.userSex == -1) {
                    PreferencesUtil.saveValue("makeuser_showed", true)
                    val intent = Intent(this@LoginActivity, MakeUserInfoActivity::class.java)
                    intent.putExtra("phone", phone)
                    startActivity(intent)
                    findViewById<Button>(R.id.login_btn).isClickable = true
                    finish()
                } else {
                    runOnUiThread{
                        Toast.makeText(this@LoginActivity, "登录成功!", Toast.LENGTH_SHORT).show()
                        // The app is marked logged in and history and free courses are loaded
                        // before navigating, so the next screen finds them ready.
                        App.sIsLogin = true
                        StudyManager.getInstance().initHistoryList()
                        Constant.sFreeList = StudyManager.getInstance().getFreeCourseList()
                        // "pay" opens BuyActivity, "course" just closes and returns to the caller,
                        // and every other value, including "null", opens MainActivity.
                        if (mFrom == "pay") {
                            val intent = Intent(this@LoginActivity, BuyActivity::class.java)
                            startActivity(intent)
                            finish()
                        } else if (mFrom == "course") {
                            finish()
                        } else {
                            val intent = Intent(this@LoginActivity, MainActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                        // A Handler created inside runOnUiThread uses the main looper, so the
                        // button is re-enabled one second later on the UI thread.
                        Handler().postDelayed({
                            findViewById<Button>(R.id.login_btn).isClickable = true
                        }, 1000)
                    }
                }
            }
            // Only logs the error and re-enables the button; the user sees no toast on this path.
            override fun queryError(msg: String) {
                findViewById<Button>(R.id.login_btn).isClickable = true
                Logger.e("error:$msg")
            }
        })
    }


    /**
     * An inner class so its callbacks can reach the activity's views through findViewById.
     */
    inner class CodeCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture,countDownInterval) {

        override fun onTick(l: Long) {
            findViewById<TextView>(R.id.getcode_txt).isClickable = false
            // Integer division truncates, so for example 59500 ms remaining shows as 59 seconds.
            findViewById<TextView>(R.id.getcode_txt).text = "${l / 1000}秒"
        }

        /**
         * Restores the link text and clickability once the full countdown has elapsed.
         */
        override fun onFinish() {
            findViewById<TextView>(R.id.getcode_txt).text = "重新获取"
            findViewById<TextView>(R.id.getcode_txt).isClickable = true
        }
    }

    fun checkOnlyNum(s: String): Boolean {
        // Regex.matches must cover the whole string, so this accepts only one or more digits:
        // "138" passes, while "" and "13a" fail.
        if(Regex("[0-9]+$").matches(s)){
            return true
        } else {
            return false
        }
    }
}
