/*
 * Account view and presenter contract; AccountPresenter implements the presenter by delegating to
 * WXManager.
 */
package com.welrerel.babyw.mvp.contract

interface AccountContract {
    interface View {
        fun setPresenter(presenter: Presenter?)
        fun refreshUI(funName: String)
    }

    interface Presenter {
        fun regWx()
        fun loginWx()
    }
}
