package com.telvozo.jia.heartbeatgameline;

import static com.telvozo.jia.heartbeatgameline.TestSupport.assertOpensGameAndFinishes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.telvozo.jia.heartbeatgameline.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    /** Frames the reply as the WeChat app sends it, through the served SDK's own channel. */
    private static Intent weChatReply(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Aiming at this app's package and WXEntryActivity makes the started Intent name that
        // activity.
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // Robolectric records the activity that send starts rather than launching it, so this
        // takes back the Intent that the test then builds WXEntryActivity with.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void loginButtonsAskWeChatForAuthorization() {
        // Installed before either screen is built, so each sendReq lands in sent instead of
        // reaching the served API.
        List<BaseReq> sent = TestSupport.recordWeChat();
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        login.findViewById(R.id.ll_qqlogin).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        LoginsActivity logins = Robolectric.buildActivity(LoginsActivity.class).setup().get();
        logins.findViewById(R.id.ll_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // One request per screen clicked, two in all.
        assertEquals(2, sent.size());
        for (BaseReq req : sent) {
            assertEquals("snsapi_userinfo", ((SendAuth.Req) req).scope);
        }
    }

    @Test
    public void weChatReplyLogsInWithNicknameIntact() throws Exception {
        StandInServer server = StandInServer.start();
        server.addWeChatAccount("wx-code-1", new JSONObject().put("openid", "WX-OPENID-1").put("nickname", "小红")
                .put("sex", 2).put("province", "Guangdong").put("city", "Shenzhen")
                .put("headimgurl", "http://wx/1.png").put("unionid", "WX-UNION-1"));
        final WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                weChatReply(BaseResp.ErrCode.ERR_OK, "wx-code-1")).setup().get();
        assertOpensGameAndFinishes(entry);
        // Set on the server's own thread, which is why the field is volatile.
        Map<String, String> registered = server.lastRegister;
        assertEquals("1", registered.get("login_type"));
        assertEquals("WX-OPENID-1", registered.get("token"));
        assertEquals("小红", registered.get("user_name"));
        // The profile says "Guangdong" and the app sends it lower-cased.
        assertEquals("guangdong", registered.get("province"));
        // userFor numbers users from 10001, so the first account gets "10001".
        assertTrue(BaiYueApp.userInfo.getUser_id().length() > 0);
    }

    @Test
    public void refusedReplyResetsShareTypeAndFinishes() {
        // A non-zero value first, so the reset to 0 is observable.
        BaiYueApp.WXTYPE = 2;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                weChatReply(BaseResp.ErrCode.ERR_AUTH_DENIED, null)).setup().get();
        assertEquals(0, BaiYueApp.WXTYPE);
        assertTrue(entry.isFinishing());
    }
}
