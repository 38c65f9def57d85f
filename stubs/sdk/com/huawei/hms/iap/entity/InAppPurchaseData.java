// Stand-in for the Huawei IAP SDK, which no registry here serves; only the members the app calls.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase, read from its JSON text. */
public class InAppPurchaseData {
    private final String purchaseToken;

    public InAppPurchaseData(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("no purchase data");
        }
        JSONObject data = new JSONObject(json);
        this.purchaseToken = data.optString("purchaseToken", "");
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
