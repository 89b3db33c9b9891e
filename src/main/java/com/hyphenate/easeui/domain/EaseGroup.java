/*
 * Immutable pair of a group id and a group name, the value an EaseGroupProfileProvider returns for
 * an id.
 */
package com.hyphenate.easeui.domain;

/**
 * A chat group's id and name.
 */
public class EaseGroup {
    private final String groupId;
    private final String groupName;

    public EaseGroup(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
