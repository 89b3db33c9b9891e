/*
 * Describes one group activity entry: a time window, participant counts, a price and an embedded
 * commodity record, all parsed from JSON by Gson. The same Gson pass fills the embedded record,
 * and both classes have factories that parse from raw text or from a string under a key.
 */
package com.solrarix.mall.liquor.model;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupListBean {


    public int commodityId;
    public String createTime;
    public int groupActivityId;
    public String groupEndTime;
    public String groupStartTime;
    /**
     * groupTotalNumber, hasGroupNumber and stayGroupNumber are each read from the JSON on their
     * own; none of them is computed from the others.
     */
    public int groupTotalNumber;
    /**
     * 拼团价
     */
    public double groupPrice;
    public int hasGroupNumber;
    public String shareUrl;
    public int state;
    public String stateStr;
    /**
     * 剩余拼团人数
     */
    public int stayGroupNumber;
    public int storeId;
    public String storeName;
    public boolean system;
    /**
     * timeRemaining is a long, so values above the int limit of 2147483647 still parse. The start
     * and end times stay strings.
     */
    public long timeRemaining;
    /**
     * Null when the JSON has no cellarCommodityDbEntity object. This nested type is distinct from
     * the same-named classes in CrazyListBean and KillBean.
     */
    public CellarCommodityDbEntityBean cellarCommodityDbEntity;

    public static GroupListBean objectFromData(String str) {

        return new Gson().fromJson(str, GroupListBean.class);
    }

    public static GroupListBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), GroupListBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    public static class CellarCommodityDbEntityBean {
        public int categoryId;
        public String categoryPath;
        public int commodityId;
        public String commodityName;
        public String commodityRotationChart;
        public String creationTime;
        public int evaluationNumbers;
        public int evaluationStarNumbers;
        public String graphicDetails;
        public String graphicDetailsStr;
        public int haveCategoryActivity;
        public String haveCategoryActivityStr;
        public int haveCollection;
        public int haveHandpick;
        public String haveHandpickStr;
        public int highPraise;
        public int integral;
        public int integralPrice;
        /**
         * inventory and the prices below are ints, so a fractional value such as 59.9 makes Gson
         * throw here, whereas the outer groupPrice is a double and accepts it.
         */
        public int inventory;
        public int isGlobalLib;
        public String label;
        public int monthSales;
        public int originalPrice;
        public String picture;
        public int presentPrice;
        public String productSpecifications;
        public String shareUrl;
        public int sort;
        public int state;
        public String stateStr;
        public int storeId;
        public String storeName;
        public boolean system;
        public int totalSales;
        public List<Integer> categoryPathList;
        public List<String> commodityRotationChartList;
        public List<String> labelList;

        public static CellarCommodityDbEntityBean objectFromData(String str) {

            return new Gson().fromJson(str, CellarCommodityDbEntityBean.class);
        }

        /**
         * A failure to parse the outer text or to find key is printed and yields null. A Gson
         * error on the found string is not caught.
         */
        public static CellarCommodityDbEntityBean objectFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);
                return new Gson().fromJson(jsonObject.getString(key), CellarCommodityDbEntityBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

    }
}
