// Stand-in for the Huawei HMS base SDK's call status, which no registry here serves; only the
// members the app calls. Produced by the billing stand-in in com.huawei.hms.iap.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * The status of a service call: its code and, when the user has to act (a payment screen), the
 * screen that resolves it.
 */
public final class Status {
    private final int statusCode;
    private final String statusMessage;
    private final Intent resolution;

    public Status(int statusCode, String statusMessage) {
        this(statusCode, statusMessage, null);
    }

    public Status(int statusCode, String statusMessage, Intent resolution) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    /** True when a screen must be shown to go on (e.g. the payment screen). */
    public boolean hasResolution() {
        return resolution != null;
    }

    /**
     * Starts the resolving screen for a result; its answer comes back to the activity's
     * onActivityResult with the given request code.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (resolution == null) {
            throw new IntentSender.SendIntentException("status " + statusCode + " has no resolution");
        }
        activity.startActivityForResult(resolution, requestCode);
    }
}
