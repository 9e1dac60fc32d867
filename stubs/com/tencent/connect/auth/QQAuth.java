/*
 * Stand-in for the QQ SDK's com.tencent.connect.auth.QQAuth (the QQ SDK is not served by any
 * registry): no QQ app here signs a session in, so a new one is never valid.
 */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }

    public boolean isSessionValid() {
        return false;
    }
}
