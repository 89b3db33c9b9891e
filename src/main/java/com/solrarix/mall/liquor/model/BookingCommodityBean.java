/*
 * Holds one commodity record that Gson parses from JSON text, either directly or from a string
 * stored under a key. Each JSON key fills the field of the same name, and keys with no matching
 * field are skipped.
 */
package com.solrarix.mall.liquor.model;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingCommodityBean {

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
    public String presellTime;
    public int integral;
    public int integralPrice;
    public int inventory;
    public int isGlobalLib;
    public String label;
    public int monthSales;
    /**
     * The prices are ints, so a decimal such as 99.5 in originalPrice, presentPrice or
     * integralPrice makes Gson throw, while a whole number such as 99 parses.
     */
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
    /**
     * The list fields become lists built from the JSON arrays. An absent or null key leaves them
     * null, just as absent int fields stay 0.
     */
    public List<Integer> categoryPathList;
    public List<String> commodityRotationChartList;
    public List<String> labelList;
    public String shareCommission;

    public static BookingCommodityBean objectFromData(String str) {

        return new Gson().fromJson(str, BookingCommodityBean.class);
    }

    /**
     * A missing key or input that is not a JSON object is caught here and yields null after the
     * stack trace is printed.
     */
    public static BookingCommodityBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), BookingCommodityBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
