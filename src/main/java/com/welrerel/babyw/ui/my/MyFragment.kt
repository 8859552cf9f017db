/*
 * Builds the account page: it inflates the layout, wires each entry to an activity or analytics
 * event, and keeps the header and a QR code image in step with shared state held on App. On
 * creation it prepares a directory, queries user info and fetches the QR code entity. The entity's
 * URL is shown through Glide at once, and the named file is downloaded unless already present,
 * then decoded into qrcodeImg and rewritten as PNG on a background thread. App.sWxQrcodeImgPath is
 * set in downloadQrcode and read by the loading, saving and addWeixin code. Callbacks may arrive
 * off the main thread, so view changes go through runOnUiThread.
 */
package com.welrerel.babyw.ui.my

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.dotools.privacy.AgreementActivity
import com.dotools.privacy.PrivacyPolicyActivity
import com.dotools.privacy.WebFeedBackActivity
import com.dotools.umlibrary.UMPostUtils
import com.dotools.utils.TimeUtils
import com.google.gson.Gson
import com.welrerel.babyw.App
import com.welrerel.babyw.R
import com.welrerel.babyw.bean.ApplicationQRcodeEntity
import com.welrerel.babyw.dialog.ShowGetVipCodeDialog
import com.welrerel.babyw.manager.AccountManager
import com.welrerel.babyw.manager.StudyManager
import com.welrerel.babyw.ui.LoginWXActivity
import com.welrerel.babyw.ui.Setting.SettingActivity
import com.welrerel.babyw.ui.pay.BuyActivity
import com.welrerel.babyw.utils.FileUtil
import com.welrerel.babyw.utils.PreferencesUtil
import com.welrerel.babyw.utils.Utils
import com.orhanobut.logger.Logger
import com.tools.permissions.library.DOPermissions

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Implements DOPermissionsCallbacks so that the storage request made in checkPermission reports
 * back to onPermissionsGranted or onPermissionsDenied.
 */
class MyFragment : Fragment(), DOPermissions.DOPermissionsCallbacks {
    /**
     * View fields stay null until onCreateView fills them, and most uses go through ?. so a late
     * callback touches nothing.
     */
    var tipImg: ImageView? = null
    var headImg: ImageView? = null
    var nameTxt: TextView? = null
    var overTimeTxt: TextView? = null
    /**
     * A single Gson instance parses every QR code response.
     */
    var mGson = Gson()
    var qrcodeImg: ImageView? = null
    var retryLayout: LinearLayout? = null
    var retryImg: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var root = inflater.inflate(R.layout.fragment_my, container, false)
        val feedbackLayout = root.findViewById<RelativeLayout>(R.id.feedback_layout)
        val privateLayout = root.findViewById<RelativeLayout>(R.id.private_layout)
        val agreementLayout = root.findViewById<RelativeLayout>(R.id.agreement_layout)
        val studyHistoryLayout = root.findViewById<RelativeLayout>(R.id.study_history_layout)
        val buyLayout = root.findViewById<RelativeLayout>(R.id.buy_layout)
        val aboutLayout = root.findViewById<RelativeLayout>(R.id.about_layout)
        val presentLayout = root.findViewById<RelativeLayout>(R.id.present_layout)
        val addWeixin = root.findViewById<Button>(R.id.add_weixin_code)
        val vipHelp = root.findViewById<RelativeLayout>(R.id.vip_help)
        overTimeTxt = root.findViewById<TextView>(R.id.over_time)
        headImg = root.findViewById<ImageView>(R.id.img_head)
        nameTxt = root.findViewById<TextView>(R.id.txt_name)
        tipImg = root.findViewById<ImageView>(R.id.head_tips_img)
        qrcodeImg = root.findViewById<ImageView>(R.id.img_qrcode)

        this.retryLayout = root.findViewById(R.id.retry_layout)
        retryImg = root.findViewById(R.id.retry_img)

