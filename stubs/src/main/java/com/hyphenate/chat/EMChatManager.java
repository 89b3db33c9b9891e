// Stand-in for the Hyphenate chat SDK's chat manager: conversations of the signed-in user, kept in memory; a sent
// message lands in both users' conversations and reaches the receiver's message listeners when the receiver is signed in.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public Map<String, EMConversation> getAllConversations() {
        String user = client.getCurrentUser();
        return user == null ? new LinkedHashMap<String, EMConversation>() : client.conversationsOf(user);
    }

    /** Conversations live in memory, so there is nothing to load. */
    public void loadAllConversations() {
    }

    public EMConversation getConversation(String id) {
        return getConversation(id, EMConversation.EMConversationType.Chat, false);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        String user = client.getCurrentUser();
        return user == null || id == null ? null : client.conversation(user, id, createIfNotExists);
    }

    /**
     * deleteMessages is ignored in this stub: the conversation and its messages drop from the
     * in-memory map either way.
     */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        Map<String, EMConversation> map = getAllConversations();
        synchronized (map) {
            return map.remove(id) != null;
        }
    }

    public int getUnreadMessageCount() {
        int count = 0;
        Map<String, EMConversation> map = getAllConversations();
        synchronized (map) {
            for (EMConversation c : map.values()) count += c.getUnreadMsgCount();
        }
        return count;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Works synchronously: the message is stored and its callback runs before this returns, unlike
     * Hyphenate, which sends in the background and reports through the callback later.
     */
    public void sendMessage(EMMessage message) {
        String from = client.getCurrentUser();
        if (from == null) {
            message.fail(EMError.USER_NOT_LOGIN, "User is not logged in");
            return;
        }
        message.from = from;
        message.status = EMMessage.Status.INPROGRESS;
        client.conversation(from, message.getTo(), true).add(message);
        if (!client.hasAccount(message.getTo())) {
            message.fail(EMError.USER_NOT_FOUND, "User dose not exist");
            return;
        }
        final EMMessage received = message.receivedCopy();
        client.conversation(message.getTo(), from, true).add(received);
        message.status = EMMessage.Status.SUCCESS;
        client.deliver(message.getTo(), new Runnable() {
            @Override
            public void run() {
                for (EMMessageListener l : listeners) l.onMessageReceived(Collections.singletonList(received));
            }
        });
        if (message.callback != null) message.callback.onSuccess();
    }
}
