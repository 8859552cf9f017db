/*
 * Drives the profile, settings, logout, account deletion, saved-login and login screens end to end
 * against the test server, using helpers inherited from AppTest to log in, start screens, click,
 * type and wait. Most tests check the app's static App state and the intent a screen started.
 * Several tests also ask the server what it stored. The restart test shows how a saved login is
 * restored only once its user loads, with the server first unreachable and then back.
 */
package com.welrerel.babyw

import android.content.Intent
import android.view.View
import com.welrerel.babyw.bean.UserInfoEntity
import com.welrerel.babyw.ui.LoginActivity
import com.welrerel.babyw.ui.LoginPhoneActivity
import com.welrerel.babyw.ui.LoginWXActivity
import com.welrerel.babyw.ui.Setting.MakeUserInfoActivity
import com.welrerel.babyw.ui.Setting.SetNickNameActivity
import com.welrerel.babyw.ui.Setting.SetSexActivity
import com.welrerel.babyw.ui.Setting.SettingActivity
import com.welrerel.babyw.ui.home.TabFragment
import com.welrerel.babyw.ui.main.MainActivity
import com.welrerel.babyw.ui.my.ConvertVipActivity
import com.welrerel.babyw.ui.pay.BuyActivity
import com.welrerel.babyw.ui.play.PlayerActivity
import com.welrerel.babyw.utils.SerializableUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowLog
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

class ProfileTest : AppTest() {

    /**
     * Returns the server's user/info answer for the current token as text, so tests can check what
     * was saved on the server rather than only in the app. Once the account is deleted, the same
     * call fails, as the deletion test shows.
     */
    private fun serverUser(): String = server.answer("user/info", mapOf("token" to token()))

    @Test
    fun makeUserInfoRefusesBadNicknamesThenSavesAndRoutes() {
        login("13800000011")
        val act = start(MakeUserInfoActivity::class.java, Intent().putExtra("from", "pay").putExtra("phone", "13800000011"))
        // Each bad name must give its own toast: an empty name, one with the character @, and one
        // ending in an emoji written as a surrogate pair.
        for ((name, refusal) in listOf("" to "昵称不可为空", "a@b" to "名称中不可包含非法字符", "宝宝\uD83D\uDE00" to "名称中不可包含emoj表情")) {
            type(act, R.id.edit_name, name)
            click(act, R.id.ok_btn)
            assertEquals(refusal, toast())
        }
        // Choosing girl before saving is what makes the server record userSex 2 next to the
        // nickname.
        click(act, R.id.txt_girl)
        type(act, R.id.edit_name, "小花")
        click(act, R.id.ok_btn)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // With from set to pay, a saved profile goes on to BuyActivity.
        assertEquals(BuyActivity::class.java.name, started(act).component!!.className)
        waitFor("the saved profile") { App.sUserInfoEntity.data.userNickName == "小花" }
        assertTrue(serverUser().contains("\"userNickName\":\"小花\",\"userSex\":2"))

        // With from set to vip, skipping goes to ConvertVipActivity and must not send the typed
        // name to the server.
        val skipping = start(MakeUserInfoActivity::class.java, Intent().putExtra("from", "vip").putExtra("phone", "13800000011"))
        type(skipping, R.id.edit_name, "不存")
        click(skipping, R.id.skip_txt)
        assertEquals(ConvertVipActivity::class.java.name, started(skipping).component!!.className)
        assertFalse(serverUser().contains("不存"))
    }

    @Test
    fun settingsShowAndSaveNicknameAndSex() {
        // logged out, the nickname and sex screens open and the sex is sent without a crash
        start(SetNickNameActivity::class.java)
        click(start(SetSexActivity::class.java), R.id.ok_btn)

        login("13800000012", "大宝", 1)
        val controller = Robolectric.buildActivity(SettingActivity::class.java).setup()
        val setting = controller.get()
        assertEquals("大宝", text(setting, R.id.nickname_txt))
        // The login call gave sex code 1, which the settings screen shows as 男.
        assertEquals("男", text(setting, R.id.sex_txt))

        click(setting, R.id.nickname_layout)
        // The sub-screen is started with the intent the settings screen sent, so it gets the same
        // extras the app would pass.
        val nick = start(SetNickNameActivity::class.java, started(setting))
        type(nick, R.id.nickname_txt, "二宝")
        click(nick, R.id.ok_btn)
        // Saving goes through the server, so the test waits until the screen finishes rather than
        // checking right after the click.
        waitFor("the nickname") { nick.isFinishing }

        click(setting, R.id.sex_layout)
        val sex = start(SetSexActivity::class.java, started(setting))
        click(sex, R.id.girl_layout)
        click(sex, R.id.ok_btn)
        waitFor("the sex") { sex.isFinishing }

        // Stopping and restarting the settings screen makes it show again after both sub-screens
        // have closed, and the asserts then expect the new values.
        controller.pause().stop().restart().start().resume()
        assertEquals("二宝", text(setting, R.id.nickname_txt))
        assertEquals("女", text(setting, R.id.sex_txt))
        assertTrue(serverUser().contains("\"userNickName\":\"二宝\",\"userSex\":2"))
    }

