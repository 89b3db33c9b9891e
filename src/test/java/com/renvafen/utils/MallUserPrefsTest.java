/*
 * Checks MallUserSPUtil's defaults on a fresh Robolectric install, then that login state, token
 * and search history survive being read back through a new getUtil() call.
 */
package com.renvafen.utils;

import com.solrarix.mall.liquor.MallUserSPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's login and search-history preferences, kept through BaseSPUtil and GsonUtil. */
@RunWith(RobolectricTestRunner.class)
public class MallUserPrefsTest {

    @Test
    public void loginStateAndSearchHistoryPersist() {
        MallUserSPUtil sp = MallUserSPUtil.Companion.getUtil();
        // These defaults hold only because Robolectric starts each test with empty preferences.
        assertTrue(sp.isFirstRun());
        assertFalse(sp.isUserLogin());
        assertEquals("", sp.getUserToken());
        assertEquals("temp", sp.getUserId());

        sp.setUserLogin(true);
        sp.setUserToken("token-1");
        sp.setUserId("77");
        // Reads through a new getUtil() call, so the values must come from storage and not from
        // fields of the first object.
        MallUserSPUtil again = MallUserSPUtil.Companion.getUtil();
        assertTrue(again.isUserLogin());
        assertEquals("token-1", again.getUserToken());
        again.clearUserToken();
        assertEquals("", MallUserSPUtil.Companion.getUtil().getUserToken());

        // Nine saves against a limit of eight, newest first: "wine 9" lands at index 0, "wine 2"
        // at index 7, and "wine 1" is dropped.
        for (int i = 1; i <= 9; i++) sp.saveSearchHistory("wine " + i);
        List<String> history = MallUserSPUtil.Companion.getUtil().getSearchHistory();
        assertEquals(8, history.size());
        assertEquals("wine 9", history.get(0));
        assertEquals("wine 2", history.get(7));
    }
}
