/*
 * Covers friend requests across the app's server and the Hyphenate chat service: viewing a profile
 * and sending a request, accepting a request sent by another chat account, and opening and then
 * deleting a friend. asChatUser acts as the other phone. It logs the chat client out, logs in as
 * user_<id>, runs the given action and logs out again, so it must run before Social.main signs in
 * the account under test. friendList reaches the friends list through the chat tab's row and
 * returns its view.
 */
package com.solrarix.mall.liquor.social;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.ui.friend.FriendInfoFragment;
import com.solrarix.mall.liquor.ui.friend.FriendListFragment;
import com.solrarix.mall.liquor.ui.friend.NewFriendFragment;
import com.solrarix.mall.liquor.ui.friend.UserActiveFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user's profile and the friend request, the friends list, accepting a request. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /** Another chat user's own action on the chat service (a second phone): signs in, acts, signs out. */
    private static void asChatUser(int id, ChatAction action) throws Exception {
        // Logging out first frees the one shared chat client so it can sign in as another account.
        EMClient.getInstance().logout(true);
        EMClient.getInstance().login("user_" + id, "password_" + id, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
                // A failed login raises an AssertionError carrying the chat service's message.
                throw new AssertionError(error);
            }
        });
        action.run();
        // Signs the other account out again so the app under test can sign in its own.
        EMClient.getInstance().logout(true);
    }

    private interface ChatAction {
        void run() throws Exception;
    }

    /** The friends list as the chat tab's 我的好友 row opens it. */
    private static View friendList(Activity main) {
        // Index 2 of the friend tab is the chat page; the feed tests use index 3.
        View chat = Social.friendTab(main, 2);
        Social.click(chat.findViewById(R.id.ll_my_friend));
        assertTrue(Social.top(main) instanceof FriendListFragment);
        return Social.top(main).getView();
    }

    @Test
    public void viewProfileAndAskFriend() throws Exception {
        Activity main = Social.main("13800000001");
        View tab = Social.friendTab(main, 3);
        Social.click(tab.findViewById(R.id.ll_user_more));
        assertTrue(Social.top(main) instanceof UserActiveFragment);
        // Opens 小李's profile from the active users list.
        Social.clickText(Social.top(main).getView(), "小李");
        assertTrue(Social.top(main) instanceof FriendInfoFragment);
        View info = Social.top(main).getView();
        List<String> shown = Social.texts(info);
        assertEquals(shown.toString(), "小李", ((TextView) info.findViewById(R.id.tv_user_name)).getText().toString());
        // The profile lists that user's own posts as well.
        assertTrue(shown.toString(), shown.contains("周末小聚，一瓶干红刚刚好"));
        TextView action = info.findViewById(R.id.tv_fiend_action);
        // For someone who is not yet a friend, the action button offers 加好友.
        assertEquals("加好友", action.getText().toString());
        Social.click(action);
        assertEquals("已发送好友请求，等待对方同意", Social.toast());
        // pulled to refresh and left before the spinner's 3 s are up
        Social.pull((SwipeRefreshLayout) info.findViewById(R.id.pr_layout));
        main.onBackPressed();
        AppRun.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(Social.top(main) instanceof UserActiveFragment);
    }

    @Test
    public void acceptFriendRequest() throws Exception {
        // User 1 sends user_3 a request before this account signs in, so it is waiting as a
        // pending invite.
        asChatUser(1, () -> EMClient.getInstance().contactManager().addContact("user_3", "加个好友吧!"));
        Activity main = Social.main("13800000003");
        View list = friendList(main);
        // The pending request makes the dot on the friends list page visible.
        assertEquals(View.VISIBLE, list.findViewById(R.id.dl_message_dot).getVisibility());
        Social.click(list.findViewById(R.id.atb_right_title));
        assertTrue(Social.top(main) instanceof NewFriendFragment);
        View page = Social.top(main).getView();
        View row = Social.row(page.findViewById(R.id.rv_invite_msg), "品酒师老王");
        Social.click(row.findViewById(R.id.tv_invite_action));
        // Accepting asks for confirmation in a dialog first.
        Social.click(Social.dialog().findViewById(R.id.ios_alert_positive));
        assertEquals("添加成功", Social.toast());
        assertEquals("已添加", ((TextView) Social.row(page.findViewById(R.id.rv_invite_msg), "品酒师老王").findViewById(R.id.tv_invite_action)).getText().toString());
        main.onBackPressed();
        AppRun.settle();
        // Back on the friends list, a pull refresh reloads it so the new friend shows.
        Social.pull((android.support.v4.widget.SwipeRefreshLayout) list.findViewById(R.id.pr_layout));
        Social.until(() -> Social.texts(list).contains("品酒师老王"));
        assertTrue(Social.texts(list).contains("品酒师老王"));
    }

    @Test
    public void friendsListAndDelete() throws Exception {
        // User 3 invites user_2 and user_2 accepts, so the account for 13800000002 starts with 阿杰
        // as its only friend.
        asChatUser(3, () -> EMClient.getInstance().contactManager().addContact("user_2", null));
        asChatUser(2, () -> EMClient.getInstance().contactManager().acceptInvitation("user_3"));
        Activity main = Social.main("13800000002");
        View list = friendList(main);
        View row = Social.row(list.findViewById(R.id.rv_friend_list), "阿杰");
        Social.click(row.findViewById(R.id.ll_swipe_main));
        assertTrue(Social.top(main) instanceof FriendInfoFragment);
        // For a friend, the action button reads 发消息 instead of 加好友.
        assertEquals("发消息", ((TextView) Social.top(main).getView().findViewById(R.id.tv_fiend_action)).getText().toString());
        main.onBackPressed();
        AppRun.settle();
        Social.click(Social.row(list.findViewById(R.id.rv_friend_list), "阿杰").findViewById(R.id.tv_swipe_delete));
        // Deleting the only friend leaves the empty-list text.
        Social.until(() -> Social.texts(list).contains("暂无好友哦"));
        List<String> after = Social.texts(list);
        assertTrue(after.toString(), after.contains("暂无好友哦"));
    }
}