    @Test
    fun quitLoginClearsTheLoginAndOpensMain() {
        login("13800000013")
        // Writing the login to the login_phone file lets the test check that quitting deletes it
        // again.
        SerializableUtils.inputSerializableFile(App.sLoginPhoneEntity!!, "login_phone")
        val setting = start(SettingActivity::class.java)
        click(setting, R.id.quit_btn)
        assertFalse(App.sIsLogin)
        assertNull(App.sUserInfoEntity.data)
        assertNull(SerializableUtils.outputSerializableFile("login_phone"))
        assertEquals(MainActivity::class.java.name, started(setting).component!!.className)
    }

    @Test
    fun deleteAccountOnlyOnConfirm() {
        login("13800000014")
        // The token is kept here so the same account can be queried after logout has cleared the
        // login.
        val token = token()
        val setting = start(SettingActivity::class.java)
        click(setting, R.id.deluser_btn)
        val closed = ShadowDialog.getLatestDialog()
        closed.findViewById<android.view.View>(R.id.dialog_close).performClick()
        assertFalse(closed.isShowing)
        // Closing the dialog must leave the account alone, and this call would fail if the server
        // no longer knew the token.
        serverUser()

        click(setting, R.id.deluser_btn)
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.del_btn).performClick()
        assertEquals(MainActivity::class.java.name, started(setting).component!!.className)
        assertEquals("用户已注销", toast())
        assertFalse(App.sIsLogin)
        assertTrue(runCatching { server.answer("user/info", mapOf("token" to token)) }.isFailure)
    }

    @Test
    fun loginSurvivesRestartUntilTheServerForgetsIt() {
        val user = login("13800000015", "小宝", 1)
        SerializableUtils.inputSerializableFile(App.sLoginPhoneEntity!!, "login_phone")
        // Clears the login fields on App and runs the application's onCreate again, like a fresh
        // start of the app.
        fun restart() {
            App.sIsLogin = false
            App.sLoginPhoneEntity = null
            App.sUserInfoEntity = UserInfoEntity()
            RuntimeEnvironment.getApplication().onCreate()
        }
        // a start with the stand-in down keeps the saved login, which counts only once its user loads
        Constant.sServerUrl = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/"
        restart()
        val down = start(MainActivity::class.java)
        // The course tab's binding gives direct access to its reload button and course list.
        val tab = down.mHomeFrag!!.childFragmentManager.fragments.filterIsInstance<TabFragment>()[0].binding!!
        waitFor("the reload button") { tab.reloadBtn.visibility == View.VISIBLE }
        assertFalse(App.sIsLogin)
        assertNotNull(SerializableUtils.outputSerializableFile("login_phone"))
        Constant.sServerUrl = server.baseUrl()
        tab.reloadBtn.performClick()
        waitFor("the courses") { tab.tabList.childCount == 3 }
        tab.tabList.getChildAt(0).performClick()
        assertEquals(PlayerActivity::class.java.name, started(down).component!!.className)
        // Opening a course from this start adds nothing to the study history.
        assertTrue(Constant.sHistoryList.isEmpty())

        // Now that the server can be reached, a second restart restores the saved login.
        restart()
        waitFor("the restored user") { App.sIsLogin }

        val main = start(MainActivity::class.java)
        waitFor("the user on the My page") { text(main, R.id.txt_name) == user.data.defaultNickName }

        // Deleting the user on the server makes the next user query fail with an expired-login
        // answer.
        server.answer("user/delete", mapOf("token" to token(), "userId" to user.data.userId))
        // the My page of the first start is removed while its query is answered
        val gone = down.mMyFragment!!
        gone.queryUserInfo(null)
        down.supportFragmentManager.beginTransaction().remove(gone).commitNow()
        main.mMyFragment!!.queryUserInfo(null)
        assertEquals(LoginWXActivity::class.java.name, started(main).component!!.className)
        // The answers come back on another thread, so the test sleeps briefly and then runs what
        // they posted to the main looper.
        Thread.sleep(200)
        ShadowLooper.idleMainLooper()
        assertEquals("用户不存在或已过期请重新登录!", toast())
        assertFalse(App.sIsLogin)
    }

    @Test
    fun weChatLoginScreenSendsAuthSkipsAndOpensPhoneLogin() {
        val wx = start(LoginWXActivity::class.java)
        click(wx, R.id.login_wx_layout)
        // WeChat is not on this machine: the SDK takes the SendAuth request and stops at the missing app
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.startsWith("sendReq") })
        click(wx, R.id.phone_txt)
        assertEquals(LoginPhoneActivity::class.java.name, started(wx).component!!.className)

        val skipping = start(LoginWXActivity::class.java)
        click(skipping, R.id.skip_txt)
        assertEquals(MainActivity::class.java.name, started(skipping).component!!.className)
        val back = start(LoginWXActivity::class.java)
        // Back from the WeChat login screen opens MainActivity and closes the login screen.
        back.onBackPressed()
        assertEquals(MainActivity::class.java.name, started(back).component!!.className)
        assertTrue(back.isFinishing)
    }

    @Test
    fun olderLoginScreenLogsInAgainstTheServer() {
        // The user is registered on the server beforehand, so this login finds the existing
        // nickname 老用户 instead of creating a new profile, and it writes the login file.
        knownUser("13800000016")
        val act = start(LoginActivity::class.java)
        phoneLogin(act, "13800000016")
        assertEquals(MainActivity::class.java.name, started(act).component!!.className)
        assertTrue(App.sIsLogin)
        assertEquals("老用户", App.sUserInfoEntity.data.userNickName)
        assertTrue(SerializableUtils.outputSerializableFile("login") != null)
    }
}
