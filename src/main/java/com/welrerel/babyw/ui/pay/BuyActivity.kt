/*
 * Runs the VIP purchase screen: it checks login state, registers a WeChat API handle and fetches
 * the price list, whose first entry fills the price labels and is cached in App.sPriceEntity. Two
 * layouts pick the payment type. The pay button is debounced and sends logged-out users to
 * LoginWXActivity. Otherwise, for type 1, it asks PayManager to create an order for the first
 * price entry's afpId. The order JSON is parsed into WxSubmitOrderEntity and passed to wxPay,
 * which builds a PayReq and sends it through the handle from regToWx. onNewIntent fetches the
 * prices again.
 */
package com.welrerel.babyw.ui.pay

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.welrerel.babyw.App
import com.welrerel.babyw.PayEnum
import com.welrerel.babyw.R
import com.welrerel.babyw.bean.PriceEntity
import com.welrerel.babyw.bean.WxSubmitOrderEntity
import com.welrerel.babyw.dialog.ShowBuyVipDialog
import com.welrerel.babyw.manager.AccountManager
import com.welrerel.babyw.manager.PayManager
import com.welrerel.babyw.ui.BaseActivity
import com.welrerel.babyw.ui.LoginWXActivity
import com.welrerel.babyw.ui.my.VipHelpActivity
import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.HashMap

class BuyActivity : BaseActivity() {


    /**
     * One Gson instance parses both the price-list response in updatePrice and the order response
     * in the pay click handler.
     */
    var mGson: Gson = Gson()

    private val SDK_ALIPAY_FLAG = 1
    private val SDK_WXIPAY_FLAG = 2

    /**
     * 0 alipay
     * 1 wxpay
     */
    var payType = 1

    /**
     * Order matters here: regToWx must set api before any pay click can reach wxPay, and
     * updatePrice fills App.sPriceEntity, which the pay handler reads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buyvip)
        initUserInfo()
        regToWx(this)

        // OR-ing the strike-through flag into the current paintFlags keeps whatever flags the
        // label already has.
        findViewById<TextView>(R.id.price_0_txt).paintFlags = findViewById<TextView>(R.id.price_0_txt).paintFlags or  Paint.STRIKE_THRU_TEXT_FLAG
        updatePrice();

        // Selecting this layout sets payType 0 and swaps the two backgrounds, so only one option
        // looks selected at a time.
        findViewById<LinearLayout>(R.id.alipay_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                payType = 0
                findViewById<LinearLayout>(R.id.alipay_layout).setBackgroundResource(R.drawable.bg_paytype_selected)
                findViewById<LinearLayout>(R.id.wxpay_layout).setBackgroundResource(R.drawable.bg_paytype_normal)
            }

        })
        findViewById<ImageView>(R.id.back_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }

        })

        findViewById<LinearLayout>(R.id.wxpay_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                payType = 1
                findViewById<LinearLayout>(R.id.alipay_layout).setBackgroundResource(R.drawable.bg_paytype_normal)
                findViewById<LinearLayout>(R.id.wxpay_layout).setBackgroundResource(R.drawable.bg_paytype_selected)
            }

        })

        // This local is captured by the pay listener and holds the last accepted click in whole
        // seconds. Because it starts at 0, the first click always passes the check.
        var lastClickTime = 0


        findViewById<Button>(R.id.pay_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val currentTimeSec = System.currentTimeMillis() / 1000
                val elapsedTime = currentTimeSec - lastClickTime
                // Example: a click accepted at second 100 stores 100. A click at 101 gives elapsed
                // 1 and is dropped. A click at 102 gives elapsed 2 and goes through.
                if (elapsedTime < 2) {
                    Logger.e("太频繁点击")
                    return
                }
                UMPostUtils.onEvent(this@BuyActivity, "perchase_click")
                // The time is stored only after the gate passes, so dropped clicks do not push
                // back the next allowed click. A click that ends in the login redirect still
                // counts.
                lastClickTime = (System.currentTimeMillis() / 1000).toInt()

                // This repeats jumpLoginActivity's flow, except that App.sFromByLogin is not set
                // on this path.
                if (AccountManager.getInstance().loginState == AccountManager.LoginStateEnum.NOLOGIN) {//未登录直接跳转登录页
                    Toast.makeText(this@BuyActivity, "请先登录", Toast.LENGTH_LONG).show()
                    //登录页 区分来源
                    val map = HashMap<String, String>()
                    map.put("from", "支付页")
                    UMPostUtils.onEventMap(this@BuyActivity, "sign_up_page_show", map)


                    val intent = Intent(this@BuyActivity, LoginWXActivity::class.java)
                    intent.putExtra("from", "pay")
                    startActivity(intent)
                    finish()
                    return
                }
                // Nothing happens until a non-empty price list is cached. The order always uses
                // the first entry.
                if (App.sPriceEntity.data == null || App.sPriceEntity.data.size <= 0) {
                } else {
                    when (payType) {
                        0 -> {
                        }
                        1 -> {
                            // wxPay is called only when the parsed bean and its data are both
                            // non-null. Otherwise the response is just logged.
                            PayManager.getInstance().payOrder(this@BuyActivity, PayEnum.WECHAT_PAY, App.sPriceEntity.data[0].afpId, object : PayManager.QueryCallback {
                                override fun querySuccess(json: String) {
                                    var submitOrderBean = mGson.fromJson(json, WxSubmitOrderEntity::class.java)
                                    if (submitOrderBean != null && submitOrderBean.data != null) {
                                        wxPay(submitOrderBean)
                                    }
                                    Logger.e("submitOrder:" + json)

                                }

                                override fun queryError(msg: String) {
                                }
                            })
                        }

                    }
                }
            }

        })

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        updatePrice();
    }

    /**
     * App.sPriceEntity is replaced only when the parsed response has non-null data. The label
     * updates are posted with runOnUiThread, so they run on the UI thread whichever thread calls
     * back.
     */
    fun updatePrice() {
        PayManager.getInstance().queryPriceList(this@BuyActivity, object : PayManager.QueryCallback {
            override fun querySuccess(json: String) {
                var priceEntity = mGson.fromJson(json, PriceEntity::class.java)
                if (priceEntity != null && priceEntity.data != null) {
                    App.sPriceEntity = priceEntity
                    runOnUiThread {
                        findViewById<TextView>(R.id.price_0_txt).text = "原价:" + App.sPriceEntity.data[0].afpOriginalPrice
                        findViewById<TextView>(R.id.price_txt).text = App.sPriceEntity.data[0].afpPrice.toString()
                    }
                }
            }

            override fun queryError(msg: String) {
                // Only the "502" error code shows the network-error toast. Any other error message
                // is ignored.
                if (msg == "502") {
                    runOnUiThread { Toast.makeText(this@BuyActivity, R.string.network_error, Toast.LENGTH_LONG).show() }
                }
            }
        })
    }

