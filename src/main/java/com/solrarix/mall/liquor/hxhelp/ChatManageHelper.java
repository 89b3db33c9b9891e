/*
 * Wires the app into the Hyphenate chat SDK and EaseUI: init sets up EaseUI, resolves user
 * profiles by fetching them from the backend and group profiles by reusing the id as name, records
 * contact events as invite rows through UserDataUtil, and on new messages updates the notifier and
 * posts a refresh event on RxBus. isFriend refreshes the saved contact list from the server when
 * logged in, then checks the saved list. MallApplication.onCreate calls init.
 */
package com.solrarix.mall.liquor.hxhelp;

import android.content.Context;

import com.hyphenate.EMContactListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseGroup;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseSPUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.renvafen.utils.LogUtil;
import com.solrarix.mall.liquor.UserDataUtil;
import com.solrarix.mall.liquor.base.RxBus;
import com.solrarix.mall.liquor.http.HttpFactory;
import com.solrarix.mall.liquor.model.HttpResult;
import com.solrarix.mall.liquor.model.InviteMessageEntity;
import com.solrarix.mall.liquor.model.UserInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat helper: initialises EaseUI and its profile providers, keeps the contact cache, writes friend
 * invitations to the invite table and tells the message list about new messages.
 */
public class ChatManageHelper {
    private static final ChatManageHelper INSTANCE = new ChatManageHelper();

    public static ChatManageHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        EaseUI.getInstance().init(context);
        // The provider runs loadUser, which blocks on a network call, so the thread asking for a
        // profile waits for the reply.
        EaseUI.getInstance().setUserProfileProvider(this::loadUser);
        // No group lookup: the EaseGroup gets the group id as both id and name.
        EaseUI.getInstance().setGroupProfileProvider(groupId -> new EaseGroup(groupId, groupId));
        EMClient.getInstance().contactManager().setContactListener(new EMContactListener() {
            @Override
            public void onContactInvited(String username, String reason) {
                // Each contact callback writes one invite row, differing only in its status
                // constant and whether a reason is kept.
                saveInvite(username, reason, InviteMessageEntity.InviteMessageStatus.BE_APPLY);
            }

            @Override
            public void onFriendRequestAccepted(String username) {
                saveInvite(username, null, InviteMessageEntity.InviteMessageStatus.BE_AGREED);
            }

            @Override
            public void onContactAdded(String username) {
                saveInvite(username, null, InviteMessageEntity.InviteMessageStatus.AGREED);
            }

            @Override
            public void onFriendRequestDeclined(String username) {
                saveInvite(username, null, InviteMessageEntity.InviteMessageStatus.BE_REFUSED);
            }
        });
        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                EaseUI.getInstance().getNotifier().onNewMessages(messages.size());
                // Reaches only subscribers of toObservable(String.class) that are subscribed now;
                // nothing is replayed.
                RxBus.getDefault().post("refresh_message_list");
            }
        });
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    /** Asks the contact list (kept in the contact cache), or the cache when the list can't be read. */
    public boolean isFriend(String easeId) {
        // When not logged in the refresh is skipped and the answer comes from whatever contacts
        // were last saved.
        if (isLoggedIn()) refreshContacts();
        List<String> contacts = EaseSPUtils.getInstance().getContacts();
        return contacts != null && contacts.contains(easeId);
    }

    private void refreshContacts() {
        try {
            // A synchronous server call; on failure the error is logged and the previously saved
            // list stays in use.
            EaseSPUtils.getInstance().saveContacts(new ArrayList<>(EMClient.getInstance().contactManager().getAllContactsFromServer()));
        } catch (Exception e) {
            LogUtil.e("load contacts failed>>>" + e);
        }
    }

    private void saveInvite(String easeId, String reason, int status) {
        EaseUser user = EaseUserUtils.getUserInfo(easeId);
        // A null user from getUserInfo leaves name and avatar null; the row also carries the ease
        // id, the derived user id, the current time, reason and status.
        UserDataUtil.INSTANCE.updateInviteMessage(new InviteMessageEntity(easeId, EaseUserUtils.easeId2UserId(easeId),
                System.currentTimeMillis(), reason, status, user == null ? null : user.getUserName(),
                user == null ? null : user.getHeadImage(), null, false));
    }

    /** The member profile behind an ease id ("user_<memberId>"), read from the backend. */
    private EaseUser loadUser(String easeId) {
        try {
            // blockingFirst waits on the calling thread; an error, a failed result or missing data
            // yields null.
            HttpResult<UserInfoEntity> result = HttpFactory.Companion.create()
                    .getUserByUserId(EaseUserUtils.easeId2UserId(easeId)).blockingFirst();
            UserInfoEntity info = result.getData();
            if (result.isSuccess() && info != null) return new EaseUser(easeId, info.getUserName(), info.getHeadImage());
        } catch (Exception e) {
            LogUtil.e("load user failed>>>" + e);
        }
        return null;
    }
}
