package com.cymezo.documentPhoto.main

import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity

/**
 * The pay screen for a new order from SaveActivity ("pay from" = "Preview"): the order is created
 * from the extras, then paid.
 */
class PayNewActivity : PaymentActivity()