    private var api: IWXAPI? = null
    fun regToWx(context: Context) {
        // This must run before wxPay, which dereferences api with !!.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID")
        if (api != null) {
            api!!.registerApp("YOUR_WX_APP_ID");
        }
    }

    /**
     * Most fields come from the nested data object, but timeStamp is read from the outer entity
     * and turned into a string. packageValue is the fixed "Sign=WXPay" value that WeChat app
     * payment uses.
     */
    fun wxPay(submitOrderBean: WxSubmitOrderEntity) {
        val req = PayReq();
        req.appId = submitOrderBean.data.appid;
        req.nonceStr = submitOrderBean.data.noncestr
        req.partnerId = submitOrderBean.data.partnerid
        req.prepayId = submitOrderBean.data.prepayid;
        req.packageValue = "Sign=WXPay";
        req.timeStamp = submitOrderBean.timeStamp.toString()
        req.sign = submitOrderBean.data.sign;


        api!!.sendReq(req);
    }

    /**
     * A logged-out user is sent to login, and this activity finishes. A logged-in user whose
     * App.sIsUserConvertVip is false sees the buy-VIP dialog, whose get-VIP choice opens
     * VipHelpActivity.
     */
    fun initUserInfo() {
        if (AccountManager.getInstance().loginState == AccountManager.LoginStateEnum.NOLOGIN) {//未登录直接跳转登录页
            jumpLoginActivity();
        } else {
            if (!App.sIsUserConvertVip) {
                UMPostUtils.onEvent(this, "perchase_new_pop_show")
                ShowBuyVipDialog(this, object : ShowBuyVipDialog.DialogCallBack {
                    override fun onGetVip() {
                        UMPostUtils.onEvent(this@BuyActivity, "perchase_new_pop_get_vip_click")

                        startActivity(Intent(this@BuyActivity, VipHelpActivity::class.java))
                    }

                    override fun onBuy() {
                    }

                }).show()
            }
        }
    }

    /**
     * Both the intent extra and App.sFromByLogin are set to "pay", so the login screen can tell
     * where the user came from in either way. The activity then finishes.
     */
    fun jumpLoginActivity() {
        Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show()
        //登录页 区分来源
        val map = HashMap<String, String>()
        map.put("from", "支付页")
        UMPostUtils.onEventMap(this, "sign_up_page_show", map)


        val intent = Intent(this, LoginWXActivity::class.java)
        intent.putExtra("from", "pay")
        App.sFromByLogin = "pay"
        startActivity(intent)
        finish()
    }

}
