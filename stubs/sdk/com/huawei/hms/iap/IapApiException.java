// Stand-in for the Huawei IAP SDK, which no registry here serves; only the members the app calls.
package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

/** A failed in-app purchase call; its status code is one of OrderStatusCode. */
public class IapApiException extends Exception {
    private static final long serialVersionUID = 1L;

    private final Status status;

    public IapApiException(Status status) {
        super(status.getStatusCode() + ": " + status.getStatusMessage());
        this.status = status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }

    public Status getStatus() {
        return status;
    }
}
