/*
 * Collects a nickname and sex after sign-up, then routes to the screen that matches the "from"
 * extra. onCreate pushes the "phone" extra as a provisional nickname with an empty sex, wires two
 * labels that set mSex and swap their styles, and sends a sign-up analytics event. The done button
 * validates the typed name, shows a welcome toast and disables itself. One second later it updates
 * the user info, sets App.sIsLogin and navigates. Skip uses the same routing immediately, but it
 * sends no second update.
 */
package com.welrerel.babyw.ui.Setting

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.widget.Toast

import com.dotools.umlibrary.UMPostUtils
import com.welrerel.babyw.App
import com.welrerel.babyw.R
import com.welrerel.babyw.manager.AccountManager
import com.welrerel.babyw.ui.BaseActivity
import com.welrerel.babyw.ui.main.MainActivity
import com.welrerel.babyw.ui.my.ConvertVipActivity
import com.welrerel.babyw.ui.pay.BuyActivity
import com.welrerel.babyw.utils.Utils
import kotlinx.android.synthetic.main.activity_userinfo.*

import java.util.HashMap

/**
 * 设置昵称和性别 activity
 * 流程：输入 -> 更新user信息 -> 返回目标界面
 */
class MakeUserInfoActivity: BaseActivity() {
    /**
     * 性别
     */
    var mSex = "男"

    /**
     * Replaced in onCreate by the "phone" extra before anything reads it.
     */
    var mNickname = "用户1"


    /**
     * 来源：
     * home: 默认首页进入
     * pay: 要支付之前
     * vip: 领取或兑换之前
     * course: 直接返回
     * */
    var mFrom = "home"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_userinfo)

        // A missing extra yields "null", which matches no case below, so both routings fall to the
        // else branch and open MainActivity.
        mFrom = intent?.getStringExtra("from").toString() //哪个路径来的

        // A missing "phone" extra yields the string "null", and that string is sent as the
        // nickname below.
        mNickname = intent?.getStringExtra("phone").toString();

        // Sex is passed as "" and no callback is given, so the result is not awaited and nothing
        // here reacts to a failure.
        AccountManager.getInstance().updateUserInfo(mNickname, "", this, null)

        txt_boy.setOnClickListener {
            mSex = "男"
            txt_boy.setBackgroundResource(R.drawable.theme_radius_bg);
            txt_boy.setTextColor(
                Color.parseColor("#ffffff")
            )
            txt_girl.setBackgroundResource(R.drawable.bg_grey);
            txt_girl.setTextColor(
                Color.parseColor("#999999")
            )
        }


        txt_girl.setOnClickListener {
            mSex = "女"
            txt_boy.setBackgroundResource(R.drawable.bg_grey);
            txt_boy.setTextColor(
                Color.parseColor("#999999")
            )
            txt_girl.setBackgroundResource(R.drawable.theme_radius_bg);
            txt_girl.setTextColor(
                Color.parseColor("#ffffff")
            )
        }

        //完成
        ok_btn.setOnClickListener {
            mNickname = edit_name.text.toString()
            // Checks run in order: empty, then special characters, then emoji. The first failing
            // check shows its toast and leaves the button active.
            if (TextUtils.isEmpty(mNickname)) {
                Toast.makeText(this, "昵称不可为空", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            //判断有没有非法字符
            if (Utils.isSpecialChar(mNickname)){
                Toast.makeText(this, "名称中不可包含非法字符", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            //判断是否有emoji表情
            if (Utils.containsEmoji(mNickname)){
                Toast.makeText(this, "名称中不可包含emoj表情", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            runOnUiThread {
                Toast.makeText(this, this.getString(R.string.app_name) + " 欢迎您的加入!", Toast.LENGTH_LONG).show()
            }
            // The button stays off: every route below finishes this screen.
            ok_btn.isClickable = false
            // The no-argument Handler binds to the current thread's looper, here the main thread,
            // so the delayed block runs on the UI thread.
            val handler = Handler()
            // Update and navigation run 1000 ms after the tap, while the welcome toast shows.
            handler.postDelayed({
                // No callback is given, so navigation below happens whether or not the update
                // succeeds.
                AccountManager.getInstance().updateUserInfo(mNickname, mSex, this, null)

                when(mFrom){
                    "pay" -> {
                        val intent = Intent(this, BuyActivity::class.java)
                        startActivity(intent)
                        App.sIsLogin = true

                        finish()
                    }
                    "vip" -> {
                        val intent = Intent(this, ConvertVipActivity::class.java)
                        startActivity(intent)
                        App.sIsLogin = true

                        finish()
                    }
                    "course"->{
                        //直接返回上一页
                        App.sIsLogin = true

                        finish();
                    }
                    else ->{
                        val intent = Intent(this, MainActivity::class.java)
                        // CLEAR_TASK together with NEW_TASK discards the current task and makes
                        // MainActivity its only activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        App.sIsLogin = true

                        finish()
                    }
                }

            }, 1000)
        }

        //关闭
        close_btn.setOnClickListener { finish() }

        //skip
        skip_txt.setOnClickListener {
            // Skip marks the user as logged in without updating the profile, so the nickname stays
            // the phone value sent in onCreate.
            App.sIsLogin = true

            when(mFrom){
                "pay" -> {
                    val intent = Intent(this, BuyActivity::class.java)
                    startActivity(intent)
                    finish()
                }
                "vip" -> {
                    val intent = Intent(this, ConvertVipActivity::class.java)
                    startActivity(intent)
                    finish()
                }
                "course"->{
                    //直接返回上一页
                    finish();
                }
                else ->{
                    val intent = Intent(this, MainActivity::class.java)
                    // Only this branch forwards "from"; the done path opens MainActivity without
                    // it.
                    intent.putExtra("from", mFrom)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    finish()
                }
            }

        }


        // Sent during onCreate with the default sex "男" and the phone-derived nickname, before the
        // user has chosen anything.
        val map = HashMap<String, String>()
        map["sex"] = mSex
        map["nickname"] = mNickname
        UMPostUtils.onEventMap(this, "sign_up_succeed", map)
    }
}
