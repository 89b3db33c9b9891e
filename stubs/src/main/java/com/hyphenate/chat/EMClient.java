// Stand-in for the Hyphenate chat SDK's EMClient: a sign-in and messaging cloud kept in memory for this JVM.
// Accounts come from createAccount and from the system property mall.im.accounts ("user:password,user:password");
// the current user switches on login. Events for a user who is not signed in wait until that user logs in.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
    private final Map<String, List<Runnable>> pending = new HashMap<>();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMContactManager contactManager = new EMContactManager(this);
    private final EMGroupManager groupManager = new EMGroupManager();
    private String currentUser;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public synchronized void createAccount(String username, String password) throws HyphenateException {
        if (username == null || username.isEmpty()) throw new HyphenateException(EMError.INVALID_USER_NAME, "Invalid user name");
        if (password == null || password.isEmpty()) throw new HyphenateException(EMError.INVALID_PASSWORD, "Invalid password");
        if (passwordOf(username) != null) throw new HyphenateException(EMError.USER_ALREADY_EXIST, "User already exist");
        accounts.put(username, password);
    }

    public void login(String username, String password, EMCallBack callback) {
        List<Runnable> waiting;
        synchronized (this) {
            String known = passwordOf(username);
            int code = currentUser != null ? EMError.USER_ALREADY_LOGIN : known == null ? EMError.USER_NOT_FOUND
                    : !known.equals(password) ? EMError.INVALID_PASSWORD : EMError.EM_NO_ERROR;
            if (code != EMError.EM_NO_ERROR) {
                callback.onError(code, code == EMError.USER_ALREADY_LOGIN ? "User is already login"
                        : code == EMError.USER_NOT_FOUND ? "User dose not exist" : "Invalid password");
                return;
            }
            currentUser = username;
            waiting = pending.remove(username);
        }
        callback.onSuccess();
        if (waiting != null) for (Runnable event : waiting) event.run();
    }

    public int logout(boolean unbindToken) {
        synchronized (this) {
            currentUser = null;
        }
        return EMError.EM_NO_ERROR;
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        logout(unbindToken);
        if (callback != null) callback.onSuccess();
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public boolean isLoggedInBefore() {
        return getCurrentUser() != null;
    }

    public boolean isConnected() {
        return getCurrentUser() != null;
    }

    synchronized boolean hasAccount(String username) {
        return username != null && passwordOf(username) != null;
    }

    /** The password of an account made by createAccount or listed in mall.im.accounts, read when asked. */
    private String passwordOf(String username) {
        if (accounts.containsKey(username)) return accounts.get(username);
        for (String pair : System.getProperty("mall.im.accounts", "").split(",")) {
            int i = pair.indexOf(':');
            if (i > 0 && pair.substring(0, i).trim().equals(username)) return pair.substring(i + 1).trim();
        }
        return null;
    }

    synchronized String requireUser() throws HyphenateException {
        if (currentUser == null) throw new HyphenateException(EMError.USER_NOT_LOGIN, "User is not logged in");
        return currentUser;
    }

    /** The conversation map of a user; writers lock it, as the app does when it reads it. */
    synchronized Map<String, EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> map = conversations.get(user);
        if (map == null) conversations.put(user, map = new LinkedHashMap<>());
        return map;
    }

    EMConversation conversation(String owner, String peer, boolean create) {
        Map<String, EMConversation> map = conversationsOf(owner);
        synchronized (map) {
            EMConversation c = map.get(peer);
            if (c == null && create) map.put(peer, c = new EMConversation(peer));
            return c;
        }
    }

    /** Runs the event now if the user is signed in here, else when the user next logs in. */
    void deliver(String user, Runnable event) {
        synchronized (this) {
            if (!user.equals(currentUser)) {
                List<Runnable> list = pending.get(user);
                if (list == null) pending.put(user, list = new ArrayList<>());
                list.add(event);
                return;
            }
        }
        event.run();
    }
}
