/*
 * Holds six read-only values set once through the constructor: a fee, an order id, a payment state
 * and three prices.
 */
package com.cymezo.idPhotoVerify.model.http

class ImageCrop(fee: Int, orderId: String, paymentState: Int, promotionPrice: Int, sharePrice: Int,
                commentPrice: Int) {
    val fee = fee
    val orderId = orderId
    val paymentState = paymentState
    val promotionPrice = promotionPrice
    val sharePrice = sharePrice
    val commentPrice = commentPrice
}
