/*
 * Checks the nearby card stack on the friend tab's first page and the discover list. It also
 * checks how the settings page's sex, distance and age filters narrow the cards. The helpers read
 * and swipe the card on top, which is the frame's last child, and swipeAll repeats that until the
 * frame is hidden. nearbyFilters sets the filters in SettingFragment, goes back, and reads the
 * cards that remain.
 */
package com.solrarix.mall.liquor.social;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.ui.friend.FriendInfoFragment;
import com.solrarix.mall.liquor.ui.friend.FriendListFragment;
import com.solrarix.mall.liquor.ui.person.SettingFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The nearby cards of the friend tab and the filters of the settings page they read. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /** The name on the card drawn on top of the stack, the one the user sees. */
    private static String topName(View page) {
        ViewGroup frame = page.findViewById(R.id.frame);
        // A FrameLayout draws later children over earlier ones, so the last child is the card on
        // top.
        return ((TextView) frame.getChildAt(frame.getChildCount() - 1).findViewById(R.id.tv_card_name)).getText().toString();
    }

    /** A finger on the card drawn on top swipes it to one side. */
    private static void swipe(View page, boolean right) {
        ViewGroup frame = page.findViewById(R.id.frame);
        // The drag starts at x 500 and ends at 1000 to throw the card right, or at 0 to throw it
        // left.
        Social.drag(frame.getChildAt(frame.getChildCount() - 1), 500, right ? 1000 : 0);
    }

    /** The names on the cards, top first, swiped away one by one: right follows, left skips. */
    private static List<String> swipeAll(View page, boolean right) {
        List<String> seen = new ArrayList<>();
        View frame = page.findViewById(R.id.frame);
        // The frame is hidden once no cards are left; the cap of 11 names stops the loop if it
        // never hides.
        while (frame.getVisibility() == View.VISIBLE) {
            seen.add(topName(page));
            swipe(page, right);
            if (seen.size() > 10) break;
        }
        return seen;
    }

    @Test
    public void swipeNearbyCards() throws Exception {
        Activity main = Social.main("13800000002");
        View page = Social.friendTab(main, 0);
        String first = topName(page);
        // 13800000002 is shown the three other seeded users, in an order the test does not fix.
        assertEquals(Arrays.asList("阿杰", "品酒师老王", "酒窖达人").contains(first), true);
        swipe(page, true);
        // 品酒师老王 is followed already (seed): the server's refusal is shown
        assertEquals(first.equals("品酒师老王") ? "已关注" : "关注成功", Social.toast());
        List<String> rest = swipeAll(page, false);
        // After one card goes right, two remain and both are swiped left; the last left swipe
        // shows 不喜欢.
        assertEquals(2, rest.size());
        assertEquals("不喜欢", Social.toast());
        // With the stack empty, the no-more-users view is shown.
        assertEquals(View.VISIBLE, page.findViewById(R.id.noHasFriend).getVisibility());
    }

    @Test
    public void discoverNearbyUsers() throws Exception {
        Activity main = Social.main("13800000001");
        Social.clickText(main.findViewById(R.id.mtv_main_discover), "发现");
        View page = main.findViewById(R.id.fl_main_tab_content);
        List<String> shown = Social.texts(page.findViewById(R.id.rv_discover_user));
        // The discover list shows 小李 and 阿杰 but not 品酒师老王.
        assertTrue(shown.toString(), shown.contains("小李") && shown.contains("阿杰") && !shown.contains("品酒师老王"));
        Social.clickText(page.findViewById(R.id.rv_discover_user), "阿杰");
        assertTrue(Social.top(main) instanceof FriendInfoFragment);
        main.onBackPressed();
        AppRun.settle();
        Social.click(page.findViewById(R.id.ll_my_friend));
        assertTrue(Social.top(main) instanceof FriendListFragment);
    }

    @Test
    public void nearbyFilters() throws Exception {
        Activity main = Social.main("13800000001");
        View setting = Social.start(main, new SettingFragment()).getView();
        Social.click(setting.findViewById(R.id.selectSex));
        Social.click(Social.dialog().findViewById(R.id.tv_sex_women));
        assertEquals("女", ((TextView) setting.findViewById(R.id.sexContent)).getText().toString());
        Social.click(setting.findViewById(R.id.distanceScope));
        ((NumberPicker) Social.dialog().findViewById(R.id.np_num_picker)).setValue(5);
        Social.click(Social.dialog().findViewById(R.id.tv_num_picker_confirm));
        assertEquals("全部", ((TextView) setting.findViewById(R.id.distance)).getText().toString());
        // Lays out the activity so the seek bar has a real width to aim the drag at.
        Social.layout(main);
        View bar = setting.findViewById(R.id.rangeSeekBar);
        float r = 10 * main.getResources().getDisplayMetrics().density, w = bar.getWidth();
        // r is 10 dp in pixels and the track runs from r to w − r over 42 years starting at 18.
        // The upper thumb is dragged from the right end to the spot for 33.5. For example, w = 440
        // px and r = 20 px give 20 + 15.5/42 × 400 ≈ 167.6 px, and the label then reads 18~33.
        Social.drag(bar, w - r, r + (33.5f - 18) / 42 * (w - 2 * r));
        assertEquals("18~33", ((TextView) setting.findViewById(R.id.ageScope)).getText().toString());
        main.onBackPressed();
        AppRun.settle();
        // women of 18 to 33 only: 小李 (31); 酒窖达人 is 36
        View page = Social.friendTab(main, 0);
        // Only 小李 is left after the filters, so swiping left through the stack yields her name
        // alone.
        assertEquals(Arrays.asList("小李"), swipeAll(page, false));
    }
}
