/*
 * Reply holder whose data lists records, each pairing a member's nickname and avatar with a
 * creation time and a numeric amount.
 */
package com.solrarix.mall.liquor.model;

import java.util.List;

/**
 * The user's promotion records.
 */
public class RecordDetailsBean {
    public int code;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {
        public String nickname;
        public String headPortrait;
        public String createTime;
        /**
         * A double, so fractional amounts keep their decimals.
         */
        public double amount;
    }
}
