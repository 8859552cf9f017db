/*
 * Holds process-wide login, user, price and QR state in companion fields that other classes read
 * and write directly, and restores a saved phone login on start. When the saved "login_phone"
 * object exists, its user info is queried; here only a successful answer sets sIsLogin and loads
 * the study history, so the app runs as logged out until that answer arrives.
 */
package com.welrerel.babyw

import android.app.Application
import android.content.Context
import android.net.Uri
import com.welrerel.babyw.bean.LoginEntity
import com.welrerel.babyw.bean.PriceEntity
import com.welrerel.babyw.bean.UserInfoEntity
import com.welrerel.babyw.manager.AccountManager
import com.welrerel.babyw.manager.StudyManager
import com.welrerel.babyw.utils.SerializableUtils

class App : Application() {

    companion object {
        /**
         * Read through AccountManager.loginState and reset by AccountManager.quitLogin.
         */
        var sIsLogin = false
        var sUserInfoEntity: UserInfoEntity = UserInfoEntity()
        var sContext: Context? = null
        var sLoginEntity: LoginEntity? = null
        var sLoginPhoneEntity: LoginEntity? = null
        var isJumpMainActivity = false
        var sIsUserConvertVip = false
        var sWxQrcodeImgPath: String = ""
        var sWxQrcodeFileUri: Uri? = null
        var sPriceEntity: PriceEntity = PriceEntity()
        var sFromByLogin = ""
    }

    override fun onCreate() {
        super.onCreate()
        sContext = this
        // A phone login saved by LoginPhoneActivity is restored; it counts once its user has loaded again.
        sLoginPhoneEntity = SerializableUtils.outputSerializableFile("login_phone") as LoginEntity?
        if (sLoginPhoneEntity != null) {
            AccountManager.getInstance().queryUserInfo(this, object : AccountManager.QueryCallback {
                override fun querySuccess(json: String) {
                    sIsLogin = true
                    StudyManager.getInstance().initHistoryList()
                }

                override fun queryError(msg: String) {
                }
            })
        }
    }
}
