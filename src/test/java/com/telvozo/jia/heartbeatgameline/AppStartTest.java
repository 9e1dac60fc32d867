/*
 * Checks the first screen. The launcher resolves to LoginAct, start-up has created the WeChat API
 * and an empty user, and the user agreement link opens its screen, whose back button finishes it.
 */
package com.telvozo.jia.heartbeatgameline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensLoginScreenAfterAppSetUp() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.telvozo.jia.heartbeatgameline");
        // Fails if the manifest's launcher activity is anything other than LoginAct.
        assertEquals(LoginAct.class.getName(), launch.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginAct.class, launch).setup().get();

        assertNotNull(BaiYueApp.api);
        // With nothing saved, the stored user id reads as an empty string rather than null.
        assertEquals("", BaiYueApp.userInfo.getUser_id());
        // With an empty number field the QQ and WeChat row shows and the next arrow is hidden;
        // PhoneLoginTest checks the reverse once a number is typed.
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_qqandwxlogin).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.iv_renext).getVisibility());
    }

    @Test
    public void userDealOpensAndBackCloses() {
        Activity login = Robolectric.buildActivity(LoginAct.class).setup().get();
        login.findViewById(R.id.tv_userdeal).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(UserDealAct.class.getName(), next.getComponent().getClassName());

        Activity deal = Robolectric.buildActivity(UserDealAct.class, next).setup().get();
        deal.findViewById(R.id.bt_userdealback).performClick();
        assertTrue(deal.isFinishing());
    }
}
