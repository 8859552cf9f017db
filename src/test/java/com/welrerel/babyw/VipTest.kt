/*
 * Covers buying VIP, exchanging VIP codes typed in or taken from the clipboard, the My page header
 * and its entries, and the WeChat QR code card, all against the test server through the AppTest
 * helpers. Network failure is made by pointing Constant.sServerUrl at a closed local port and is
 * later undone with server.baseUrl(). Tests wait with waitFor on results that arrive off the main
 * thread, then compare screen text with App.sUserInfoEntity. Where an action leaves the app, the
 * started intent is checked instead.
 */
package com.welrerel.babyw

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.dotools.privacy.AgreementActivity
import com.dotools.privacy.PrivacyPolicyActivity
import com.dotools.privacy.WebFeedBackActivity
import com.dotools.utils.TimeUtils
import com.welrerel.babyw.dialog.ShowBuyVipDialog
import com.welrerel.babyw.dialog.ShowGetVipCodeDialog
import com.welrerel.babyw.dialog.VipErrorCloseDialog
import com.welrerel.babyw.ui.LoginWXActivity
import com.welrerel.babyw.ui.UnionWebViewActivity
import com.welrerel.babyw.ui.main.MainActivity
import com.welrerel.babyw.ui.my.AboutActivity
import com.welrerel.babyw.ui.my.ConvertVipActivity
import com.welrerel.babyw.ui.my.VipHelpActivity
import com.welrerel.babyw.ui.pay.BuyActivity
import com.welrerel.babyw.utils.FileUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

class VipTest : AppTest() {
    /**
     * Looked up on each use, so it always gives the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds the VIP expiry line the My page should show: the validity time divided by 1000,
     * formatted by TimeUtils.getYearTime, between 会员 and 到期.
     */
    private fun vipLine() = "会员 " + TimeUtils.getYearTime(App.sUserInfoEntity.data.userValidityTime / 1000) + " 到期"

    /**
     * Reads, through the Robolectric shadow, which drawable resource the header image was made
     * from, so the boy and girl heads can be compared by id.
     */
    private fun headRes(act: MainActivity) = shadowOf(act.findViewById<ImageView>(R.id.img_head).drawable).createdFromResId

    @Test
    fun buyAsksLoggedOutUsersToLogIn() {
        // A logged-out buy screen sends the user to WeChat login with from set to pay and closes
        // itself.
        val buy = start(BuyActivity::class.java)
        val login = started(buy)
        assertEquals(LoginWXActivity::class.java.name, login.component!!.className)
        assertEquals("pay", login.getStringExtra("from"))
        assertTrue(buy.isFinishing)
    }

    @Test
    fun buyShowsPricesOffersFreeVipAndOrdersWithWeChatPay() {
        login("13800000031")
        val buy = start(BuyActivity::class.java)
        // The buy screen opens this dialog at start, and its ok button leads to the VIP help page.
        val dialog = ShadowDialog.getLatestDialog() as ShowBuyVipDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.ok_btn).performClick()
        assertEquals(VipHelpActivity::class.java.name, started(buy).component!!.className)

        waitFor("the prices") { text(buy, R.id.price_txt) == "68.0" }
        assertEquals("原价:198.0", text(buy, R.id.price_0_txt))
        // The original price must be drawn struck through, which is tested by masking the paint
        // flags with the strike-through bit.
        assertTrue(buy.findViewById<TextView>(R.id.price_0_txt).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)

