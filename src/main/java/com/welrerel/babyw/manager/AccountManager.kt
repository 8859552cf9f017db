/*
 * Talks to the backend with form POSTs and keeps the login state in App and Constant in step with
 * the answers. Every request goes through post, which works on a new thread and reports on the
 * main thread; user calls wrap their callback in userCallback so a success replaces
 * App.sUserInfoEntity first. The token prefers the phone login, and quitLogin clears both logins
 * with their files. PayManager, AdModel and CourseModel reuse post through the singleton.
 */
package com.welrerel.babyw.manager

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.welrerel.babyw.App
import com.welrerel.babyw.Constant
import com.welrerel.babyw.bean.UserInfoEntity
import com.welrerel.babyw.utils.SerializableUtils
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The user's account on the server.
 */
class AccountManager private constructor() {

    companion object {
        @Volatile
        private var sManager: AccountManager? = null

        /**
         * Double-checked singleton: the second check inside the lock stops racing threads from
         * each making an instance.
         */
        fun getInstance(): AccountManager =
            sManager ?: synchronized(AccountManager::class.java) {
                sManager ?: AccountManager().also { sManager = it }
            }
    }

    interface QueryCallback {
        fun querySuccess(json: String)
        fun queryError(msg: String)
    }

    interface ExecuteCallback {
        fun success(json: String)
        fun error(msg: String)
    }

    interface ConvertCodeCallback {
        fun Success()
        fun Error(msg: String, code: Int)
    }

    enum class LoginStateEnum {
        NOLOGIN, LOGIN, VIP
    }

    /**
     * sIsLogin is checked first, so NOLOGIN is returned even if the user object still looks VIP.
     */
    val loginState: LoginStateEnum
        get() = when {
            !App.sIsLogin -> LoginStateEnum.NOLOGIN
            App.sUserInfoEntity.isVip -> LoginStateEnum.VIP
            else -> LoginStateEnum.LOGIN
        }

    /**
     * Null when neither login exists or any nested level is null; post then sends the token field
     * with no value.
     */
    internal val token: String?
        get() = (App.sLoginPhoneEntity ?: App.sLoginEntity)?.data?.userTokenDo?.utId

    private val mGson = Gson()
    private val mMainHandler = Handler(Looper.getMainLooper())

