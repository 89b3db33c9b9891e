/*
 * Resolves a chat id to a user profile through a process-wide cache, asking the provider
 * registered on EaseUI only on a miss, and strips the id prefix to get the app's own user id.
 */
package com.hyphenate.easeui.utils;

import android.support.v4.util.ArrayMap;

import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.Map;

public class EaseUserUtils {
    private static final String EASE_ID_PREFIX = "user_";
    private static final Map<String, EaseUser> userMap = new ArrayMap<>();

    /**
     * 根据环信id获取用户信息，本地没有时通过userProvider获取并缓存
     * @param easeId 环信id
     */
    public static EaseUser getUserInfo(String easeId) {
        synchronized (userMap) {
            EaseUser user = userMap.get(easeId);
            if (user != null) return user;
        }
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        // The provider runs outside the lock, so two threads missing the same id may both call it
        // and the later put wins; null results are not cached, so an unknown id asks the provider
        // every time.
        EaseUser user = provider == null ? null : provider.getUser(easeId);
        if (user != null) {
            synchronized (userMap) {
                userMap.put(easeId, user);
            }
        }
        return user;
    }

    /** "user_123" -> "123". */
    public static String easeId2UserId(String easeId) {
        // null and ids without the prefix come back unchanged; "user_" alone gives an empty
        // string.
        return easeId != null && easeId.startsWith(EASE_ID_PREFIX) ? easeId.substring(EASE_ID_PREFIX.length()) : easeId;
    }
}
