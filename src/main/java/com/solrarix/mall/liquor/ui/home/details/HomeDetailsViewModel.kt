/*
 * Fetches five home-detail lists (group buys, bargains, flash sales, bookings and stores) through
 * RxCache and publishes each one to its own LiveData. Every fetch method builds three things and
 * hands them to RxCache.load: a string key from its query arguments, a Gson Type for the
 * HttpResult-wrapped payload, and the HttpFactory request. The HttpObserver callbacks write
 * non-null results to the matching lazily created LiveData and send null results to onHandleError.
 * Errors go to errorData from BaseViewModel, except for the booking list, which only logs them.
 */
package com.solrarix.mall.liquor.ui.home.details

import android.content.Context

import com.google.gson.reflect.TypeToken
import com.renvafen.utils.LogUtil
import com.solrarix.mall.liquor.base.BaseViewModel
import com.solrarix.mall.liquor.base.LiveData
import com.solrarix.mall.liquor.cache.RxCache
import com.solrarix.mall.liquor.http.HttpFactory
import com.solrarix.mall.liquor.http.HttpObserver
import com.solrarix.mall.liquor.model.BookingCommodityBean
import com.solrarix.mall.liquor.model.CrazyListBean
import com.solrarix.mall.liquor.model.GroupGoodsEntity
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.KillListBean
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.StoreListEntity

import java.lang.reflect.Type

