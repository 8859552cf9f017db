/*
 * Payment channels; PayManager.payOrder sends the constant's name as payType.
 */
package com.welrerel.babyw

enum class PayEnum {
    WECHAT_PAY, ALIPAY
}