        // The avatar comes from userSex: 0 or 2 picks the girl image, and any other value, or no
        // user data yet, picks the boy image; for example, userSex 1 gives the boy image.
        if (App.sUserInfoEntity?.data != null && App.sUserInfoEntity?.data!!.userSex == 0) {
            headImg?.setImageResource(R.drawable.img_girlhead)
        } else if (App.sUserInfoEntity?.data != null && App.sUserInfoEntity?.data!!.userSex == 2) {
            headImg?.setImageResource(R.drawable.img_girlhead)
        } else {
            headImg?.setImageResource(R.drawable.img_boyhead)
        }


        // Each entry is disabled for a second after a tap to avoid opening it twice
        buyLayout.setOnClickListener {
            buyLayout.isClickable = false
            startActivity(Intent(activity, BuyActivity::class.java))
            UMPostUtils.onEvent(requireActivity(), "mine_perchase_click")
            // The Handler is made on the main thread inside the click, so the re-enable runs there
            // 1000 ms later, after the new activity has been started.
            Handler().postDelayed({
                buyLayout.isClickable = true
            }, 1000)
        }
        aboutLayout.setOnClickListener {
            aboutLayout.isClickable = false
            startActivity(Intent(activity, AboutActivity::class.java))
            Handler().postDelayed({
                aboutLayout.isClickable = true
            }, 1000)
        }
        // Instead of opening an activity, this sends the local broadcast "ACTION_JUMP_HOME";
        // whichever receiver is registered for that action in the same process reacts, and nothing
        // happens if none is.
        studyHistoryLayout.setOnClickListener {
            UMPostUtils.onEvent(requireActivity(), "mine_study_recored_click")
            var intent = Intent("ACTION_JUMP_HOME")
            LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent)
        }

        // Retry fetches the QR code again with isJumpWX false, so no jump follows a successful
        // retry.
        retryLayout?.setOnClickListener {
            initWXQrcode(false)
        }
        // Name and avatar share one rule: logged in opens settings, otherwise sign-up events with
        // a "from" map are logged and login opens; the avatar also logs mine_detail_click.
        nameTxt?.setOnClickListener {
            if (App.sIsLogin) {
                startActivity(Intent(activity, SettingActivity::class.java))
            } else {
                val map = mutableMapOf<String,String>()
                map["from"] = "我的页"
               UMPostUtils.onEventMap(requireActivity(), "sign_up_page_show",map)
                UMPostUtils.onEvent(requireActivity(), "mine_sign_click")
                startActivity(Intent(activity, LoginWXActivity::class.java))
            }
        }
        headImg?.setOnClickListener {
            if (App.sIsLogin) {
                startActivity(Intent(activity, SettingActivity::class.java))
            } else {
                val map = mutableMapOf<String,String>()
                map["from"] = "我的页"
                UMPostUtils.onEventMap(requireActivity(), "sign_up_page_show",map)
                UMPostUtils.onEvent(requireActivity(), "mine_sign_click")
                UMPostUtils.onEvent(requireActivity(), "mine_detail_click")

                startActivity(Intent(activity, LoginWXActivity::class.java))
            }
        }

        feedbackLayout.setOnClickListener {
            feedbackLayout.isClickable = false
            var intent = Intent(activity, WebFeedBackActivity::class.java)
            intent.putExtra("isShowTitle",false)
            startActivity(intent)
            Handler().postDelayed({
                feedbackLayout.isClickable = true
            }, 1000)
        }
        privateLayout.setOnClickListener {
            privateLayout.isClickable = false
            startActivity(Intent(activity, PrivacyPolicyActivity::class.java))
            Handler().postDelayed({
                privateLayout.isClickable = true
            }, 1000)
        }
        agreementLayout.setOnClickListener {
            agreementLayout.isClickable = false
            startActivity(Intent(activity, AgreementActivity::class.java))
            Handler().postDelayed({
                agreementLayout.isClickable = true
            }, 1000)
        }
        // Both branches schedule the 1000 ms re-enable, so the early return for logged-out users
        // still frees the entry; that path opens login with the extra "from" set to "vip".
        presentLayout.setOnClickListener {
            presentLayout.isClickable = false
            UMPostUtils.onEvent(requireContext(), "mine_no_ad_exchange_click")
            if (!App.sIsLogin) {
                Toast.makeText(requireContext(), "请先登录", Toast.LENGTH_LONG).show()
                val intent = Intent(requireContext(), LoginWXActivity::class.java)
                intent.putExtra("from", "vip")
                startActivity(intent)
                Handler().postDelayed({
                    presentLayout.isClickable = true
                }, 1000)
                return@setOnClickListener
            }
            startActivity(Intent(activity, ConvertVipActivity::class.java))
            Handler().postDelayed({
                presentLayout.isClickable = true
            }, 1000)
        }
        addWeixin.setOnClickListener {
            addWeixin.isClickable = false
            // The re-enable is scheduled before the permission check, so even a tap that stops for
            // permission frees the button after a second.
            Handler().postDelayed({
                addWeixin.isClickable = true
            }, 1000)
            // Without storage permission the request is shown and this tap ends; a later grant
            // refreshes the QR code but does not repeat the tap.
            if (!checkPermission()) return@setOnClickListener
            UMPostUtils.onEvent(requireContext(), "mine_vip_wechat_click")
            // When saveWXCodeAndScan returns false, the QR code is fetched again with isJumpWX
            // true, so the jump happens once a fresh download succeeds.
            if (!Utils.saveWXCodeAndScan(requireContext(), App.sWxQrcodeImgPath)) {
                initWXQrcode(true)
            }
            // sWxQrcodeFileUri is filled at the end of onCreateView; when it is null this step is
            // skipped.
            if (App.sWxQrcodeFileUri != null) {
                Utils.updateQrcodeToHead(requireContext(), App.sWxQrcodeImgPath, getString(R.string.app_name), App.sWxQrcodeFileUri)
            }
        }
        vipHelp.setOnClickListener {
            vipHelp.isClickable = false
            UMPostUtils.onEvent(requireContext(), "mine_how_get_no_ad_click")
            startActivity(Intent(requireContext(), VipHelpActivity::class.java))
            Handler().postDelayed({
                vipHelp.isClickable = true
            }, 1000)
        }
        // The directory is set up first because downloadQrcode builds its file path from
        // FileUtil.jiaoFuPATH.
        FileUtil.initJiaoFuDir()
        queryUserInfo(null)
        initWXQrcode(false)
        // initWXQrcode only starts an asynchronous query, so this lookup uses whatever
        // sWxQrcodeImgPath held before that query answers.
        App.sWxQrcodeFileUri = Utils.findImageUri(App.sWxQrcodeImgPath, requireActivity())

        return root
    }

    /**
     * On success the JSON is parsed into an entity, its URL is shown, and a local copy is fetched;
     * an error only shows the retry icon. isJumpWX matters only when a new download succeeds and
     * is ignored when the file already exists.
     */
    internal fun initWXQrcode(isJumpWX: Boolean) {
        AccountManager.getInstance().queryWXQRcode(object : AccountManager.QueryCallback {
            override fun querySuccess(json: String) {
                val entity = mGson.fromJson(json, ApplicationQRcodeEntity::class.java)
                initQrcodeImg(entity)
                downloadQrcode(entity, isJumpWX)
            }

            override fun queryError(msg: String) {
                Logger.e("initWXQrcode:" + msg)
                showRetryQrcodeBtn(true)
            }
        })
    }

    fun initQrcodeImg(qRcodeEntity: ApplicationQRcodeEntity) {
        this.activity?.runOnUiThread {
            showRetryQrcodeBtn(false)
            // Glide loads the remote URL directly, so the image can appear before the local copy
            // is written.
            Glide.with(this.requireActivity()).load(qRcodeEntity.data.wxQrcodeUrl).into(qrcodeImg!!)
        }

    }

    fun downloadQrcode(qRcodeEntity: ApplicationQRcodeEntity, isJumpWX: Boolean) {
        try {
            // The file name is the text after the last "/": for "…/a/qr.png" the index is just
            // past that slash, subStr is "qr.png" and the path becomes jiaoFuPATH + "qr.png"; with
            // no slash, -1 + 1 gives 0 and the whole URL is used.
            var index = qRcodeEntity.data.wxQrcodeUrl.lastIndexOf("/") + 1
            var subStr = qRcodeEntity.data.wxQrcodeUrl.substring(index)
            App.sWxQrcodeImgPath = FileUtil.jiaoFuPATH + subStr
            // Only the file's existence is checked, so a different image served under the same
            // name is not fetched again.
            if (File(App.sWxQrcodeImgPath).exists() == false) {
                Logger.e("二维码不存在 开始下载")
                FileUtil.downloadFile(qRcodeEntity.data.wxQrcodeUrl, App.sWxQrcodeImgPath, object : FileUtil.DownloadCallBack {
                    override fun success() {
                        showRetryQrcodeBtn(false)
                        loadWxQrcode()
                        if (isJumpWX) {
                            // activity?.let skips the jump when the fragment has already left its
                            // activity.
                            activity?.let { Utils.jumpWXCodeScan(it) }
                        }
                    }

                    override fun failure() {
                        showRetryQrcodeBtn(true)
                    }

                })
            } else {
                Logger.e("二维码已存在")
                loadWxQrcode()
                showRetryQrcodeBtn(false)
            }
        } catch (e: Exception) {
            // Any exception here, such as missing entity data, is printed and leaves the retry
            // icon as it was.
            e.printStackTrace()
        }
    }

    /**
     * Both storage permissions are checked and requested together.
     */
    private val pers = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    internal fun checkPermission(): Boolean {
        // Below API 23 permissions are granted at install, so this returns true; from API 23 a
        // missing permission starts a request with code 11 and returns false, and the caller must
        // wait for onPermissionsGranted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!DOPermissions.getInstance().hasPermission(requireContext(), *pers)) {
                DOPermissions.getInstance().getPermissions(this, "二维码需要存储权限", 11, *pers)
                return false
            }
        }
        return true
    }

    /**
     * Visibility is changed on the UI thread, so this can be called from network callbacks.
     * Once the fragment has left its activity, this does nothing.
     */
    fun showRetryQrcodeBtn(isShow: Boolean) {
        this.activity?.runOnUiThread {
            // Only retryImg changes; retryLayout and its click handler stay visible and active
            // either way.
            if (isShow) {
                retryImg?.visibility = View.VISIBLE
            } else {
                retryImg?.visibility = View.GONE
            }
        }
    }

    fun loadWxQrcode() {
        // An empty path means downloadQrcode has not run yet, so there is nothing to load.
        if (TextUtils.isEmpty(App.sWxQrcodeImgPath)) {
            return
        }
        this.activity?.runOnUiThread {
            // Decoding runs on the UI thread, and a missing or unreadable file gives null, which
            // is only logged.
            var localBitmap = BitmapFactory.decodeFile(App.sWxQrcodeImgPath)
            if (localBitmap != null) {
                qrcodeImg?.setImageBitmap(localBitmap)
                // The decoded bitmap is written back to the same path it was read from.
                savePngByBmp(localBitmap, requireContext())
            } else {
                Logger.e("加载失败图片")
            }
        }

    }

    fun savePngByBmp(bmp: Bitmap, cxt: Context) {
        if (TextUtils.isEmpty(App.sWxQrcodeImgPath)) {
            return
        }
        // The path is read again inside the thread, so if another download changes it first, the
        // bitmap goes to the new path.
        Thread(Runnable {
            val file = File(App.sWxQrcodeImgPath)
            var fos: FileOutputStream? = null
            try {
                // Opening the stream empties the file before compress writes the PNG, and
                // indexFile runs only after compress returns without throwing.
                fos = FileOutputStream(file)
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)
                Logger.e("保存成功" + file.absolutePath)
                FileUtil.indexFile(cxt, App.sWxQrcodeImgPath)

            } catch (e: Exception) {
                Log.i("saveImage", "保存失败")
            } finally {
                try {
                    fos?.flush()
                    fos?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }).start()

    }


    /**
     * The callback is optional; onCreateView passes null, and on success the raw JSON is forwarded
     * after the header is refreshed.
     */
    fun queryUserInfo(callback: StudyManager.QueryCallback?) {
        try {
            AccountManager.getInstance().queryUserInfo(requireContext(), object : AccountManager.QueryCallback {
                override fun querySuccess(json: String) {
                    updateUserInfo()
                    callback?.querySuccess(json)
                }

                override fun queryError(msg: String) {
                    // Only the "重新登录" error logs the user out and opens login; any other error,
                    // or an answer after the page has left its activity, leaves it unchanged.
                    if (msg == "重新登录") {
                            activity?.runOnUiThread {
                                AccountManager.getInstance().quitLogin()
                                Toast.makeText(requireContext(), "用户不存在或已过期请重新登录!", Toast.LENGTH_LONG).show()
                                val intent = Intent(requireContext(), LoginWXActivity::class.java)
                                startActivity(intent)
                            }
                    }
                }

            })
        } catch (e: Exception) {

        }
    }

    /**
     * Shows the dialog once per install: the flag starts false, is saved as true after showing,
     * and every later call then does nothing.
     */
    private fun showVIPDialog() {
        if (PreferencesUtil.getBoolean("isshowvipcodedialog", false) == false) {
            var dialog = ShowGetVipCodeDialog(requireContext(), "home", null)
            dialog.show()
            PreferencesUtil.saveValue("isshowvipcodedialog", true)
            UMPostUtils.onEvent(requireContext(), "fp_vip_pop_show")

        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing here makes changes made in settings or login visible on return to this page.
        updateUserInfo()
    }

    fun updateUserInfo() {
        // Guards against answers that arrive after the fragment is detached, when activity!! below
        // would throw.
        if (isAdded == false || activity == null) {
            return
        }
        activity!!.runOnUiThread {
            // With no entity or no data the views keep their current text and images.
            if (App.sUserInfoEntity != null) {
                if (App.sUserInfoEntity?.data != null) {
                    nameTxt?.setText(App.sUserInfoEntity?.data?.defaultNickName)
                    if(App.sUserInfoEntity!!.isVip) {
                        // userValidityTime is divided by 1000 before TimeUtils.getYearTime, so
                        // 1,700,000,000,000 becomes 1,700,000,000.
                        overTimeTxt?.setText("会员 ${TimeUtils.getYearTime(App.sUserInfoEntity?.data!!.userValidityTime / 1000)} 到期")
                    } else{
                        overTimeTxt?.setText(R.string.buy_vip_tips)

                    }
                    // The tip image is set to img_vip whenever user data exists, whether or not
                    // the user is a VIP.
                    tipImg?.setImageResource(R.drawable.img_vip)
                    if (App.sUserInfoEntity?.data != null && App.sUserInfoEntity?.data!!.userSex == 0) {
                        headImg?.setImageResource(R.drawable.img_girlhead)
                    } else if (App.sUserInfoEntity?.data != null && App.sUserInfoEntity?.data!!.userSex == 2) {
                        headImg?.setImageResource(R.drawable.img_girlhead)
                    } else {
                        headImg?.setImageResource(R.drawable.img_boyhead)
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result is handed to DOPermissions, and this fragment hears of it through the granted
        // and denied callbacks below.
        DOPermissions.getInstance().setRequestPermission(this, requestCode, permissions, grantResults)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        Logger.e("onPermissionsGranted")
        // A grant recreates the directory and fetches the QR code again without a jump.
        FileUtil.initJiaoFuDir()
        initWXQrcode(false)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // A denial is only logged; the next addWeixin tap asks again through checkPermission.
        Logger.e("onPermissionsDenied")
    }
}
