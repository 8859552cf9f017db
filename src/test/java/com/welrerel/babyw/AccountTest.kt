/*
 * Drives the phone and WeChat login screens end to end against the backend server from AppTest,
 * checking input checks, the code countdown, wrong-code refusal and where a successful login
 * leads. Each test starts an activity and clicks its synthetic views. Because backend answers
 * arrive off the main thread, the tests poll with waitFor, and started() then reads the next
 * intent the activity launched. The "from" extra is followed from the WeChat screen through the
 * phone screen and decides the destination.
 */
package com.welrerel.babyw

import android.content.Intent
import com.welrerel.babyw.ui.LoginPhoneActivity
import com.welrerel.babyw.ui.LoginWXActivity
import com.welrerel.babyw.ui.Setting.MakeUserInfoActivity
import com.welrerel.babyw.ui.my.ConvertVipActivity
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_login_wx.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class AccountTest : AppTest() {

    @Test
    fun getCodeRefusesBadPhonesAndStartsTheCountdown() {
        val act = start(LoginPhoneActivity::class.java)
        act.getcode_txt.performClick()
        assertEquals("请输入正确手机号", toast())
        act.phone_edit.setText("123")
        act.getcode_txt.performClick()
        assertEquals("请输入正确手机号", toast())

        act.phone_edit.setText("13800000001")
        act.getcode_txt.performClick()
        waitFor("the code") { toast() == "验证码已发送,请注意查收!" }
        assertNotNull(server.sentCode("13800000001"))
        // Two seconds of idled main-looper time must leave a label of 50 to 59 followed by 秒,
        // proving the countdown has begun and ticks.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertTrue(act.getcode_txt.text.matches(Regex("5\\d秒")))
    }

    @Test
    fun phoneLoginRefusesWrongCodeAndSendsNewUserToProfile() {
        val act = start(LoginPhoneActivity::class.java, Intent().putExtra("from", "pay"))
        act.phone_edit.setText("13800000002")
        act.getcode_txt.performClick()
        waitFor("the code") { server.sentCode("13800000002") != null }
        act.code_edit.setText("wrong")
        act.login_btn.performClick()
        waitFor("the refusal") { toast() == "验证码错误!" }
        // The button must be clickable again after a refusal, so the user can retry with another
        // code.
        assertTrue(act.login_btn.isClickable)

        act.code_edit.setText(server.sentCode("13800000002"))
        act.login_btn.performClick()
        val next = started(act)
        assertEquals(MakeUserInfoActivity::class.java.name, next.component!!.className)
        assertEquals("pay", next.getStringExtra("from"))
        assertEquals("13800000002", next.getStringExtra("phone"))
        // A new user's sex is -1, which Utils.coverSexString shows as not set.
        assertEquals(-1, App.sUserInfoEntity.data.userSex)
    }

    @Test
    fun knownUserLandsWhereFromSaysAfterStartingOnWeChatLogin() {
        // knownUser registers the phone with a nickname and sex and then logs out, so this login
        // finds an existing profile and goes straight to the "from" destination.
        knownUser("13800000003")
        val wx = start(LoginWXActivity::class.java, Intent().putExtra("from", "vip"))
        wx.phone_txt.performClick()
        val toPhone = started(wx)
        assertEquals("vip", toPhone.getStringExtra("from"))

        val act = start(LoginPhoneActivity::class.java, toPhone)
        phoneLogin(act, "13800000003")
        assertEquals(ConvertVipActivity::class.java.name, started(act).component!!.className)
        assertTrue(App.sIsLogin)
        assertEquals("老用户", App.sUserInfoEntity.data.userNickName)
    }
}