class HomeDetailsViewModel(context: Context) : BaseViewModel(context){
    /***
     * 精品拼团
     */
    var wineGroupListData: LiveData<MultiPageEntity<GroupGoodsEntity>>? = null
        get() {
            // The getter creates the LiveData on first read and returns that same instance
            // afterwards, so the ?. writes in the callbacks below always find a target. Setting
            // the property to null from outside is undone by the next read.
            if (field == null) {
                field = LiveData()
            }
            return field
        }
    /***
     * 疯狂砍价
     */
    var crazyBargainListData: LiveData<MultiPageEntity<CrazyListBean>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }
    /***
     * 精品秒杀
     */
    var secondKillListData: LiveData<MultiPageEntity<KillListBean>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }
    /***
     * 精品预约
     */
    var bookingCommodityListData: LiveData<List<BookingCommodityBean>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }
    /***
     * 店铺列表
     */
    var homeStoreListData: LiveData<MultiPageEntity<StoreListEntity>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }
    /***
     * 精品拼团列表
     */
    fun getWineGroupList(keyword :String?, pageNO:Int) {
        // Example: keyword "wine" and pageNO 2 give "getGroupList?keyword=wine&pageNO=2". A null
        // keyword is formatted as the text null, so it shares a key with the keyword "null".
        val key = String.format("getGroupList?keyword=%1\$s&pageNO=%2\$s", keyword,pageNO)
        // The anonymous TypeToken subclass keeps the full generic type, HttpResult wrapping a
        // MultiPageEntity of GroupGoodsEntity, for RxCache.load. The observer below is typed on
        // the inner payload only.
        val type: Type = object : TypeToken<HttpResult<MultiPageEntity<GroupGoodsEntity>>>() {}.type
        RxCache.load(key, type, HttpFactory.create()?.getGroupList(keyword, pageNO))
            .subscribeWith(object : HttpObserver<MultiPageEntity<GroupGoodsEntity>>(pageNO == 1, key) {
                override fun onHandleSuccess(result: MultiPageEntity<GroupGoodsEntity>?, isCache: Boolean) {
                    if (result == null) {
                        // A null payload takes the same path as a request failure, with the fixed
                        // message "data is empty".
                        onHandleError("data is empty")
                    } else {
                        // isCache is copied onto the result so observers of wineGroupListData can
                        // tell a cached page from a fresh one.
                        result.isCache = isCache
                        wineGroupListData?.value = result
                    }
                }

                override fun onHandleError(errInfo: String?) {
                    LogUtil.e("获取精选商品>>>$errInfo")
                    // errorData is shared by the lists that publish to it, so a value arriving
                    // there carries no mark of which request failed.
                    errorData.value = errInfo
                }
            })
    }
    /***
     * 疯狂砍价列表
     */
    fun getCrazyBargainList(keyword :String?, pageNO:Int) {
        // The key pattern matches the group list but uses the prefix getCrazyList, so the two
        // lists never share a key for equal arguments.
        val key = String.format("getCrazyList?keyword=%1\$s&pageNO=%2\$s", keyword,pageNO)
        val type: Type = object : TypeToken<HttpResult<MultiPageEntity<CrazyListBean>>>() {}.type
        RxCache.load(key, type, HttpFactory.create()?.getCrazyList(keyword, pageNO))
            .subscribeWith(object : HttpObserver<MultiPageEntity<CrazyListBean>>(pageNO == 1, key) {
                override fun onHandleSuccess(result: MultiPageEntity<CrazyListBean>?, isCache: Boolean) {
                    if (result == null) {
                        onHandleError("data is empty")
                    } else {
                        result.isCache = isCache
                        crazyBargainListData?.value = result
                    }
                }

                override fun onHandleError(errInfo: String?) {
                    LogUtil.e("获取精选商品>>>$errInfo")
                    errorData.value = errInfo
                }
            })
    }
    /***
     * 精品秒杀列表
     */
    fun getSecondKillList(keyword :String?, pageNO:Int) {
        val key = String.format("getKillList?keyword=%1\$s&pageNO=%2\$s", keyword,pageNO)
        val type: Type = object : TypeToken<HttpResult<MultiPageEntity<KillListBean>>>() {}.type
        RxCache.load(key, type, HttpFactory.create()?.getKillList(keyword, pageNO))
            .subscribeWith(object : HttpObserver<MultiPageEntity<KillListBean>>(pageNO == 1, key) {
                override fun onHandleSuccess(result: MultiPageEntity<KillListBean>?, isCache: Boolean) {
                    if (result == null) {
                        onHandleError("data is empty")
                    } else {
                        result.isCache = isCache
                        secondKillListData?.value = result
                    }
                }

                override fun onHandleError(errInfo: String?) {
                    LogUtil.e("获取精选商品>>>$errInfo")
                    errorData.value = errInfo
                }
            })
    }
    /**
     * 精选预约列表
     */
    fun getBookingCommodityList(keyword :String?, pageNO:Int) {
        val key = String.format("getGoodsList?keyword=%1\$s&pageNO=%2\$s", keyword,pageNO)
        // The payload here is a plain List rather than a MultiPageEntity, so no isCache flag is
        // set on it.
        val type: Type = object : TypeToken<HttpResult<List<BookingCommodityBean>>>() {}.type
        RxCache.load(key, type, HttpFactory.create()?.getBookingList(keyword, pageNO))
            .subscribeWith(object : HttpObserver<List<BookingCommodityBean>>(pageNO == 1, key) {
                override fun onHandleSuccess(result: List<BookingCommodityBean>?, isCache: Boolean) {
                    if (result == null) {
                        onHandleError("data is empty")
                    } else {
                        // The isCache argument is not used for this list.
                        bookingCommodityListData?.value = result
                    }
                }

                override fun onHandleError(errInfo: String?) {
                    // This handler only logs, so bookingCommodityListData keeps its previous value
                    // and errorData is left unchanged.
                    LogUtil.e("获取精选商品>>>$errInfo")
                }
            })
    }
    /***
     * 店铺列表
     */
    fun getHomeStoreList(pageNO :Int,longitude:Double,latitude:Double,storeType:Int,homeCategory :Int) {
        // The key holds page, store type, position and category, as in HomeViewModel.getStoreList.
        val key = String.format("getStoreList?pageNO=%1\$s&storeType=%2\$s&longitude=%3\$s&latitude=%4\$s&homeCategory=%5\$s", pageNO, storeType, longitude, latitude, homeCategory)
        // Example: pageNO 1, storeType 2, longitude 116.4, latitude 39.9 and homeCategory 3 give
        // "getStoreList?pageNO=1&storeType=2&longitude=116.4&latitude=39.9&homeCategory=3". Any
        // change in position therefore yields a new key.
        val type: Type = object : TypeToken<HttpResult<MultiPageEntity<StoreListEntity>>>() {}.type
        RxCache.load(key, type, HttpFactory.create()?.getStoreList(pageNO,longitude,latitude,storeType,homeCategory))
            .subscribeWith(object : HttpObserver<MultiPageEntity<StoreListEntity>>(pageNO == 1, key) {
                override fun onHandleSuccess(result: MultiPageEntity<StoreListEntity>?, isCache: Boolean) {
                    if (result == null) {
                        onHandleError("data is empty")
                    } else {
                        result.isCache = isCache
                        homeStoreListData?.value = result
                    }
                }

                override fun onHandleError(errInfo: String?) {
                    // Store list failures are published to errorData so the view can react.
                    errorData.value = errInfo
                }
            }).run { addSubscribe(this) }
    }
}
