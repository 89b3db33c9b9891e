/*
 * Process-wide holder reached through getInstance(): init keeps the application context and builds
 * a notifier from it, and the app registers the user and group profile providers, the user one
 * read by EaseUserUtils.getUserInfo. Each getter returns null until the matching init or setter
 * has run.
 */
package com.hyphenate.easeui.controller;

import android.content.Context;

import com.hyphenate.easeui.domain.EaseGroup;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;

/**
 * Chat UI kit entry: the context, the notifier and the profile providers the app sets.
 */
public class EaseUI {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final EaseUI INSTANCE = new EaseUI();
    private Context context;
    private EaseNotifier notifier;
    private EaseUserProfileProvider userProvider;
    private EaseGroupProfileProvider groupProvider;

    public interface EaseUserProfileProvider {
        EaseUser getUser(String easeId);
    }

    public interface EaseGroupProfileProvider {
        EaseGroup getGroup(String groupId);
    }

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        // Each init call builds a new notifier, so a second init drops the earlier notifier and
        // its unread count.
        notifier = new EaseNotifier(this.context);
    }

    public Context getContext() {
        return context;
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
        this.userProvider = userProvider;
    }

    public EaseGroupProfileProvider getGroupProfileProvider() {
        return groupProvider;
    }

    public void setGroupProfileProvider(EaseGroupProfileProvider groupProvider) {
        this.groupProvider = groupProvider;
    }
}
