// Stand-in for the Tencent QQ open SDK (QQ sign-in), which no registry here serves. Signing in
// needs the QQ app, which is not here: there is never a session, and a login reports an error to
// its listener. Only the members the app calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** QQ sign-in for one app id. */
public class Tencent {
    /** Error code a login reports when no QQ app can sign the user in. */
    public static final int ERROR_NO_QQ_APP = -1;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Hands a QQ screen's result to the listener; true if it was one. No QQ screen is ever started here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** No login ever succeeds here, so there is no session. */
    public boolean isSessionValid() {
        return false;
    }

    /**
     * Starts a QQ login. With no QQ app to sign in with, the listener gets an error at once, on the
     * caller's thread; returns the same error code.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(ERROR_NO_QQ_APP, "QQ login is not available",
                "no QQ app on this device to sign in with (app id " + appId + ")"));
        return ERROR_NO_QQ_APP;
    }
}
