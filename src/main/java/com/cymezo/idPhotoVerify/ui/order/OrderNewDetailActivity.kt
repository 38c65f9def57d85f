package com.cymezo.idPhotoVerify.ui.order

/**
 * The order detail screen of the ERCUN_ID_PHOTO product; it works as OrderDetailActivity.
 */
class OrderNewDetailActivity : OrderDetailActivity()
