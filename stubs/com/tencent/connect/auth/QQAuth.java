/*
 * Stand-in for the QQ SDK's com.tencent.connect.auth.QQAuth (the QQ SDK is not served by any
 * registry): a session is valid once it holds an access token.
 */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
    private final QQToken qqToken = new QQToken();

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }

    public boolean isSessionValid() {
        return qqToken.getAccessToken() != null;
    }
}
