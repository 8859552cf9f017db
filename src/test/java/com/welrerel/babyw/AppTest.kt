package com.welrerel.babyw

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.welrerel.babyw.bean.LoginEntity
import com.welrerel.babyw.bean.UserInfoEntity
import com.welrerel.babyw.db.database.JiaofuDatabase
import com.welrerel.babyw.manager.AccountManager
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.BackendServer
import java.io.File

/**
 * Shared set-up: the backend stand-in runs in this JVM, and every test starts logged out against it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val server: BackendServer by lazy { BackendServer(0, File("stubs/server/data")).also { it.start() } }
        private val gson = Gson()
    }

    @Before
    fun resetApp() {
        Constant.sServerUrl = server.baseUrl()
        AccountManager.getInstance().quitLogin()
        JiaofuDatabase::class.java.getDeclaredField("sDatabase").apply { isAccessible = true }.set(null, null)
    }

    /** Logs phone in on the stand-in and in the app, as the login screens do; sex, when given, is saved. */
    fun login(phone: String, nickname: String? = null, sex: Int? = null): UserInfoEntity {
        server.answer("captcha/send", mapOf("phone" to phone))
        val json = server.answer("user/login", mapOf("phone" to phone, "code" to server.sentCode(phone)))
        App.sLoginPhoneEntity = gson.fromJson(json, LoginEntity::class.java)
        App.sIsLogin = true
        val query = mapOf("token" to token(), "nickname" to (nickname ?: phone), "sex" to (sex?.toString() ?: ""))
        val user = server.answer(if (nickname == null) "user/info" else "user/update", query)
        App.sUserInfoEntity = gson.fromJson(user, UserInfoEntity::class.java)
        return App.sUserInfoEntity
    }

    fun token(): String = App.sLoginPhoneEntity!!.data.userTokenDo.utId

    /** A user the stand-in knows, with a profile, while the app is logged out. */
    fun knownUser(phone: String) {
        login(phone, "老用户", 1)
        AccountManager.getInstance().quitLogin()
    }

    /** Types phone, asks for a code, types the code the stand-in sent, and logs in. */
    fun phoneLogin(act: Activity, phone: String) {
        act.phone_edit.setText(phone)
        act.getcode_txt.performClick()
        waitFor("the code") { toast() == "验证码已发送,请注意查收!" }
        act.code_edit.setText(server.sentCode(phone))
        act.login_btn.performClick()
    }

    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** What act started, once it has. */
    fun started(act: Activity): Intent {
        waitFor("a started activity") { shadowOf(act).peekNextStartedActivity() != null }
        return shadowOf(act).nextStartedActivity
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun text(act: Activity, id: Int): String = act.findViewById<TextView>(id).text.toString()

    fun click(act: Activity, id: Int) {
        act.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    fun type(act: Activity, id: Int, text: String) = act.findViewById<TextView>(id).setText(text)
}
