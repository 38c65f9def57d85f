// Stand-in for the Tencent QQ open SDK, which no registry here serves; only the members the app calls.
package com.tencent.tauth;

/** Receives the outcome of a QQ call such as login. */
public interface IUiListener {
    /** Success; the response is the JSON answer. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
