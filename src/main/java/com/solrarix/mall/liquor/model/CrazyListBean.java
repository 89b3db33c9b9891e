/*
 * Describes one list entry with price and participation numbers, store data and an embedded
 * commodity record, all parsed from JSON by Gson. The same Gson pass fills the embedded record
 * from the cellarCommodityDbEntity object, and the nested class also has its own factories for
 * parsing that part alone.
 */
package com.solrarix.mall.liquor.model;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CrazyListBean {


    public int bargainingActivityId;
    /**
     * bargainingInitialPrice and bargainingLowestPrice are ints, so decimal prices in the JSON
     * make Gson throw. The class computes nothing between the two.
     */
    public int bargainingInitialPrice;
    public int bargainingLowestPrice;
    public int bargainingParticipation;
    public int commodityId;
    public String createTime;
    public String shareUrl;
    public int state;
    public String stateStr;
    public int storeId;
    public String storeName;
    public boolean system;
    /**
     * Null when the entry has no cellarCommodityDbEntity object in the JSON.
     */
    public CellarCommodityDbEntityBean cellarCommodityDbEntity;

    public static CrazyListBean objectFromData(String str) {

        return new Gson().fromJson(str, CrazyListBean.class);
    }

    public static CrazyListBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), CrazyListBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * A separate type from the same-named nested classes in GroupListBean and KillBean, so values
     * cannot be passed between them without copying field by field.
     */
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
         * Used on text that wraps a commodity under key. A JSONException from parsing or from the
         * lookup is printed and turned into null.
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
