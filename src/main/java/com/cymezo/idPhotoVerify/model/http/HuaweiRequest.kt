package com.cymezo.idPhotoVerify.model.http

/**
 * 华为支付的回调。
 */
class HuaweiRequest(val inAppPurchaseData: String, val inAppPurchaseDataSignature: String)
