/*
 * Starts WeChat login through the WeChat Open SDK by creating an IWXAPI instance and sending a
 * SendAuth request that asks for the snsapi_userinfo scope.
 */
package com.welrerel.babyw.manager

import android.content.Context
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXManager {
    private var api:IWXAPI?=null;
    private constructor();
    companion object {
        @Volatile
        private var sManager: WXManager? = null
        /**
         * getInstance
         */
        fun getInstance(): WXManager =
            sManager ?: synchronized(WXManager::class.java) {
                sManager ?: WXManager().also { sManager = it }
            }
    }

    fun regToWx(cxt: Context) {
        api = WXAPIFactory.createWXAPI(cxt, "YOUR_WECHAT_APP_ID", true)
    }
    /**
     * regToWx runs first on every call, so api is always assigned before sendReq and the !! holds.
     * Each login replaces the previous IWXAPI instance.
     */
    fun login(cxt: Context){
        regToWx(cxt);
        var req =
            SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_auth_shici"
        api!!.sendReq(req)
    }
}
