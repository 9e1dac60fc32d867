/*
 * Stand-in for the QQ SDK's com.tencent.tauth.IUiListener (the QQ SDK is not served by any registry):
 * the callback of a login or a profile request, with only the members the app calls.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
