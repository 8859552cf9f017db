/*
 * Shows a choice between male and female and sends the choice, along with the current nickname,
 * through AccountManager.updateUserInfo. onCreate first runs initData to turn the stored numeric
 * sex in App.sUserInfoEntity into mSex. It then marks the matching row by showing one of two check
 * buttons. Tapping a row changes mSex and swaps which button is visible, and the OK button submits
 * the choice and closes the screen once the update succeeds.
 */
package com.welrerel.babyw.ui.Setting

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import com.welrerel.babyw.App
import com.welrerel.babyw.R
import com.welrerel.babyw.manager.AccountManager
import com.welrerel.babyw.ui.BaseActivity

class SetSexActivity : BaseActivity() {

    /**
     * Holds the Chinese sex string that is sent as is. It stays "男" when no user info is loaded or
     * when userSex is not 0, 1 or 2.
     */
    var mSex = "男"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_setsex)
        // This must run before the visibility check below, or the screen would always mark male
        // first.
        initData()
        findViewById<ImageView>(R.id.back_img).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        findViewById<Button>(R.id.ok_btn).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                // Resends the current nickname unchanged, with the chosen sex as the string "男" or
                // "女". Without loaded user info the nickname is empty.
                AccountManager.getInstance().updateUserInfo(App.sUserInfoEntity.data?.userNickName ?: "", mSex, this@SetSexActivity, object : AccountManager.QueryCallback {
                    override fun querySuccess(json: String) {
                        finish()
                    }

                    override fun queryError(msg: String) {
                    }
                })
            }
        })

        // Exactly one of boy_btn and girl_btn is visible at a time. The row handlers below keep
        // that pairing when the choice changes.
        if (mSex == "男") {
            findViewById<Button>(R.id.boy_btn).visibility = View.VISIBLE
            findViewById<Button>(R.id.girl_btn).visibility = View.GONE
        } else {
            findViewById<Button>(R.id.boy_btn).visibility = View.GONE
            findViewById<Button>(R.id.girl_btn).visibility = View.VISIBLE
        }

        findViewById<RelativeLayout>(R.id.boy_layout).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                mSex = "男"
                findViewById<Button>(R.id.boy_btn).visibility = View.VISIBLE
                findViewById<Button>(R.id.girl_btn).visibility = View.GONE
            }
        })

        findViewById<RelativeLayout>(R.id.girl_layout).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                mSex = "女"
                findViewById<Button>(R.id.girl_btn).visibility = View.VISIBLE
                findViewById<Button>(R.id.boy_btn).visibility = View.GONE
            }
        })
    }

    /**
     * Runs once per onCreate, so returning to this screen does not reread the stored value.
     */
    private fun initData() {
        if (App.sUserInfoEntity.data != null) {
            // 1 is male; 0 and 2 are shown as female
            when(App.sUserInfoEntity.data.userSex) {
                1 -> mSex = "男"
                2, 0 -> mSex = "女"
            }
        }
    }
}
