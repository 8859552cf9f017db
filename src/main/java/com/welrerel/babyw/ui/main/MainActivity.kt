/*
 * Hosts the app's three main screens (home, study history and my) in a ViewPager whose pages
 * mirror a bottom navigation bar. onCreate builds the fragments, wires the pager and the tabs in
 * initView, loads the study history and registers a local broadcast receiver; onDestroy
 * unregisters it and ends the process. The fragments are redrawn from several triggers: a delayed
 * pass on each resume, a purchase result delivered through onNewIntent, a VIP code check run on
 * resume, and broadcasts. One shared Handler schedules all the delayed work, and preferences limit
 * how often a rating dialog appears.
 */
package com.welrerel.babyw.ui.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dotools.privacy.PraiseDialog
import com.dotools.privacy.WebFeedBackActivity
import com.dotools.umlibrary.UMPostUtils
import com.dotools.utils.TimeUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.welrerel.babyw.App
import com.welrerel.babyw.R
import com.welrerel.babyw.bean.UserInfoEntity
import com.welrerel.babyw.manager.AccountManager
import com.welrerel.babyw.manager.StudyManager
import com.welrerel.babyw.ui.BaseActivity
import com.welrerel.babyw.ui.home.HomeFragment
import com.welrerel.babyw.ui.my.MyFragment
import com.welrerel.babyw.ui.my.VipHelpActivity
import com.welrerel.babyw.ui.study.StudyHistoryFragment
import com.welrerel.babyw.utils.PreferencesUtil
import com.orhanobut.logger.Logger
import com.tools.permissions.library.DOPermissions
import kotlinx.android.synthetic.main.activity_main.*
import kotlin.system.exitProcess

class MainActivity : BaseActivity(), DOPermissions.DOPermissionsCallbacks {

