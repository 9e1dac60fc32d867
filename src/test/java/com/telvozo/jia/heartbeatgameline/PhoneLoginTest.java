/*
 * Walks the phone login. Entering a number asks the server for an SMS code and opens the code
 * screen. A correct code stores the returned user and opens the game, a wrong code shows the
 * failure toast, and resending is limited to once a minute.
 */
package com.telvozo.jia.heartbeatgameline;

import static com.telvozo.jia.heartbeatgameline.TestSupport.assertOpensGameAndFinishes;
import static com.telvozo.jia.heartbeatgameline.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvozo.jia.heartbeatgameline.util.DBTools;
import com.telvozo.jia.heartbeatgameline.util.NetUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    /**
     * Opens the code screen the way the login screen does, with the number in the phoneNumber
     * extra.
     */
    private PhoneNumberReAct codeScreen(String phone) {
        Intent intent = new Intent().putExtra("phoneNumber", phone);
        return Robolectric.buildActivity(PhoneNumberReAct.class, intent).setup().get();
    }

    @Test
    public void numberAsksForCodeAndOpensCodeScreen() throws Exception {
        final Activity login = Robolectric.buildActivity(LoginAct.class).setup().get();
        EditText number = login.findViewById(R.id.et_phonenumber);
        number.setText("1380013800");
        // Typing a number swaps the QQ and WeChat row for the next arrow.
        assertEquals(View.GONE, login.findViewById(R.id.ll_qqandwxlogin).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.iv_renext).getVisibility());
        login.findViewById(R.id.iv_renext).performClick();
        // Ten digits are rejected locally with a toast and no code is requested, so the server
        // holds none for that number.
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(server.smsCode("1380013800"));

        number.setText("13800138000");
        login.findViewById(R.id.iv_renext).performClick();
        // The code request runs off the main thread, so the test waits for the next activity
        // before popping it.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PhoneNumberReAct.class.getName(), next.getComponent().getClassName());
        assertEquals("13800138000", next.getStringExtra("phoneNumber"));
        // The server issued a code of four characters for the eleven-digit number.
        assertEquals(4, server.smsCode("13800138000").length());
    }

    @Test
    public void issuedCodeStoresUserAndOpensGame() throws Exception {
        assertTrue(NetUtil.sendSmsCode("13900139000"));
        final PhoneNumberReAct screen = codeScreen("13900139000");
        assertEquals("13900139000", ((TextView) screen.findViewById(R.id.tv_phonenumber)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_phonenumber)).setText(server.smsCode("13900139000"));
        // With the code filled in, the next arrow is at full opacity.
        assertEquals(1.0f, screen.findViewById(R.id.iv_renext).getAlpha(), 0);
        screen.findViewById(R.id.iv_renext).performClick();
        assertOpensGameAndFinishes(screen);
        String stored = new DBTools(screen).getUserInfo().getUser_id();
        assertTrue(stored.length() > 0);
        // Registration both saves the user through DBTools and updates BaiYueApp.userInfo, so the
        // two ids match.
        assertEquals(stored, BaiYueApp.userInfo.getUser_id());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        assertTrue(NetUtil.sendSmsCode("13700137000"));
        PhoneNumberReAct screen = codeScreen("13700137000");
        ((EditText) screen.findViewById(R.id.et_phonenumber)).setText("abcd");
        screen.findViewById(R.id.iv_renext).performClick();
        await(() -> "注册用户失败请退出重试".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the app-wide user empty.
        assertEquals("", BaiYueApp.userInfo.getUser_id());
    }

    @Test
    public void resendOnceAMinuteAndBackCloses() throws Exception {
        PhoneNumberReAct screen = codeScreen("13600136000");
        screen.findViewById(R.id.ll_resend).performClick();
        // The first press sends a code, since no earlier send time is stored.
        await(() -> server.smsCode("13600136000") != null);
        SharedPreferences times = screen.getSharedPreferences("codetime", Activity.MODE_PRIVATE);
        // Backdating the saved send time by 20 s makes the second press fall inside the one-minute
        // wait. The label then shows 60 - 20 = 40s, and the resend link is hidden.
        times.edit().putString("codetime", String.valueOf(System.currentTimeMillis() - 20000)).commit();
        screen.findViewById(R.id.ll_resend).performClick();
        await(() -> "一分钟之后才能再次发送验证码".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("40s", ((TextView) screen.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_time).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_resend).getVisibility());

        screen.findViewById(R.id.bt_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
