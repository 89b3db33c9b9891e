/*
 * Drives the friend-circle screens against a server started once for the class, signs in by phone
 * number through Social.main, and checks what the lists and toasts show. The tests like and unlike
 * a feed post, open the active users list, set a birthday and then read the feed, publish a
 * dynamic with an empty and then a filled text, and comment on a post. The comment test holds
 * AppRun.backend()'s monitor around some sends and reopenings so that the page's cached load and
 * the later reply arrive in a set order. It then checks that no comment is listed twice.
 */
package com.solrarix.mall.liquor.social;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.ui.friend.IssueDynamicFragment;
import com.solrarix.mall.liquor.ui.friend.UserActiveFragment;
import com.solrarix.mall.liquor.ui.friend.UserCommentFragment;
import com.solrarix.mall.liquor.ui.person.UserInfoFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The friend circle (关注 tab): the feed and its likes, posting a dynamic, commenting on one. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
    /**
     * Runs once before any test in the class, so every test here shares one server and sees what
     * earlier tests changed on it; the checks look for seeded posts rather than exact lists.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /**
     * Returns the text of the view with the given id inside a list row; the cast fails if that id
     * is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void circleFeedAndLikes() throws Exception {
        Activity main = Social.main("13800000002");
        View tab = Social.friendTab(main, 3);
        View list = tab.findViewById(R.id.rv_friend_circle);
        List<String> shown = Social.texts(list);
        // 小李 follows 品酒师老王 (seed): his post and her own are in the feed
        assertTrue(shown.toString(), shown.contains("新到的五粮液，开一瓶尝尝"));
        assertTrue(shown.toString(), shown.contains("周末小聚，一瓶干红刚刚好"));
        assertTrue(shown.toString(), shown.contains("品酒师老王"));
        View row = Social.row(list, "新到的五粮液");
        // The like count is read from the button's own text, so it must be a plain integer; for a
        // shown 4 the next check expects "5".
        int likes = Integer.parseInt(text(row, R.id.tv_bot_thumb));
        Social.click(row.findViewById(R.id.tv_bot_thumb));
        // The row is looked up again after the click because the list may have rebound its rows,
        // leaving the earlier view stale.
        row = Social.row(list, "新到的五粮液");
        assertEquals(String.valueOf(likes + 1), text(row, R.id.tv_bot_thumb));
        // A liked post shows its button selected as well as the raised count.
        assertTrue(row.findViewById(R.id.tv_bot_thumb).isSelected());
        // A second click takes the like back, returning the count to the value read first.
        Social.click(row.findViewById(R.id.tv_bot_thumb));
        assertEquals(String.valueOf(likes), text(Social.row(list, "新到的五粮液"), R.id.tv_bot_thumb));
        // the active users' strip opens the whole list
        Social.click(tab.findViewById(R.id.ll_user_more));
        assertTrue(Social.top(main) instanceof UserActiveFragment);
        List<String> active = Social.texts(Social.top(main).getView());
        assertTrue(active.toString(), active.contains("品酒师老王") && active.contains("酒窖达人"));
    }

    @Test
    public void feedShowsPostOfPlainDateBirthday() throws Exception {
        Activity main = Social.main("13800000002");
        // 小李 sets her birthday on 我的 → 个人资料 → 生日: the date alone, as the picker saves it
        Social.click(main.findViewById(R.id.mtv_main_mine));
        Social.click(main.findViewById(R.id.ll_user_info));
        Social.until(() -> Social.top(main) instanceof UserInfoFragment);
        Social.click(Social.top(main).getView().findViewById(R.id.ll_user_birthday));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March and the saved birthday reads
        // 1995-03-12.
        picker.updateDate(1995, 2, 12);
        Social.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // The save goes to the server; the field is only checked once the success toast has
        // appeared.
        Social.until(() -> "修改成功".equals(Social.toast()));
        assertEquals("1995-03-12", ((TextView) Social.top(main).getView().findViewById(R.id.tv_user_birthday)).getText().toString());
        main.onBackPressed();
        AppRun.settle();
        // her post is in the feed
        View tab = Social.friendTab(main, 3);
        // The feed must still load her own post after the birthday was saved as a bare date with
        // no time.
        Social.until(() -> Social.texts(tab.findViewById(R.id.rv_friend_circle)).contains("周末小聚，一瓶干红刚刚好"));
        List<String> feed = Social.texts(tab.findViewById(R.id.rv_friend_circle));
        assertTrue(feed.toString(), feed.contains("周末小聚，一瓶干红刚刚好") && feed.contains("新到的五粮液，开一瓶尝尝"));
    }

    @Test
    public void postDynamic() throws Exception {
        Activity main = Social.main("13800000003");
        View tab = Social.friendTab(main, 3);
        Social.click(tab.findViewById(R.id.iv_issue_dynamic));
        assertTrue(Social.top(main) instanceof IssueDynamicFragment);
        View issue = Social.top(main).getView();
        // Publishing with the text box empty is refused with a toast and keeps the page open.
        Social.click(issue.findViewById(R.id.atb_right_title));
        assertEquals("请输入动态内容", Social.toast());
        ((EditText) issue.findViewById(R.id.et_dynamic_content)).setText("今晚试了一款雪莉桶威士忌");
        Social.click(issue.findViewById(R.id.atb_right_title));
        assertEquals("发布成功", Social.toast());
        // A successful post closes the issue page.
        assertFalse(Social.top(main) instanceof IssueDynamicFragment);
        // The list sits in a SwipeRefreshLayout; pulling it reloads the feed so the new post can
        // appear.
        Social.pull((SwipeRefreshLayout) tab.findViewById(R.id.rv_friend_circle).getParent());
        Social.until(() -> Social.texts(tab.findViewById(R.id.rv_friend_circle)).contains("今晚试了一款雪莉桶威士忌"));
        List<String> feed = Social.texts(tab.findViewById(R.id.rv_friend_circle));
        assertTrue(feed + " " + Social.toast(), feed.contains("今晚试了一款雪莉桶威士忌"));
    }

    @Test
    public void commentOnDynamic() throws Exception {
        Activity main = Social.main("13800000002");
        View tab = Social.friendTab(main, 3);
        View row = Social.row(tab.findViewById(R.id.rv_friend_circle), "周末小聚");
        Social.click(row.findViewById(R.id.tv_bot_comment));
        assertTrue(Social.top(main) instanceof UserCommentFragment);
        View page = Social.top(main).getView();
        assertTrue(Social.texts(page).contains("下次叫上我"));
        EditText input = page.findViewById(R.id.et_issue_comment);
        // Sending with the box still empty must add nothing: the seeded comment stays listed
        // exactly once.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppRun.settle();
        assertEquals(1, Social.texts(page.findViewById(R.id.rv_user_comment)).stream().filter(t -> t.equals("下次叫上我")).count());
        input.setText("算我一个");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Social.until(() -> Social.texts(page.findViewById(R.id.rv_user_comment)).contains("算我一个"));
        List<String> comments = Social.texts(page.findViewById(R.id.rv_user_comment));
        assertTrue(comments + " " + Social.toast(), comments.contains("算我一个") && comments.contains("下次叫上我"));
        assertEquals("", input.getText().toString());
        // a second comment, answered; its reload's cached page comes first while the network is slow: each comment once
        input.setText("再来一瓶");
        // The send and settle run while this thread holds AppRun.backend()'s monitor, so any
        // backend work synchronized on the same object waits until the block ends.
        synchronized (AppRun.backend()) {
            input.onEditorAction(EditorInfo.IME_ACTION_SEND);
            AppRun.settle();
        }
        // Waits while the main looper stays idle, at most 2000 tries of 5 ms (about 10 s), until
        // the reply to the post has been queued on it.
        for (int i = 0; i < 2000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(5); // the post's answer, queued
        // With the lock held again, the queued reply is run and the page is read before the
        // backend can answer the reload.
        synchronized (AppRun.backend()) {
            AppRun.settle();
            Social.texts(page);
            AppRun.settle();
        }
        Social.until(() -> Social.texts(page.findViewById(R.id.rv_user_comment)).contains("再来一瓶"));
        List<String> all = Social.texts(page.findViewById(R.id.rv_user_comment));
        // Each of the three comments must appear exactly once, even though the page was drawn from
        // cache and then reloaded.
        for (String c : new String[]{"下次叫上我", "算我一个", "再来一瓶"}) assertEquals(all.toString(), 1, Collections.frequency(all, c));
        // the page opened again while the network is slow: its cached page comes first; each comment once
        main.onBackPressed();
        AppRun.settle();
        View again;
        // The comment page is reopened while the lock is held, so its cached page is drawn before
        // the server answers.
        synchronized (AppRun.backend()) {
            Social.click(Social.row(tab.findViewById(R.id.rv_friend_circle), "周末小聚").findViewById(R.id.tv_bot_comment));
            again = Social.top(main).getView();
            Social.texts(again);
            AppRun.settle();
        }
        // 没有更多了 marks the end of the loaded list, so counting waits until the whole list is in.
        Social.until(() -> Social.texts(again).contains("没有更多了"));
        AppRun.settle();
        all = Social.texts(again.findViewById(R.id.rv_user_comment));
        assertEquals(all.toString(), 1, Collections.frequency(all, "再来一瓶"));
    }
}
