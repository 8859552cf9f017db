/*
 * Presenter that passes both account actions straight to the WXManager singleton with the stored
 * context; the view argument is not kept.
 */
package com.welrerel.babyw.mvp.presenter

import android.content.Context
import com.welrerel.babyw.manager.WXManager
import com.welrerel.babyw.mvp.contract.AccountContract

class AccountPresenter(view: AccountContract.View, private val cxt: Context) : AccountContract.Presenter {

    override fun regWx() {
        WXManager.getInstance().regToWx(cxt)
    }

    override fun loginWx() {
        WXManager.getInstance().login(cxt)
    }
}
