// Stand-in for the Alipay app-payment SDK, which no registry here serves (the real one hands the
// order string to the Alipay app or its web cashier). It answers UNPAID: every payment request
// comes back as cancelled by the user, so no payment is ever reported from here; an order's paid
// state comes only from the app's own server.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Pays the signed order string; the result map carries "resultStatus" ("6001": cancelled by the
     * user), "result" and "memo".
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
