// Stand-in for the Huawei IAP billing service, which no registry here serves (and which needs the
// Huawei store on the device). It answers UNPAID: a purchase request fails as cancelled, the list
// of owned purchases is empty and the payment screen never reports a payment. Only a test's own
// call to one of the static test hooks below can make a purchase succeed; no main code calls them.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The billing service behind {@link IapClient}. Its state is the store's, shared by all clients. */
public final class IapStandIn implements IapClient {

    /** Action of the payment screen a successful purchase request resolves to (no app handles it). */
    public static final String ACTION_PAYMENT = "com.huawei.hms.iap.standin.PAYMENT";

    /** Owned, not yet consumed purchases: purchase token -> {purchase data, signature}. */
    private static final Map<String, String[]> owned = new LinkedHashMap<>();

    /** The return code the next payment screen answers with; set only by a test. */
    private static Integer nextReturnCode;

    /** What the payment screen that is open answers. */
    private static PurchaseResultInfo nextPaymentResult;

    private static int purchases;

    IapStandIn() {
    }

    // ---- test hooks (no main code calls these) ----

    /**
     * Test hook: the next purchase request opens the payment screen, and that screen answers with
     * this return code (OrderStatusCode); for a payment, with the purchase of the requested product
     * and developer payload.
     */
    public static synchronized void setNextPaymentResult(int returnCode) {
        nextReturnCode = returnCode;
    }

    /** Test hook: back to unpaid, nothing owned. */
    public static synchronized void reset() {
        nextReturnCode = null;
        nextPaymentResult = null;
        owned.clear();
    }

    // ---- the service ----

    @Override
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        synchronized (IapStandIn.class) {
            if (nextReturnCode == null) {
                return Task.forException(new IapApiException(new Status(OrderStatusCode.ORDER_STATE_CANCEL,
                        "payment cancelled: no payment service on this device")));
            }
            String data = null;
            if (nextReturnCode == OrderStatusCode.ORDER_STATE_SUCCESS) {
                try {
                    data = new JSONObject().put("productId", req.getProductId())
                            .put("developerPayload", req.getDeveloperPayload())
                            .put("purchaseToken", "purchase-" + ++purchases).toString();
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            nextPaymentResult = new PurchaseResultInfo(nextReturnCode, data, data == null ? null : "unsigned");
            nextReturnCode = null;
        }
        Intent paymentScreen = new Intent(ACTION_PAYMENT)
                .putExtra("productId", req.getProductId())
                .putExtra("developerPayload", req.getDeveloperPayload());
        return Task.forResult(new PurchaseIntentResult(
                new Status(OrderStatusCode.ORDER_STATE_SUCCESS, "payment screen", paymentScreen)));
    }

    @Override
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        synchronized (IapStandIn.class) {
            for (String[] purchase : owned.values()) {
                data.add(purchase[0]);
                signatures.add(purchase[1]);
            }
        }
        return Task.forResult(new OwnedPurchasesResult(data, signatures));
    }

    @Override
    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        String token = req.getPurchaseToken();
        synchronized (IapStandIn.class) {
            if (token == null || owned.remove(token) == null) {
                return Task.forException(new IapApiException(new Status(OrderStatusCode.ORDER_STATE_FAILED,
                        "no owned purchase with this token")));
            }
        }
        return Task.forResult(new ConsumeOwnedPurchaseResult(token));
    }

    @Override
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        PurchaseResultInfo result;
        synchronized (IapStandIn.class) {
            result = nextPaymentResult;
            nextPaymentResult = null;
            if (result == null) {
                return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_FAILED, null, null);
            }
            if (result.getReturnCode() == OrderStatusCode.ORDER_STATE_SUCCESS) {
                // paid: the product is owned until the app consumes it
                owned.put(tokenOf(result.getInAppPurchaseData()),
                        new String[]{result.getInAppPurchaseData(), result.getInAppDataSignature()});
            }
        }
        return result;
    }

    private static String tokenOf(String inAppPurchaseData) {
        try {
            return new InAppPurchaseData(inAppPurchaseData).getPurchaseToken();
        } catch (JSONException e) {
            return "";
        }
    }
}
