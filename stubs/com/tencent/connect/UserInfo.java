/*
 * Stand-in for the QQ SDK's com.tencent.connect.UserInfo (the QQ SDK is not served by any
 * registry): getUserInfo answers the profile of the token's account as the run added it to the
 * sign-in stand-in (standin.StandInServer), with ret 0, or a non-zero ret for an unknown account.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;

import standin.StandInServer;

public class UserInfo {
    private final QQToken qqToken;

    public UserInfo(Context context, QQToken qqToken) {
        this.qqToken = qqToken;
    }

    public void getUserInfo(com.tencent.tauth.IUiListener listener) {
        listener.onComplete(StandInServer.qqProfile(qqToken.getOpenId(), qqToken.getAccessToken()));
    }
}