        click(buy, R.id.wxpay_layout)
        click(buy, R.id.pay_btn)
        waitFor("the order") { server.orders().size == 1 }
        // drop(1) skips the order's first field, so only user id, plan year, WECHAT_PAY and UNPAID
        // are compared.
        assertEquals(listOf(App.sUserInfoEntity.data.userId, "year", "WECHAT_PAY", "UNPAID"), server.orders()[0].drop(1))
        // WeChat is not on this machine: the SDK takes the PayReq and stops at the missing app
        waitFor("the PayReq") { ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.startsWith("sendReq") } }
        // The payment never completes here, so the user stays non-VIP.
        assertFalse(App.sUserInfoEntity.isVip)
    }

    @Test
    fun buyTellsOfANetworkError() {
        login("13800000032")
        // A closed port makes the price request fail, which should end in the network_error toast.
        Constant.sServerUrl = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/"
        start(BuyActivity::class.java)
        waitFor("the toast") { toast() == app.getString(R.string.network_error) }
    }

    @Test
    fun convertVipRefusesEmptyAndUnknownCodesAndExchangesARegisteredOne() {
        login("13800000033")
        val act = start(ConvertVipActivity::class.java)
        click(act, R.id.convert_btn)
        assertEquals("请输入兑换码", toast())

        type(act, R.id.code_edit, "NOPE")
        click(act, R.id.convert_btn)
        waitFor("the refusal") { ShadowDialog.getLatestDialog() is VipErrorCloseDialog }
        val refused = ShadowDialog.getLatestDialog()
        refused.findViewById<View>(R.id.close_btn).performClick()
        assertFalse(refused.isShowing)
        // The close button only dismisses the refusal and starts no screen.
        assertEquals(null, shadowOf(act).nextStartedActivity)
        click(act, R.id.convert_btn)
        // The identity check waits for a new refusal dialog, not the one already closed.
        waitFor("the refusal again") { ShadowDialog.getLatestDialog() !== refused }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_add).performClick()
        assertEquals(VipHelpActivity::class.java.name, started(act).component!!.className)

        // Only a code registered on the server is accepted. This one adds 30 days, and a good
        // exchange closes the screen.
        server.registerVipCode("VIP30", 30)
        type(act, R.id.code_edit, "VIP30")
        click(act, R.id.convert_btn)
        waitFor("the exchange") { act.isFinishing }
        assertTrue(App.sUserInfoEntity.isVip)
        val main = start(MainActivity::class.java)
        waitFor("the VIP line") { text(main, R.id.over_time) == vipLine() }
    }

    @Test
    fun mainExchangesAClipboardCodeAndReloadsTheUserAfterBuying() {
        login("13800000034")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Clipboard text that is not a known code must be left as it was and must not make the
        // user VIP.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "明天下午三点去公园"))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        assertEquals("明天下午三点去公园", clipboard.primaryClip!!.getItemAt(0).text)
        assertFalse(App.sUserInfoEntity.isVip)

        server.registerVipCode("CLIP7", 7)
        clipboard.setPrimaryClip(ClipData.newPlainText("", "CLIP7"))
        // Pausing and resuming the screen makes it read the clipboard again, and this time the
        // code is valid.
        controller.pause().resume()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        waitFor("the exchange") { App.sIsUserConvertVip }
        waitFor("the VIP line") { text(main, R.id.over_time) == vipLine() }
        // After a successful exchange the clipboard is emptied, so the same code is not sent
        // twice.
        assertEquals("", clipboard.primaryClip!!.getItemAt(0).text)
        controller.pause().resume()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Once the user is VIP, the floating get-VIP image is hidden after the next resume.
        assertEquals(View.GONE, main.findViewById<View>(R.id.img_getvip).visibility)

        val before = App.sUserInfoEntity.data.userValidityTime
        server.makeVip("13800000034", 365)
        // A new intent with isBuyOk true makes MainActivity fetch the user again, and the test
        // sees the validity grow from the 365 days the server just added.
        controller.newIntent(Intent().putExtra("isBuyOk", true))
        waitFor("the reloaded user") { App.sUserInfoEntity.data.userValidityTime > before }
        waitFor("the new VIP line") { text(main, R.id.over_time) == vipLine() }
    }

    @Test
    fun floatBoxShowsWhenLoggedOutAndOpensVipHelp() {
        val main = start(MainActivity::class.java)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        click(main, R.id.img_getvip)
        // Logged out, the floating image stays shown and a tap opens the VIP help page.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.img_getvip).visibility)
        assertEquals(VipHelpActivity::class.java.name, started(main).component!!.className)
    }

    @Test
    fun myPageHeaderAndEntries() {
        val loggedOut = start(MainActivity::class.java)
        assertEquals(R.drawable.img_boyhead, headRes(loggedOut))
        click(loggedOut, R.id.present_layout)
        // For a logged-out user the present entry toasts 请先登录 and starts a login with from set to
        // vip.
        assertEquals("请先登录", toast())
        assertEquals("vip", started(loggedOut).getStringExtra("from"))

        val user = login("13800000035", "小妹", 2)
        val main = start(MainActivity::class.java)
        waitFor("the header") { text(main, R.id.txt_name) == user.data.defaultNickName }
        // A user who is not VIP sees the buy tip in place of an expiry line, and sex code 2 gives
        // the girl head.
        assertEquals(app.getString(R.string.buy_vip_tips), text(main, R.id.over_time))
        assertEquals(R.drawable.img_girlhead, headRes(main))
        // Each My page entry is paired with the screen it must start. started is checked after
        // every click, one by one.
        for ((entry, screen) in listOf(R.id.buy_layout to BuyActivity::class.java, R.id.about_layout to AboutActivity::class.java,
                R.id.feedback_layout to WebFeedBackActivity::class.java, R.id.private_layout to PrivacyPolicyActivity::class.java,
                R.id.agreement_layout to AgreementActivity::class.java, R.id.vip_help to VipHelpActivity::class.java,
                R.id.present_layout to ConvertVipActivity::class.java)) {
            click(main, entry)
            assertEquals(screen.name, started(main).component!!.className)
        }
    }

    @Test
    fun weChatCodeIsShownSavedAndScannedAfterThePermission() {
        Constant.sServerUrl = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/"
        // Deleting the cached image and closing the port makes the QR code load fail, so the retry
        // image appears.
        File(FileUtil.jiaoFuPATH, "wx_qrcode.png").delete()
        val main = start(MainActivity::class.java)
        waitFor("the retry image") { main.findViewById<View>(R.id.retry_img).visibility == View.VISIBLE }

        Constant.sServerUrl = server.baseUrl()
        click(main, R.id.retry_layout)
        // On retry the code is both saved to wx_qrcode.png under FileUtil.jiaoFuPATH and shown,
        // and its path is stored on App.
        waitFor("the saved code") { File(FileUtil.jiaoFuPATH, "wx_qrcode.png").length() > 0 }
        waitFor("the shown code") { main.findViewById<ImageView>(R.id.img_qrcode).drawable != null }
        assertEquals(View.GONE, main.findViewById<View>(R.id.retry_img).visibility)
        assertEquals(FileUtil.jiaoFuPATH + "wx_qrcode.png", App.sWxQrcodeImgPath)

        click(main, R.id.add_weixin_code)
        val perms = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertEquals(perms.toList(), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        // The test grants the two storage permissions and then delivers the result to the My page
        // itself, with request code 11.
        shadowOf(app).grantPermissions(*perms)
        main.mMyFragment!!.onRequestPermissionsResult(11, perms, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        click(main, R.id.add_weixin_code)
        val scan = started(main)
        // With permission, the add button starts WeChat's scanner through the scanner shortcut
        // extra.
        assertEquals("com.tencent.mm", scan.component!!.packageName)
        assertTrue(scan.getBooleanExtra("LauncherUI.From.Scaner.Shortcut", false))

        // a My page removed before the code's answer arrives drops the answer
        val my = main.mMyFragment!!
        main.supportFragmentManager.beginTransaction().remove(my).commitNow()
        App.sWxQrcodeImgPath = ""
        // Loading on a My page already removed must still fill App.sWxQrcodeImgPath without a
        // crash.
        my.initWXQrcode(false)
        waitFor("the code's path") { App.sWxQrcodeImgPath.isNotEmpty() }
    }

    @Test
    fun infoScreensOpen() {
        assertEquals("宝宝学堂 V1.0.0", text(start(AboutActivity::class.java), R.id.version_txt))
        // The help screen is also reached through its deep link, and its get-code button opens the
        // code dialog.
        val uri = Intent(Intent.ACTION_VIEW, Uri.parse("scheme://com.welrerel.babyw/VipHelpActivity"))
        val help = start(VipHelpActivity::class.java, uri)
        click(help, R.id.get_code_btn)
        assertTrue(ShadowDialog.getLatestDialog() is ShowGetVipCodeDialog)
        val web = start(UnionWebViewActivity::class.java).findViewById<WebView>(R.id.webview)
        // The web screen must have loaded an https page.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("https://"))
        for (screen in listOf<Class<out Activity>>(AgreementActivity::class.java, PrivacyPolicyActivity::class.java, WebFeedBackActivity::class.java)) {
            assertNotNull(start(screen).window.decorView)
        }
    }
}
