// Stand-in for the Huawei IAP SDK, which no registry here serves; only the members the app calls.
// The service behind it is IapStandIn (answers unpaid).
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

/** The in-app purchase service. */
public interface IapClient {

    /** Kinds of product. */
    interface PriceType {
        /** A product that is consumed after delivery and can then be bought again. */
        int IN_APP_CONSUMABLE = 0;
    }

    /** Asks to buy a product; on success the status resolves to the payment screen. */
    Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req);

    /** Lists the purchases owned and not yet consumed. */
    Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req);

    /** Consumes an owned purchase after its delivery. */
    Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req);

    /** Reads the payment screen's answer. */
    PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data);
}
