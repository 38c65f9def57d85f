// Stand-in for the Huawei IAP SDK, which no registry here serves; only the members the app calls.
package com.huawei.hms.iap.entity;

/** Return codes of the payment service. */
public final class OrderStatusCode {
    /** The payment succeeded. */
    public static final int ORDER_STATE_SUCCESS = 0;
    /** The payment failed. */
    public static final int ORDER_STATE_FAILED = -1;
    /** The user cancelled the payment. */
    public static final int ORDER_STATE_CANCEL = 60000;
    /** The product is already owned (bought but not yet consumed). */
    public static final int ORDER_PRODUCT_OWNED = 60051;

    private OrderStatusCode() {
    }
}
