/*
 * Signs in as one user and opens the follows screen, then the fans screen, from the mine tab. On
 * each screen it swipes a row's menu open to drop one person, then checks the toast and that the
 * row is gone. The open helper clicks a button and takes the started activity from AppRun.next.
 * swipeMenu steps the menu's animation by hand before pressing an item.
 */
package com.solrarix.mall.liquor.social;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.ui.person.FansActivity;
import com.solrarix.mall.liquor.ui.person.FoucusonActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The follows and fans lists the mine tab opens, with their swipe menus (取消关注, 移除). */
@RunWith(RobolectricTestRunner.class)
public class FollowsTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /**
     * Returns the activity the click starts, as AppRun.next reports it, so the caller can look up
     * views in it.
     */
    private static Activity open(Activity main, int button) throws Exception {
        Social.click(main.findViewById(button));
        return AppRun.next(main);
    }

    /** Swipes a row open and presses its menu item. */
    private static void swipeMenu(Activity screen, RecyclerView list, String name, String item) {
        SwipeMenuLayout row = (SwipeMenuLayout) Social.row(list, name);
        row.smoothOpenRightMenu();
        // The menu opens with an animated scroll; ten rounds of 100 ms on the main looper, each
        // followed by computeScroll, advance it about one second so the item is showing before it
        // is clicked.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            row.computeScroll();
        }
        Social.clickText(row, item);
    }

    @Test
    public void followsAndFans() throws Exception {
        Activity main = Social.main("13800000001");
        Social.click(main.findViewById(R.id.mtv_main_mine));
        Activity follows = open(main, R.id.iv_user_focuson);
        assertTrue(follows instanceof FoucusonActivity);
        RecyclerView list = follows.findViewById(R.id.rv_foucus_on_list);
        assertTrue(Social.texts(list).contains("小李"));
        swipeMenu(follows, list, "小李", "取消关注");
        assertEquals("操作成功", Social.toast());
        // Copied to a local that is never reassigned, because list is reassigned below and a
        // lambda can only capture effectively final variables.
        RecyclerView shownFollows = list;
        Social.until(() -> !Social.texts(shownFollows).contains("小李"));
        assertFalse(Social.texts(list).contains("小李"));

        follows.findViewById(R.id.bt_back).performClick();
        // The back button finishes the follows screen, so main is in front again for the fans
        // button.
        assertTrue(follows.isFinishing());
        Activity fans = open(main, R.id.iv_user_fans);
        assertTrue(fans instanceof FansActivity);
        list = fans.findViewById(R.id.fansSwipRecyclerView);
        List<String> shown = Social.texts(list);
        assertTrue(shown.toString(), shown.contains("阿杰") && shown.contains("小李"));
        swipeMenu(fans, list, "阿杰", "移除");
        assertEquals("操作成功", Social.toast());
        RecyclerView shownFans = list;
        Social.until(() -> !Social.texts(shownFans).contains("阿杰"));
        shown = Social.texts(list);
        // Removing one fan must leave the other fans listed.
        assertTrue(shown.toString(), !shown.contains("阿杰") && shown.contains("小李"));
    }
}
