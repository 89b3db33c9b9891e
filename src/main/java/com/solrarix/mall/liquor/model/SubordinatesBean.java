/*
 * Reply holder with status code, message and a list of referred members, each with memberId,
 * nickname, avatar, phone and join time.
 */
package com.solrarix.mall.liquor.model;

import java.util.List;

/**
 * Members the user referred.
 */
public class SubordinatesBean {
    public int code;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {
        public int memberId;
        public String nickname;
        public String headPortrait;
        public String mobilePhone;
        public String createTime;
    }
}
