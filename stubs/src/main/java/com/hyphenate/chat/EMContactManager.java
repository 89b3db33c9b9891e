// Stand-in for the Hyphenate chat SDK's contact manager: contacts and friend invitations kept by the stand-in cloud;
// contact listeners hear of invitations, acceptances, refusals and deletions when their user is signed in.
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMContactManager {
    private interface Event {
        void fire(EMContactListener listener);
    }

    private final EMClient client;
    private final List<EMContactListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Set<String>> contacts = new HashMap<>();
    private final Map<String, Map<String, String>> invitations = new HashMap<>();

    EMContactManager(EMClient client) {
        this.client = client;
    }

    public void setContactListener(EMContactListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeContactListener(EMContactListener listener) {
        listeners.remove(listener);
    }

    public List<String> getAllContactsFromServer() throws HyphenateException {
        String me = client.requireUser();
        synchronized (this) {
            return new ArrayList<>(contactsOf(me));
        }
    }

    public void addContact(String username, String reason) throws HyphenateException {
        final String me = other(username);
        synchronized (this) {
            if (contactsOf(me).contains(username)) return;
            Map<String, String> inbox = invitations.get(username);
            if (inbox == null) invitations.put(username, inbox = new LinkedHashMap<>());
            inbox.put(me, reason);
        }
        tell(username, (l) -> l.onContactInvited(me, reason));
    }

    public void acceptInvitation(String username) throws HyphenateException {
        final String me = other(username);
        synchronized (this) {
            Map<String, String> inbox = invitations.get(me);
            if (inbox == null || !inbox.containsKey(username)) {
                throw new HyphenateException(EMError.GENERAL_ERROR, "No invitation from " + username);
            }
            inbox.remove(username);
            contactsOf(me).add(username);
            contactsOf(username).add(me);
        }
        tell(username, (l) -> l.onFriendRequestAccepted(me));
        tell(username, (l) -> l.onContactAdded(me));
        tell(me, (l) -> l.onContactAdded(username));
    }

    public void declineInvitation(String username) throws HyphenateException {
        final String me = other(username);
        synchronized (this) {
            Map<String, String> inbox = invitations.get(me);
            if (inbox == null || inbox.remove(username) == null) {
                throw new HyphenateException(EMError.GENERAL_ERROR, "No invitation from " + username);
            }
        }
        tell(username, (l) -> l.onFriendRequestDeclined(me));
    }

    public void deleteContact(String username) throws HyphenateException {
        deleteContact(username, false);
    }

    public void deleteContact(String username, boolean keepConversation) throws HyphenateException {
        final String me = other(username);
        synchronized (this) {
            contactsOf(me).remove(username);
            contactsOf(username).remove(me);
        }
        if (!keepConversation) client.chatManager().deleteConversation(username, true);
        tell(username, (l) -> l.onContactDeleted(me));
        tell(me, (l) -> l.onContactDeleted(username));
    }

    /** Checks that the signed-in user names another existing user, and returns the signed-in user. */
    private String other(String username) throws HyphenateException {
        String me = client.requireUser();
        if (username == null || username.equals(me)) throw new HyphenateException(EMError.INVALID_USER_NAME, "Invalid user name");
        if (!client.hasAccount(username)) throw new HyphenateException(EMError.USER_NOT_FOUND, "User dose not exist");
        return me;
    }

    private Set<String> contactsOf(String user) {
        Set<String> set = contacts.get(user);
        if (set == null) contacts.put(user, set = new LinkedHashSet<>());
        return set;
    }

    /**
     * Listeners run inline on the calling thread when the user is signed in, whereas Hyphenate
     * calls contact listeners from its own threads after a server push.
     */
    private void tell(String user, final Event event) {
        client.deliver(user, new Runnable() {
            @Override
            public void run() {
                for (EMContactListener l : listeners) event.fire(l);
            }
        });
    }
}
