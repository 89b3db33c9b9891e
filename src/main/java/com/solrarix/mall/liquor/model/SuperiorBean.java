package com.solrarix.mall.liquor.model;

/**
 * The member who referred the user; data is null when there is none.
 */
public class SuperiorBean {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String mobilePhone;
    }
}
