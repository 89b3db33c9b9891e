/*
 * Resolves a group id to its profile, preferring an in-memory map that addToGroupMap fills and
 * otherwise asking the group profile provider held by EaseUI.
 */
package com.hyphenate.easeui.utils;

import android.support.v4.util.ArrayMap;

import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseGroup;

import java.util.Map;

public class EaseGroupUtils {

    private static EaseUI.EaseGroupProfileProvider groupProvider;
    private static Map<String, EaseGroup> groupMap = new ArrayMap<>();

    /**
     * 根据群id获取群组信息，如果本地没有，则通过groupProvider获取
     * @param groupId 群id
     */
    public static EaseGroup getGroupInfo(String groupId) {
        // On a map miss the provider is fetched from EaseUI once and kept; its answer is returned
        // but not put into the map.
        if (groupMap.get(groupId) == null) {
            if (groupProvider == null)
                groupProvider = EaseUI.getInstance().getGroupProfileProvider();
            return groupProvider.getGroup(groupId);
        } else {
            return groupMap.get(groupId);
        }
    }

    public static void addToGroupMap(EaseGroup group) {
        groupMap.put(group.getGroupId(), group);
    }

}
