/*
 * Runs two chat paths with the chat client. The user with phone 13800000001 sends texts and a
 * location from a chat page, and the account with phone 13800000002 then reads its conversation
 * list. Chat pages are opened by posting a StartBrotherEvent on RxBus, and imAs switches the chat
 * client's account to play the other side. tearDown logs the client out and resets RxBus so that
 * no session or subscriber carries into the next test.
 */
package com.solrarix.mall.liquor.videochat;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.base.RxBus;
import com.solrarix.mall.liquor.model.event.StartBrotherEvent;
import com.solrarix.mall.liquor.ui.MainActivity;
import com.solrarix.mall.liquor.ui.chat.ChatHomeFragment;
import com.solrarix.mall.liquor.ui.chat.ChatMapFragment;
import com.solrarix.mall.liquor.ui.chat.ChatMsgFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Chat with a user (text and a picked location), then the other user's conversation list, reloaded as a message arrives. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @After
    public void tearDown() {
        EMClient.getInstance().logout(true);
        RxBus.getDefault().reset();
    }

    /** Opens the chat with a user as the conversation row and the friend profile do. */
    private static ChatHomeFragment chatWith(MainActivity main, String easeId) {
        Bundle args = new Bundle();
        args.putString("ease_id", easeId);
        RxBus.getDefault().post(new StartBrotherEvent(ChatHomeFragment.Companion.newInstance(args)));
        AppRun.settle();
        return Friends.top(main, ChatHomeFragment.class);
    }

    private static void send(View chat, String text) {
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText(text);
        Friends.click(chat, R.id.tv_chat_send);
    }

    /** Signs the chat client in as another user, as that user's own phone would be. */
    private static void imAs(String user) {
        EMClient.getInstance().logout(true);
        // The password comes from the user id, so "user_3" gives "password_3". A failed login
        // throws from onError.
        EMClient.getInstance().login(user, user.replace("user", "password"), new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
                throw new AssertionError(error);
            }
        });
    }

    @Test
    public void sendTextAndLocation() throws Exception {
        MainActivity main = Friends.start("13800000001");
        View chat = chatWith(main, "user_3").getView();
        // Whitespace-only input sends nothing, so the conversation with user_3 still holds no
        // message.
        send(chat, "   ");
        assertEquals(0, EMClient.getInstance().chatManager().getConversation("user_3").getAllMessages().size());
        send(chat, "你好");
        send(chat, "在吗");
        // The location button opens the map page. Its right title confirms the pick and returns to
        // the chat page that is read next.
        Friends.click(chat, R.id.tv_chat_location);
        View map = Friends.top(main, ChatMapFragment.class).getView();
        Friends.click(map, R.id.atb_right_title);

        List<String> shown = AppRun.texts(Friends.top(main, ChatHomeFragment.class).getView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("你好", "在吗")));
        // Index size-3 means the location entry has exactly two texts after it in the view's text
        // order.
        assertTrue(shown.toString(), shown.get(shown.size() - 3).startsWith("[位置] "));
        // The input is emptied after the last text send.
        assertEquals("", ((EditText) chat.findViewById(R.id.et_chat_input)).getText().toString());
    }

    @Test
    public void conversationListShowsUnreadAndDeletes() throws Exception {
        MainActivity main = Friends.start("13800000001");
        View chat = chatWith(main, "user_2").getView();
        send(chat, "第一条");
        send(chat, "第二条");
        // Backing out and posting "user_logout" ends the first user's session before the second
        // phone logs in.
        main.onBackPressed();
        AppRun.settle();
        RxBus.getDefault().post("user_logout");
        AppRun.settle();
        AppRun.login("13800000002", "123456");

        // Page 2 of the friend tab is the chat list. It is opened before the second logout so the
        // list already exists while the login changes.
        Friends.page(main, 2, ChatMsgFragment.class);
        RxBus.getDefault().post("user_logout");
        AppRun.settle();
        AppRun.login("13800000002", "123456"); // logged in again, nothing new arrives: the open list reloads
        View list = Friends.page(main, 2, ChatMsgFragment.class).getView();
        List<String> shown = AppRun.texts(list);
        assertTrue(shown.toString(), shown.contains("第二条"));
        // "2" is the unread count for the two texts sent from the first account.
        assertTrue(shown.toString(), shown.contains("2"));
        // Tapping the row opens that chat. After backing out, the unread badge is no longer shown.
        Friends.click(list, R.id.ll_swipe_main);
        assertTrue(AppRun.texts(Friends.top(main, ChatHomeFragment.class).getView()).contains("第一条"));
        main.onBackPressed();
        AppRun.settle();
        assertFalse(list.findViewById(R.id.tv_unread_count).isShown());

        // The delete is confirmed in the dialog, which leaves the list showing its empty text.
        Friends.click(list, R.id.tv_swipe_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.ios_alert_positive).performClick();
        AppRun.settle();
        assertTrue(AppRun.texts(list).contains("暂无聊天消息"));

        // user_3 sends a message to user_2 while the list stays open. The client then signs back
        // in as user_2, so the arriving message shows with an unread count of 1.
        imAs("user_3");
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("来自阿杰", "user_2"));
        imAs("user_2");
        AppRun.settle();
        shown = AppRun.texts(list);
        assertTrue(shown.toString(), shown.contains("来自阿杰") && shown.contains("1"));
    }
}
