/*
 * Drives the game screen with a saved user and a local server. The web view loads the game URL
 * built from the stored ids, and the side menu opens and refreshes the page. A chosen file reaches
 * the page, and shares from the menu or from the page's JavaScript bridge reach the recorded
 * WeChat requests. Every test starts from the state set up in openGame.
 */
package com.telvozo.jia.heartbeatgameline;

import static com.telvozo.jia.heartbeatgameline.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.telvozo.jia.heartbeatgameline.JSTools.AndroidToolForJs;
import com.telvozo.jia.heartbeatgameline.bean.UserInfo;
import com.telvozo.jia.heartbeatgameline.util.DBTools;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.InputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    private StandInServer server;
    private List<BaseReq> sent;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private WebView web;

    /**
     * The user is saved before MainActivity is built, since the game URL is made from the stored
     * ids. WeChat requests are recorded before the activity exists so that its requests are
     * caught. The URL is set asynchronously, so setup waits for it.
     */
    @Before
    public void openGame() throws Exception {
        server = StandInServer.start();
        UserInfo user = new UserInfo();
        user.setUser_id("u1");
        user.setGame_id("g1");
        user.setShare_id("s1");
        new DBTools(RuntimeEnvironment.getApplication()).saveUserInfo(user);
        sent = TestSupport.recordWeChat();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        web = main.findViewById(R.id.wv_gamewebview);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
    }

    /**
     * Sends a real down and up pair at (5,5) so the view's touch handling runs, which performClick
     * would bypass.
     */
    private void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void gameLoadsWithStoredUserAndMenuWorks() {
        // The stored g1, s1 and u1 must follow the server's game URL as game_id, share_id and uid,
        // in this order, then app=1. startsWith leaves room for later parameters.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.gameUrl + "?game_id=g1&share_id=s1&uid=u1&app=1"));
        // Reporting 100 percent progress and running the main looper's pending work should hide
        // the loading layout.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.ll_loadLayout).getVisibility());

        View menu = main.findViewById(R.id.ll_left);
        tap(main.findViewById(R.id.ll_touch));
        assertEquals(View.VISIBLE, menu.getVisibility());
        main.findViewById(R.id.bt_f).performClick();
        assertEquals("javascript:refreshGame()", shadowOf(web).getLastEvaluatedJavascript());
        // A second tap on the same area hides the menu again, leaving it INVISIBLE rather than
        // GONE.
        tap(main.findViewById(R.id.ll_touch));
        assertEquals(View.INVISIBLE, menu.getVisibility());
    }

    @Test
    public void chosenFileReachesThePage() {
        // A one-slot array lets the lambda store the value the page would receive.
        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        // Request code 10000 with RESULT_OK routes the picked URI back to the callback as a
        // one-element array.
        main.onActivityResult(10000, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures/1")));
        assertEquals("content://pictures/1", chosen[0][0].toString());
    }

    @Test
    public void menuShareSendsWebpageToMoments() {
        main.findViewById(R.id.bt_gshare).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Choosing the moments entry in the popup must send a webpage with a non-empty thumbnail
        // to the timeline scene.
        popup.getContentView().findViewById(R.id.ll_wxpyq).performClick();

        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(req.message.mediaObject instanceof WXWebpageObject);
        assertTrue(req.message.thumbData.length > 0);
    }

    @Test
    public void pageBridgeSharesAndHidesButton() throws Exception {
        AndroidToolForJs bridge = (AndroidToolForJs) shadowOf(web).getJavascriptInterface("gameApp");
        // Share type 0 sends a webpage to a chat session, and type 1 below sends to the timeline.
        // The second share passes the app's own share icon as a PNG data URI.
        bridge.shareGameToFriend("http://game/9", "Title", "Content", "g9", 0);
        InputStream icon = main.getResources().openRawResource(R.drawable.shareicon);
        String png = Base64.encodeToString(icon.readAllBytes(), Base64.NO_WRAP);
        bridge.shareAppToFriend("data:image/png;base64," + png, "Title", "Content", "g9", 1);
        // The bridge's work is finished by idling the main looper before the requests are read.
        shadowOf(Looper.getMainLooper()).idle();

        SendMessageToWX.Req game = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, game.scene);
        assertEquals("http://game/9", ((WXWebpageObject) game.message.mediaObject).webpageUrl);
        assertEquals("Content", game.message.description);
        SendMessageToWX.Req app = (SendMessageToWX.Req) sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, app.scene);
        assertTrue(((WXImageObject) app.message.mediaObject).imageData.length > 0);
        assertTrue(app.message.thumbData.length > 0);

        // setBtGone and setBtVisible toggle the touch area that opens the menu.
        bridge.setBtGone();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.ll_touch).getVisibility());
        bridge.setBtVisible();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_touch).getVisibility());
    }

    @Test
    public void pageIsToldOfShareOnResume() {
        AndroidToolForJs bridge = (AndroidToolForJs) shadowOf(web).getJavascriptInterface("gameApp");
        bridge.shareGameToFriend("http://game/9", "Title", "Content", "g9", 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing and resuming after a game share should tell the page which game was shared, then
        // reset WXTYPE to 0, the no-share value.
        controller.pause().resume();
        assertEquals("javascript:shareGameSuccess('g9')", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals(0, BaiYueApp.WXTYPE);
    }
}
