/*
 * Price and order requests, both sent through AccountManager.post so answers arrive on the main
 * thread. QueryCallback only renames AccountManager's callback, so any implementation of it can go
 * wherever post expects one.
 */
package com.welrerel.babyw.manager

import android.app.Activity
import android.content.Context
import com.welrerel.babyw.PayEnum

class PayManager private constructor() {

    companion object {
        @Volatile
        private var sManager: PayManager? = null

        fun getInstance(): PayManager =
            sManager ?: synchronized(PayManager::class.java) {
                sManager ?: PayManager().also { sManager = it }
            }
    }

    interface QueryCallback : AccountManager.QueryCallback

    fun queryPriceList(cxt: Context, callback: QueryCallback) {
        AccountManager.getInstance().post("price/list", emptyMap(), callback)
    }

    /** Creates an order for the price afpId; the answer is the order to hand to the pay SDK. */
    fun payOrder(act: Activity, payEnum: PayEnum, afpId: String, callback: QueryCallback) {
        val account = AccountManager.getInstance()
        // Sends the constant's name, WECHAT_PAY or ALIPAY, as payType along with the current
        // token.
        account.post("order/submit", mapOf("token" to account.token, "afpId" to afpId, "payType" to payEnum.name), callback)
    }
}