    private val mOnNavigationItemSelectedListener: BottomNavigationView.OnNavigationItemSelectedListener =
        object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.navigation_home -> {
                        return true
                    }
                    R.id.navigation_study -> {
                        return true
                    }
                    R.id.navigation_my -> {
                        return true
                    }
                }
                return false
            }
        }
    /**
     * Each fragment is created once per activity and then reused; the refresh paths below reach
     * them through safe calls.
     */
    var mMyFragment: MyFragment? = null

    var mHomeFrag: HomeFragment? = null
    var mStudyFragment: StudyHistoryFragment? = null
    var mAdapter: MainPagerAdapter? = null

    public var mGson = Gson()
    /**
     * Created with the activity on the main thread, so every task posted here runs on the main
     * looper and may touch views.
     */
    var mHandler: Handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
       
        bottomView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        App.isJumpMainActivity = true
        mHomeFrag = HomeFragment()
        mMyFragment = MyFragment()
        mStudyFragment = StudyHistoryFragment()
        // Must follow the fragment creation above, because initView puts these three fields into
        // the pager list and casts them as non-null.
        initView()
        StudyManager.getInstance().initHistoryList()
        receiveDataRefresh()
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            // Only an intent carrying isBuyOk set to true triggers a refresh; any other new intent
            // is ignored.
            val isBuyOk = intent.getBooleanExtra("isBuyOk", false);
            if (isBuyOk) {
                try {
                    Logger.e("isBuyOk")
                    // On success the fresh entity is read from App, not from the json argument.
                    // runOnUiThread keeps the redraw on the main thread whichever thread delivers
                    // the callback. Errors and exceptions are swallowed, so a failed query leaves
                    // both screens as they were.
                    mMyFragment?.queryUserInfo(object : StudyManager.QueryCallback {
                            override fun querySuccess(json: String) {
                                val user: UserInfoEntity = App.sUserInfoEntity
                                Logger.e("querySuccess:" + user.isVip)
                                runOnUiThread({
                                    mHomeFrag?.updateListView()
                                    mMyFragment?.updateUserInfo()

                                })

                            }

                            override fun queryError(msg: String) {
                            }
                        })
                } catch (e: Exception) {

                }
            }
        }


    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }


    private fun initView() {
        // The list order fixes the page indices: 0 is home, 1 is study history and 2 is my. Both
        // listeners below rely on this mapping.
        val fragmentList = listOf(mHomeFrag, mStudyFragment, mMyFragment) as List<Fragment>
        mAdapter = MainPagerAdapter(fragmentList, supportFragmentManager)
        // With three pages, a limit of 2 keeps every page retained while any one is shown, so the
        // onResume refresh reaches fragments that still exist.
        home_vp.setOffscreenPageLimit(2)
        home_vp.setAdapter(mAdapter)

        // A null tint lets the menu icons draw in their own colours.
        bottomView.itemIconTintList = null

        // Replaces the listener set in onCreate. Returning true for every item marks the tapped
        // item as selected.
        bottomView.setOnNavigationItemSelectedListener(object :
            BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(it: MenuItem): Boolean {
                when (it.itemId) {
                    R.id.navigation_home -> {
                        home_vp.setCurrentItem(0)
                    }
                    R.id.navigation_my -> {
                        home_vp.setCurrentItem(2)
                    }
                    R.id.navigation_study -> {
                        home_vp.setCurrentItem(1)
                    }
                }
                return true
            }
        })


        home_vp.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Mirrors swipes back onto the bar. For example, swiping to page 2 selects
            // navigation_my, so the bar and the pager stay in step.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        bottomView.setSelectedItemId(R.id.navigation_home);
                    }
                    1 -> {
                        bottomView.setSelectedItemId(R.id.navigation_study);
                    }
                    2 -> {
                        bottomView.setSelectedItemId(R.id.navigation_my);
                    }
                }
            }
        })


        img_getvip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@MainActivity, VipHelpActivity::class.java))
                UMPostUtils.onEvent(this@MainActivity, "float_box_click")
            }
        })


    }


    override fun onResume() {
        super.onResume()
        // Redraws after one second so that data changed while the screen was away shows up. The
        // float box check and the VIP code check are also delayed, by 1000 ms and 500 ms.
        mHandler.postDelayed({
            mHomeFrag?.updateListView()
            mMyFragment?.updateUserInfo()
            mStudyFragment?.updateListView()
        }, 1000)
        showFloatBox()
        getClipData()

    }

    /**
     * 复制信息状态获取Vip兑换码
     */
    private fun getClipData() {
        // On success the user info and the home list are redrawn and the pager jumps to page 0,
        // the home page. Errors are ignored.
        mHandler.postDelayed({

            AccountManager.getInstance().checkAutoVipCode(this, object : AccountManager.ConvertCodeCallback {
                override fun Success() {
                    mMyFragment?.updateUserInfo()
                    mHomeFrag?.updateListView()
                    home_vp.setCurrentItem(0)
                }

                override fun Error(msg: String, code: Int) {
                }
            })
        }, 500)

    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.e("主页被销毁")
        if (mBroadcastManager != null)
            // Unregisters only if receiveDataRefresh has run. exitProcess then ends the whole app
            // process, so nothing the app holds survives this screen.
            mBroadcastManager!!.unregisterReceiver(mDataRefreshReceiver!!)
        exitProcess(0)

    }

    var mBroadcastManager: LocalBroadcastManager? = null
    var mDataRefreshReceiver: BroadcastReceiver? = null

    /**
     * Called once from onCreate. mBroadcastManager stays null until then, and onDestroy checks for
     * that.
     */
    fun receiveDataRefresh() {
        mBroadcastManager = LocalBroadcastManager.getInstance(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction("ACTION_JUMP_HOME")
        intentFilter.addAction("ACTION_UPDATE_USER")

        mDataRefreshReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                Logger.e("接收:" + intent?.getAction())
                when (intent?.getAction()) {
                    "ACTION_JUMP_HOME" -> {
                        // Page index 1 is the study history page in the list built by initView.
                        home_vp.setCurrentItem(1)
                    }

                    "ACTION_UPDATE_USER" -> {
                        mMyFragment?.updateUserInfo()
                    }
                }
            }
        }
        //注册广播接收者
        if (mBroadcastManager != null) mBroadcastManager!!.registerReceiver(mDataRefreshReceiver!!, intentFilter)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the only result that leads to the rating dialog; all other results
        // just pass to the superclass.
        if (requestCode == 1) {
            showAppMarketDialog(this)
        }
    }


    fun showAppMarketDialog(cxt: Context) {
        // Both times are in seconds. The default of 0 means that on a first run the current time
        // is compared against the epoch.
        val lastShowTime = PreferencesUtil.getLong("show_market_lasttime", 0)
        val currentTimeSecTimes = System.currentTimeMillis() / 1000

        // show_market defaults to true. It is cleared by a thumbs up, by a complaint, or by the
        // checkbox when it is checked.
        if (PreferencesUtil.getBoolean("show_market", true)) {

            if (!TimeUtils.checkSameDay(lastShowTime, currentTimeSecTimes)) {
                PraiseDialog(cxt, object : PraiseDialog.PraiseBtnClickListener {

                    override fun onThumbUpClick() {
                        PreferencesUtil.saveValue("show_market", false)
                    }

                    override fun onComplainClick() {
                        PreferencesUtil.saveValue("show_market", false)
                        val intent = Intent(cxt, WebFeedBackActivity::class.java)
                        intent.putExtra("isShowTitle", false);
                        startActivity(intent)

                    }

                    override fun onCloseClick() {

                    }

                    override fun onCheckedClick(checked: Boolean) {
                        // A checked box stores false, so later calls skip the dialog; unchecking
                        // the box stores true again.
                        PreferencesUtil.saveValue("show_market", !checked)
                    }
                }).show()

                // Saved as soon as the dialog is shown, not on a click, so closing the dialog
                // still updates the last-shown time.
                PreferencesUtil.saveValue("show_market_lasttime", System.currentTimeMillis() / 1000)
            }
        }
    }


    private fun showFloatBox() {
        mHandler?.postDelayed({
            // A user who is not logged in always sees the box. A logged-in user sees it unless
            // App.sIsUserConvertVip is set. Each time the box is shown, float_box_show is logged.
            when (AccountManager.getInstance().loginState) {
                AccountManager.LoginStateEnum.NOLOGIN -> {
                    UMPostUtils.onEvent(this, "float_box_show")
                    img_getvip.setVisibility(View.VISIBLE)
                }
                else -> {
                    if (App.sIsUserConvertVip) {
                        img_getvip.setVisibility(View.GONE)
                    } else {
                        UMPostUtils.onEvent(this, "float_box_show")
                        img_getvip.setVisibility(View.VISIBLE)
                    }
                }
            }

        }, 1000)
    }


}
