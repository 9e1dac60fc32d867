/*
 * Stand-in for the QQ SDK's com.tencent.tauth.Tencent (the QQ SDK is not served by any registry).
 * There is no QQ app here: login starts nothing, and the QQ app's reply reaches the activity's
 * onActivityResult(11101, ...) as an Intent whose extras openid, access_token and expires_in
 * handleResultData hands on to the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final QQToken qqToken = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        JSONObject values = new JSONObject();
        try {
            for (String key : new String[] {"openid", "access_token", "expires_in"}) {
                values.putOpt(key, data.getStringExtra(key));
            }
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage()));
            return false;
        }
        listener.onComplete(values);
        return true;
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken);
    }

    public QQToken getQQToken() {
        return qqToken;
    }
}
