package com.telvozo.jia.heartbeatgameline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared by the tests: waiting for the app's worker threads, and recording what goes to WeChat. */
final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until {@code done} holds, while the app's worker threads go on. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A login's end: the screen opens the game and finishes. */
    static void assertOpensGameAndFinishes(Activity screen) throws InterruptedException {
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** Puts a recorder of sendReq in place of the WeChat app; the rest goes to the served API. */
    static List<BaseReq> recordWeChat() {
        final IWXAPI served = BaiYueApp.api;
        final List<BaseReq> sent = new ArrayList<>();
        BaiYueApp.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        return sent.add((BaseReq) args[0]);
                    }
                    return method.invoke(served, args);
                });
        return sent;
    }
}
