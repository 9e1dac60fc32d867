/*
 * Checks that DBTools saves, reads and clears the user while keeping BaiYueApp.userInfo in step.
 * It also pins the StringUtil behaviour the login screens rest on.
 */
package com.telvozo.jia.heartbeatgameline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvozo.jia.heartbeatgameline.bean.UserInfo;
import com.telvozo.jia.heartbeatgameline.util.DBTools;
import com.telvozo.jia.heartbeatgameline.util.StringUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoredUserTest {

    @Test
    public void userIsSavedReadAndCleared() {
        DBTools tool = new DBTools(RuntimeEnvironment.getApplication());
        UserInfo user = new UserInfo();
        user.setUser_id("7");
        user.setGame_id("g7");
        user.setShare_id("s7");
        tool.saveUserInfo(user);

        UserInfo read = tool.getUserInfo();
        assertEquals("7", read.getUser_id());
        assertEquals("g7", read.getGame_id());
        assertEquals("s7", read.getShare_id());
        // Saving also replaces the app-wide user, not only the stored copy.
        assertEquals("g7", BaiYueApp.userInfo.getGame_id());

        tool.delectUserInfo();
        // After clearing, reads give empty strings, and the app-wide user is emptied too.
        assertEquals("", tool.getUserInfo().getUser_id());
        assertEquals("", BaiYueApp.userInfo.getShare_id());
    }

    @Test
    public void stringRulesTheLoginsRestOn() {
        assertTrue(StringUtil.isEmpty(null));
        // isEmpty counts whitespace-only text as empty by default, and passing false turns that
        // off.
        assertTrue(StringUtil.isEmpty("  "));
        assertFalse(StringUtil.isEmpty("  ", false));
        assertFalse(StringUtil.isEmpty(new StringBuilder()));
        assertTrue(StringUtil.equalStr(null, null));
        assertFalse(StringUtil.equalStr("男", null));
        assertTrue(StringUtil.equalStr("男", "男"));
        // Unlike String.split, a trailing empty piece is kept: a::b:: gives a, b and one empty
        // string.
        assertEquals(Arrays.asList("a", "b", ""), StringUtil.split("a::b::", "::"));
    }
}
