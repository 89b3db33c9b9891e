/*
 * Holds a paged response of timed activity entries, three levels deep. KillBean wraps a DataBean
 * page whose ListBean entries each hold a list of CellarKillActivityDbEntitiesBean records, and
 * each of those records embeds a commodity. One Gson call on the top-level text fills the whole
 * tree, mapping JSON keys to fields by name. Every nested class repeats the pair of objectFromData
 * factories so that any level can be parsed alone, and the keyed form returns null when org.json
 * cannot read the key.
 */
package com.solrarix.mall.liquor.model;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KillBean {

    public int code;
    /**
     * Null when the response has no data key. code and msg then hold whatever the JSON gave, or 0
     * and null.
     */
    public DataBean data;
    public String msg;

    /**
     * Creates a new Gson for each call. Null input gives null, and malformed JSON throws an
     * unchecked exception instead of returning null.
     */
    public static KillBean objectFromData(String str) {

        return new Gson().fromJson(str, KillBean.class);
    }

    public static KillBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), KillBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static class DataBean {
        /**
         * The paging numbers pass through unchanged; nothing here computes totalPage from
         * totalCount and pageSize.
         */
        public int currPage;
        public int pageSize;
        public int totalCount;
        public int totalPage;
        /**
         * Null when the page has no list key; an empty array gives an empty list.
         */
        public List<ListBean> list;

        public static DataBean objectFromData(String str) {

            return new Gson().fromJson(str, DataBean.class);
        }

        public static DataBean objectFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);
                return new Gson().fromJson(jsonObject.getString(key), DataBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        public static class ListBean {
            /**
             * Each entry holds a list of records with the same fields as itself. The records embed
             * a commodity in place of a further list, and their timeRemaining is an int.
             */
            public List<CellarKillActivityDbEntitiesBean> cellarKillActivityDbEntities;
            public int commodityId;
            public String createTime;
            public int killActivityId;
            public String killEndTime;
            /**
             * killPrice just below is an int, so a fractional price such as 19.9 makes Gson throw.
             * The kill start and end times stay strings and are never parsed here.
             */
            public int killNumber;
            /**
             * 秒杀价格
             */
            public int killPrice;
            public String killStartTime;
            public String shareUrl;
            public int state;
            public String stateStr;
            public int storeId;
            public String storeName;
            public boolean system;
            /**
             * 倒计时
             */
            public long timeRemaining;

            public static ListBean objectFromData(String str) {

                return new Gson().fromJson(str, ListBean.class);
            }

            public static ListBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    return new Gson().fromJson(jsonObject.getString(key), ListBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }

            /**
             * The long timeRemaining in ListBean and the int one here differ in range, so a value
             * such as 3000000000 parses in the outer entry but makes Gson throw in this record.
             */
            public static class CellarKillActivityDbEntitiesBean {
                /**
                 * Null when a record has no cellarCommodityDbEntity object.
                 */
                public CellarCommodityDbEntityBean cellarCommodityDbEntity;
                public int commodityId;
                public String createTime;
                public int killActivityId;
                public String killEndTime;
                public int killNumber;
                public int killPrice;
                public String killStartTime;
                public String shareUrl;
                public int state;
                public String stateStr;
                public int storeId;
                public String storeName;
                public boolean system;
                public int timeRemaining;

                public static CellarKillActivityDbEntitiesBean objectFromData(String str) {

                    return new Gson().fromJson(str, CellarKillActivityDbEntitiesBean.class);
                }

                public static CellarKillActivityDbEntitiesBean objectFromData(String str, String key) {

                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        return new Gson().fromJson(jsonObject.getString(key), CellarKillActivityDbEntitiesBean.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                /**
                 * Unlike the same-named classes in CrazyListBean and GroupListBean, this one also
                 * has presellTime and shareCommission. The other two types drop those JSON keys
                 * because Gson skips keys that have no field.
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
                    public String presellTime;
                    public int integral;
                    public int integralPrice;
                    public int inventory;
                    public int isGlobalLib;
                    public String label;
                    public int monthSales;
                    /**
                     * The prices and inventory are ints, so they take whole numbers only. A
                     * missing key leaves 0, which cannot be told apart from a real zero.
                     */
                    public int originalPrice;
                    public String picture;
                    public int presentPrice;
                    public String productSpecifications;
                    public String shareCommission;
                    public String shareUrl;
                    public int sort;
                    public int state;
                    public String stateStr;
                    public int storeId;
                    public String storeName;
                    public boolean system;
                    public int totalSales;
                    /**
                     * Gson builds the three lists from JSON arrays; each stays null when its key
                     * is absent or null.
                     */
                    public List<Integer> categoryPathList;
                    public List<String> commodityRotationChartList;
                    public List<String> labelList;

                    public static CellarCommodityDbEntityBean objectFromData(String str) {

                        return new Gson().fromJson(str, CellarCommodityDbEntityBean.class);
                    }

                    /**
                     * org.json failures print a stack trace and return null; Gson syntax errors on
                     * the extracted string still propagate.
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
        }
    }
}
