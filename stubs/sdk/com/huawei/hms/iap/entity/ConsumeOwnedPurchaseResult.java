// Stand-in for the Huawei IAP SDK, which no registry here serves; only the members the app calls.
package com.huawei.hms.iap.entity;

/** The answer to a successful consume request; the app reads nothing from it but logs it. */
public class ConsumeOwnedPurchaseResult {
    private final String purchaseToken;

    public ConsumeOwnedPurchaseResult(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