    /**
     * Posts a form to the server on a worker thread and answers on the main thread. A refusal answers the
     * server's errorMsg, a failed connection "502".
     */
    fun post(path: String, params: Map<String, String?>, callback: QueryCallback) {
        Thread {
            // Stays 502 when no status arrives; a real 502 status from the server is reported the
            // same way.
            var code = 502
            var text = ""
            try {
                val conn = URL(Constant.sServerUrl + path).openConnection() as HttpURLConnection
                conn.connectTimeout = 10000
                conn.readTimeout = 10000
                conn.requestMethod = "POST"
                conn.doOutput = true
                // Values are URL-encoded as UTF-8 and null becomes an empty value, keys go as
                // given in map order: phone 138 and code "1 2" give phone=138&code=1+2.
                val body = params.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value ?: "", "UTF-8") }
                conn.outputStream.use { it.write(body.toByteArray()) }
                code = conn.responseCode
                // Only 200 counts as success; any other status, even 201, reads errorStream so the
                // server's error body can be parsed.
                text = (if (code == 200) conn.inputStream else conn.errorStream).bufferedReader().use { it.readText() }
            } catch (e: IOException) {
                // Only IOException is caught, which includes the 10 s timeouts and refused
                // connections.
                code = 502
            }
            mMainHandler.post {
                when (code) {
                    200 -> callback.querySuccess(text)
                    502 -> callback.queryError("502")
                    else -> callback.queryError(runCatching {
                        JsonParser.parseString(text).asJsonObject.get("errorMsg").asString
                    }.getOrDefault(code.toString()))
                }
            }
        }.start()
    }

    fun sendCaptcha(cxt: Context, phone: String, callback: QueryCallback) {
        post("captcha/send", mapOf("phone" to phone), callback)
    }

    fun loginUser(cxt: Context, phone: String, code: String, callback: QueryCallback) {
        post("user/login", mapOf("phone" to phone, "code" to code), callback)
    }

    /** Loads the logged-in user into App.sUserInfoEntity; an unknown token answers "重新登录". */
    fun queryUserInfo(cxt: Context, callback: QueryCallback) {
        // Without a token this fails at once, on the caller's thread, and sends nothing.
        val utId = token
        if (utId == null) callback.queryError("未登录") else queryUserInfo(utId, callback)
    }

    fun queryUserInfo(utId: String, callback: QueryCallback) {
        post("user/info", mapOf("token" to utId), userCallback(callback))
    }

    /** sex is "男", "女", or "" to keep it. */
    fun updateUserInfo(nickname: String, sex: String, cxt: Context, callback: QueryCallback?) {
        val sexCode = when (sex) {
            "男" -> "1"
            "女" -> "2"
            else -> ""
        }
        post("user/update", mapOf("token" to token, "nickname" to nickname, "sex" to sexCode), userCallback(callback))
    }

    /**
     * Parses each successful answer into App.sUserInfoEntity before forwarding the raw JSON, so
     * the caller can read the new user at once; errors pass through untouched.
     */
    private fun userCallback(callback: QueryCallback?) = object : QueryCallback {
        override fun querySuccess(json: String) {
            App.sUserInfoEntity = mGson.fromJson(json, UserInfoEntity::class.java)
            callback?.querySuccess(json)
        }

        override fun queryError(msg: String) {
            callback?.queryError(msg)
        }
    }

    fun delUser(userId: String, callback: ExecuteCallback) {
        post("user/delete", mapOf("token" to token, "userId" to userId), object : QueryCallback {
            override fun querySuccess(json: String) {
                // Local logout runs only after the server confirmed the deletion.
                quitLogin()
                callback.success(json)
            }

            override fun queryError(msg: String) {
                callback.error(msg)
            }
        })
    }

    /**
     * Purely local: resets every login field to its logged-out value and deletes both saved login
     * files, so the next App start restores nothing.
     */
    fun quitLogin() {
        App.sIsLogin = false
        App.sIsUserConvertVip = false
        App.sUserInfoEntity = UserInfoEntity()
        App.sLoginPhoneEntity = null
        App.sLoginEntity = null
        Constant.sHistoryList = ArrayList()
        SerializableUtils.deleteSerializableFile("login_phone")
        SerializableUtils.deleteSerializableFile("login")
    }

    fun queryWXQRcode(callback: QueryCallback) {
        post("app/qrcode", emptyMap(), callback)
    }

    /** A code on the clipboard is exchanged for VIP once, when logged in; only an exchanged code is cleared. */
    fun checkAutoVipCode(cxt: Context, callback: ConvertCodeCallback) {
        if (!App.sIsLogin) return
        val clipboard = cxt.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = clipboard.primaryClip
        // Only the first clip item is read, as text and trimmed; " AB12 " is sent as AB12.
        val code = if (clip != null && clip.itemCount > 0) clip.getItemAt(0).coerceToText(cxt).toString().trim() else ""
        if (code.isEmpty()) return
        convertVipCode(code, object : ConvertCodeCallback {
            override fun Success() {
                // Emptied only after a successful exchange, so a refused code stays and is tried
                // again on the next check.
                clipboard.setPrimaryClip(ClipData.newPlainText("", ""))
                callback.Success()
            }

            override fun Error(msg: String, code: Int) = callback.Error(msg, code)
        })
    }

    /** Exchanges a VIP code; Error's code is 502 for a failed connection, 400 for a refused code. */
    fun convertVipCode(code: String, callback: ConvertCodeCallback) {
        // Also wrapped in userCallback, so the answer becomes the stored user and its validity
        // time the VIP state before Success fires.
        post("vip/convert", mapOf("token" to token, "code" to code), userCallback(object : QueryCallback {
            override fun querySuccess(json: String) {
                App.sIsUserConvertVip = true
                callback.Success()
            }

            override fun queryError(msg: String) {
                // A server error whose body lacked errorMsg arrives as its status text, such as
                // "500", and is still reported as 400.
                callback.Error(msg, if (msg == "502") 502 else 400)
            }
        }))
    }
}
