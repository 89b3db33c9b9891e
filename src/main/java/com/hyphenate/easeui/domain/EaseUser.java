package com.hyphenate.easeui.domain;

/**
 * A chat user's profile: the app's member name and avatar for an ease id.
 */
public class EaseUser {
    private final String easeId;
    private final String userName;
    private final String headImage;

    public EaseUser(String easeId, String userName, String headImage) {
        this.easeId = easeId;
        this.userName = userName;
        this.headImage = headImage;
    }

    public String getEaseId() {
        return easeId;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadImage() {
        return headImage;
    }
}
