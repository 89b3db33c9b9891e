package com.solrarix.mall.liquor.model;

/**
 * Member record of app/cellarmemberdb/info as the album screen reads it.
 */
public class UserInfoBean {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        /** Comma-joined picture URLs. */
        public String photoAlbum;
        public String headPortrait;
        public String nickname;
        public int gender;
        public String birthday;
        public String province;
        public String city;
        public String selfIntroduction;
    }
}
