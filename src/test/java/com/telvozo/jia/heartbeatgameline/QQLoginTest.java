/*
 * Feeds LoginAct the result the QQ app would return and checks what follows. A known account is
 * registered with the server and opens the game, a failing server closes the waiting dialog with a
 * toast, and a cancelled reply just closes the dialog.
 */
package com.telvozo.jia.heartbeatgameline;

import static com.telvozo.jia.heartbeatgameline.TestSupport.assertOpensGameAndFinishes;
import static com.telvozo.jia.heartbeatgameline.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QQLoginTest {

    /** The QQ app's reply after signing in to an account that the server stand-in knows. */
    private static Intent qqReply(StandInServer server) throws Exception {
        // The token must be known to the server, with this profile behind it, before the reply is
        // handed over.
        server.addQQAccount("qq-token-1", new JSONObject().put("openid", "QQ-OPENID-1").put("nickname", "小明")
                .put("gender", "女").put("province", "广东").put("city", "深圳").put("figureurl_qq_2", "http://q/1.png"));
        return new Intent().putExtra("openid", "QQ-OPENID-1").putExtra("access_token", "qq-token-1")
                .putExtra("expires_in", "7776000");
    }

    @Test
    public void qqAccountLogsInAndOpensGame() throws Exception {
        StandInServer server = StandInServer.start();
        final LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        login.findViewById(R.id.ll_wxlogin).performClick();
        // Pressing ll_wxlogin shows the waiting dialog before any reply arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // 11101 is the request code the login screen handles for the QQ reply.
        login.onActivityResult(11101, Activity.RESULT_OK, qqReply(server));
        assertOpensGameAndFinishes(login);
        Map<String, String> sent = server.lastRegister;
        // The profile reaches the register call converted: gender 女 is sent as 2, and province and
        // city as toneless pinyin like Utils.getPingYin gives, e.g. 广东 becomes guangdong.
        assertEquals("2", sent.get("login_type"));
        assertEquals("QQ-OPENID-1", sent.get("open_id"));
        assertEquals("小明", sent.get("user_name"));
        assertEquals("2", sent.get("gender"));
        assertEquals("guangdong", sent.get("province"));
        assertEquals("shenzhen", sent.get("city"));
        assertTrue(BaiYueApp.userInfo.getUser_id().length() > 0);
    }

    @Test
    public void failedRegisterClosesDialogWithMessage() throws Exception {
        StandInServer server = StandInServer.start();
        Intent reply = qqReply(server);
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        login.findViewById(R.id.ll_wxlogin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Port 1 makes the register request fail to connect. The finally block restores the server
        // address so that later requests in the process reach it again.
        System.setProperty("app.server", "http://localhost:1");
        try {
            login.onActivityResult(11101, Activity.RESULT_OK, reply);
            await(() -> "注册用户失败请退出重试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("app.server", server.address);
        }
        // On failure the dialog is closed but the login screen stays open.
        assertFalse(dialog.isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void cancelledReplyClosesDialog() {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        login.findViewById(R.id.ll_wxlogin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A cancelled reply carries no data, and the dialog must still close.
        login.onActivityResult(11101, Activity.RESULT_CANCELED, null);
        assertFalse(dialog.isShowing());
    }
}
