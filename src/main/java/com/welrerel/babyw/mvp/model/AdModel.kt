/*
 * Banner query through AccountManager.post; the result arrives as raw JSON on the main thread.
 */
package com.welrerel.babyw.mvp.model

import android.content.Context
import com.welrerel.babyw.manager.AccountManager

class AdModel(cxt: Context) {

    interface QueryCallback : AccountManager.QueryCallback

    /** Answers a ResponseData<List<BannerDo>>. */
    fun queryBannerList(callback: QueryCallback) {
        AccountManager.getInstance().post("banner/list", emptyMap(), callback)
    }
}
