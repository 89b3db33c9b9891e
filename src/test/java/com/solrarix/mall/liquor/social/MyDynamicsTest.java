/*
 * Signs in as one user, opens 我的动态 from the mine tab and works on one seeded post. It likes the
 * post, opens its comments and returns. It then presses delete twice: the first time it cancels
 * the confirm box, the second time it accepts it. Rows are looked up again after each action
 * because the list may rebind them.
 */
package com.solrarix.mall.liquor.social;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.ui.friend.MyIssueFragment;
import com.solrarix.mall.liquor.ui.friend.UserCommentFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My dynamics (mine tab → 我的动态): like, comments, delete after the confirm box. */
@RunWith(RobolectricTestRunner.class)
public class MyDynamicsTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void myDynamics() throws Exception {
        Activity main = Social.main("13800000003");
        Social.click(main.findViewById(R.id.mtv_main_mine));
        Social.click(main.findViewById(R.id.fl_my_dynamic));
        assertTrue(Social.top(main) instanceof MyIssueFragment);
        View page = Social.top(main).getView();
        View row = Social.row(page.findViewById(R.id.rv_user_dynamic), "收藏了一瓶老酒");
        TextView like = row.findViewById(R.id.tv_dynamic_like);
        String before = like.getText().toString();
        Social.click(like);
        // Fetched again after the click because the list can rebind the row, and the old TextView
        // would show a stale count.
        like = Social.row(page.findViewById(R.id.rv_user_dynamic), "收藏了一瓶老酒").findViewById(R.id.tv_dynamic_like);
        assertEquals(String.valueOf(Integer.parseInt(before) + 1), like.getText().toString());
        Social.click(Social.row(page.findViewById(R.id.rv_user_dynamic), "收藏了一瓶老酒").findViewById(R.id.tv_dynamic_comment));
        assertTrue(Social.top(main) instanceof UserCommentFragment);
        main.onBackPressed();
        AppRun.settle();
        // the confirm box's cancel keeps it; confirm deletes it
        Social.click(Social.row(page.findViewById(R.id.rv_user_dynamic), "收藏了一瓶老酒").findViewById(R.id.tv_dynamic_delete));
        // Cancelling must leave the post in the list.
        Social.click(Social.dialog().findViewById(R.id.ios_alert_negative));
        assertTrue(Social.texts(page).contains("收藏了一瓶老酒"));
        Social.click(Social.row(page.findViewById(R.id.rv_user_dynamic), "收藏了一瓶老酒").findViewById(R.id.tv_dynamic_delete));
        Social.click(Social.dialog().findViewById(R.id.ios_alert_positive));
        assertEquals("删除成功", Social.toast());
        // The list's parent is the refresh layout; waiting until it stops refreshing means the
        // reload after the delete has finished before the post is checked as gone.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) page.findViewById(R.id.rv_user_dynamic).getParent();
        Social.until(() -> !refresh.isRefreshing());
        assertFalse(Social.texts(page).contains("收藏了一瓶老酒"));
    }
}
