// Stand-in for the Huawei IAP SDK, which no registry here serves; only the members the app calls.
package com.huawei.hms.iap.entity;

/** A request to consume an owned purchase, named by its purchase token. */
public class ConsumeOwnedPurchaseReq {
    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
