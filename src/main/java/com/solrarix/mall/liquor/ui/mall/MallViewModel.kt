/*
 * Holds the request logic behind the mall screens. Each public method sends one backend request
 * through HttpFactory and publishes the outcome on a matching lazily created LiveData field; most
 * failures go to the inherited errorData. Paged lists and classification loads build a query-like
 * key from their arguments and pass it, with a Gson TypeToken and the network observable, to
 * RxCache.load. They then subscribe an HttpObserver that gets the same key. Detail loads and
 * one-off actions call HttpFactory directly, apply RxSchedulers.io_main() and subscribe an
 * HttpObserver without a key. Every subscription is registered through addSubscribe from
 * BaseViewModel.
 */
package com.solrarix.mall.liquor.ui.mall

import android.content.Context

import com.google.gson.reflect.TypeToken
import com.renvafen.utils.LogUtil
import com.solrarix.mall.liquor.base.BaseViewModel
import com.solrarix.mall.liquor.base.LiveData
import com.solrarix.mall.liquor.base.RxSchedulers
import com.solrarix.mall.liquor.cache.RxCache
import com.solrarix.mall.liquor.http.HttpFactory
import com.solrarix.mall.liquor.http.HttpObserver
import com.solrarix.mall.liquor.model.BargainGoodsEntity
import com.solrarix.mall.liquor.model.BargainInfoEntity
import com.solrarix.mall.liquor.model.BargainRecordEntity
import com.solrarix.mall.liquor.model.CouponListEntity
import com.solrarix.mall.liquor.model.GoodsClassifyEntity
import com.solrarix.mall.liquor.model.GoodsCommentEntity
import com.solrarix.mall.liquor.model.GoodsListEntity
import com.solrarix.mall.liquor.model.GroupGoodsEntity
import com.solrarix.mall.liquor.model.HotSearchEntity
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.MallHistoryEntity
import com.solrarix.mall.liquor.model.MallSearchEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.SecKillGoodsEntity
import com.solrarix.mall.liquor.model.ShoppingCarEntity
import com.solrarix.mall.liquor.model.ShoppingCarModel
import com.solrarix.mall.liquor.model.StoreListEntity

import io.reactivex.functions.Consumer

import java.io.File
import java.util.ArrayList

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The context goes straight to BaseViewModel. Every field below uses the same getter pattern, so a
 * screen can observe a field before any request has filled it.
 */
class MallViewModel(context: Context) : BaseViewModel(context) {

    /**
     * 获取商家列表
     */
    var storeListData: LiveData<MultiPageEntity<StoreListEntity>>? = null
        get() {
            // The backing field is created on first read, so a read never returns null. The setter
            // is still public, though. Assigning null makes the next read build a new LiveData,
            // and observers attached to the old instance stop receiving values.
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 获取商家详情
     */
    var storeDetailData: LiveData<StoreListEntity>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 获取商品列表
     */
    var goodsListData: LiveData<MultiPageEntity<GoodsListEntity>>? = null
        get() {
            // Shared by getGoodsList, getCoinGoodsList and getLikeGoodsList. Whichever of them
            // succeeds last sets the value, and the value itself does not record which call
            // produced it.
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 获取大分类
     */
    var goodsBigClassifyData: LiveData<List<GoodsClassifyEntity>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 获取商品小分类
     */
    var goodsSmallClassifyData: LiveData<List<GoodsClassifyEntity>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 获取商品详情
     */
    var goodsDetailData: LiveData<GoodsListEntity>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 获取商品评论
     */
    var goodsCommentData: LiveData<MultiPageEntity<GoodsCommentEntity>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 添加购物车
     */
    var addShoppingCarData: LiveData<Any>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 获取购物车列表数据
     */
    var shoppingCarListData: LiveData<ShoppingCarModel>? = null
        get() {
            // Filled only by getShoppingCarList, which wraps the raw list and the cache flag in a
            // ShoppingCarModel instead of posting the list itself.
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 获取商家优惠券数据
     */
    var storeCouponData: LiveData<MultiPageEntity<CouponListEntity>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 领取商家优惠券
     */
    var receiveStoreCouponData: LiveData<Any>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 热门搜索
     */
    var hotSearchData: LiveData<ArrayList<HotSearchEntity>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 搜索结果
     */
    var searchResultData: LiveData<MultiPageEntity<MallSearchEntity>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 添加和取消收藏
     */
    var addAndCancelCollectData: LiveData<Any>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 获取商城搜索历史记录
     */
    var mallHistoryData: LiveData<MultiPageEntity<MallHistoryEntity>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 获取拼团商品列表
     */
    var groupGoodsListData: LiveData<MultiPageEntity<GroupGoodsEntity>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 获取拼团详情
     */
    var groupGoodsData: LiveData<GroupGoodsEntity>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 秒杀商品详情
     */
    var secKillLGoodsData: LiveData<SecKillGoodsEntity>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 砍价商品列表
     */
    var bargainGoodsListData: LiveData<MultiPageEntity<BargainGoodsEntity>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 砍价商品详情
     */
    var bargainGoodsData: LiveData<BargainGoodsEntity>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 砍价首页信息
     */
    var bargainInfoData: LiveData<BargainInfoEntity>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 砍价助力记录
     */
    var bargainRecordData: LiveData<MultiPageEntity<BargainRecordEntity>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 砍价助力成功
     */
    var bargainSuccessData: LiveData<BargainRecordEntity>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 购物车数量
     */
    var shoppingCarCountData: LiveData<Int>? = null
        get() {
            // Filled by getShoppingCarCount. That method substitutes 0 for a null count, so this
            // field never receives null from it.
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 上传图片
     */
    var uploadPhotoData: LiveData<String>? = null
        get() {
            // Receives the string that the upload endpoint returns for a file sent by uploadPhoto.
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 获取商家列表
     */
    fun getStoreList(pageNO: Int, longitude: Double, latitude: Double, storeType: Int, homeCategory: Int) {
        // The key carries pageNO, storeType, homeCategory, longitude and latitude. Each
        // combination of these is cached under its own entry.
        val key = String.format("getStoreList?pageNO=%1\$s&storeType=%2\$s&homeCategory=%3\$s&longitude=%4\$s&latitude=%5\$s"
                , pageNO, storeType, homeCategory, longitude, latitude)
        // The anonymous TypeToken subclass keeps the full parameterized type
        // MultiPageEntity<StoreListEntity>. A class literal cannot carry that, because generic
        // arguments are erased at runtime. The resulting Type is handed to RxCache.load.
        val storeListType = object : TypeToken<MultiPageEntity<StoreListEntity>>() {}.type
        // If HttpFactory.create() returns null, the safe call makes this observable null, and it
        // is passed on to RxCache.load unchanged.
        val storeListObservable = HttpFactory.create()?.getStoreList(pageNO, longitude, latitude, storeType, homeCategory)
        val observable = RxCache.load<MultiPageEntity<StoreListEntity>>(key, storeListType, storeListObservable)
        // The first constructor argument is true only when pageNO is 1. The second argument is the
        // same key used for the cache lookup, so the observer and RxCache refer to the same entry.
        addSubscribe(observable.subscribeWith(object : HttpObserver<MultiPageEntity<StoreListEntity>>(pageNO == 1, key) {
            override fun onHandleSuccess(data: MultiPageEntity<StoreListEntity>?, isCache: Boolean) {
                // A null payload is not published. It is sent to onHandleError, so the screen sees
                // an error on errorData instead of an empty value.
                if (data == null) {
                    onHandleError("data is empty")
                } else {
                    // The cache flag is written onto the entity before publishing, so observers
                    // can tell cached data from fresh data. Each page replaces the LiveData value;
                    // merging pages is left to the observer.
                    data.isCache = isCache
                    storeListData?.value = data
                }
            }

            // Failures are written to the shared errorData. Any screen observing it cannot tell
            // this request's errors from those of other methods.
            override fun onHandleError(errInfo: String) {
                errorData.value = errInfo
            }
        }))
    }

    /**
     * 获取商家详情
     */
    fun getStoreDetail(storeId: Int) {
        // Uncached path: there is no key and no TypeToken, and threading comes from io_main(). If
        // create() returns null, the whole safe-call chain is null and addSubscribe receives null.
        addSubscribe(HttpFactory.create()?.getStoreDetail(storeId)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<StoreListEntity>() {
                    override fun onHandleSuccess(data: StoreListEntity?, isCache: Boolean) {
                        // Unlike the paged loads, a null detail is published as is, so observers
                        // must handle a null value.
                        storeDetailData?.value = data
                    }

                    override fun onHandleError(errInfo: String) {
                        errorData.value = errInfo
                    }
                }))
    }

    /**
     * 获取商品列表
     */
    fun getGoodsList(storeId: Int?, pageNO: Int, keyword: String?, hasChoice: String?, sort: String?) {
        // String.format writes a null argument as the text "null". For example, getGoodsList(null,
        // 2, "abc", null, "asc") gives
        // "getGoodsList?storeId=null&pageNO=2&keyword=abc&hasChoice=null&sort=asc". All-null
        // filters therefore share one cache entry per page.
        val key = String.format("getGoodsList?storeId=%1\$s&pageNO=%2\$s&keyword=%3\$s&hasChoice=%4\$s&sort=%5\$s"
                , storeId, pageNO, keyword, hasChoice, sort)
        val goodsListType = object : TypeToken<MultiPageEntity<GoodsListEntity>>() {}.type
        val goodsListObservable = HttpFactory.create()?.getGoodsList(storeId, pageNO, keyword, hasChoice, sort)
        val observable = RxCache.load<MultiPageEntity<GoodsListEntity>>(key, goodsListType, goodsListObservable)
        // Same page-one flag as the other paged loads: true for pageNO 1 and false for later
        // pages.
        addSubscribe(observable.subscribeWith(object : HttpObserver<MultiPageEntity<GoodsListEntity>>(pageNO == 1, key) {
            override fun onHandleSuccess(data: MultiPageEntity<GoodsListEntity>?, isCache: Boolean) {
                if (data == null) {
                    onHandleError("data is empty")
                } else {
                    data.isCache = isCache
                    goodsListData?.value = data
                }
            }

            override fun onHandleError(errInfo: String) {
                errorData.value = errInfo
            }
        }))
    }

    /**
     * The key depends only on storeId, so every load for one store shares a single cache entry; a
     * null storeId maps to "storeId=null".
     */
    fun getGoodsBigClassify(storeId: Int?) {
        val key = String.format("getGoodsBigClassify?storeId=%1\$s", storeId)
        val goodsClassifyType = object : TypeToken<List<GoodsClassifyEntity>>() {}.type
        val goodsClassifyObservable = HttpFactory.create()?.getGoodsBigClassify(storeId)
        // The observer flag is always true here, because the classification list is not paged.
        addSubscribe(RxCache.load<List<GoodsClassifyEntity>>(key, goodsClassifyType, goodsClassifyObservable)
                .subscribeWith(object : HttpObserver<List<GoodsClassifyEntity>>(true, key) {
                    // There is no null check, so a null list reaches goodsBigClassifyData
                    // unchanged. The isCache argument is ignored because a plain List has no flag
                    // to set.
                    override fun onHandleSuccess(data: List<GoodsClassifyEntity>?, isCache: Boolean) {
                        goodsBigClassifyData?.value = data
                    }

                    override fun onHandleError(errInfo: String) {
                        errorData.value = errInfo
                    }
                }))
    }

    /**
     * The key combines storeId, categoryId and sort. Changing only the sort order therefore reads
     * and stores a separate cache entry.
     */
    fun getGoodsSmallClassify(storeId: Int?, categoryId: Int?, sort: String?) {
        val key = String.format("getGoodsSmallClassify?storeId=%1\$s&categoryId=%2\$s&sort=%3\$s"
                , storeId, categoryId, sort)
        val goodsClassifyType = object : TypeToken<List<GoodsClassifyEntity>>() {}.type
        val goodsClassifyObservable = HttpFactory.create()?.getGoodsSmallClassify(storeId, categoryId, sort)
        addSubscribe(RxCache.load<List<GoodsClassifyEntity>>(key, goodsClassifyType, goodsClassifyObservable)
                .subscribeWith(object : HttpObserver<List<GoodsClassifyEntity>>(true, key) {
                    // As with the big classification, a null list is published without going
                    // through onHandleError.
                    override fun onHandleSuccess(data: List<GoodsClassifyEntity>?, isCache: Boolean) {
                        goodsSmallClassifyData?.value = data
                    }

                    override fun onHandleError(errInfo: String) {
                        errorData.value = errInfo
                    }
                }))
    }

    /**
     * 获取商品详情
     */
    fun getGoodsDetail(storeId: Int, goodsId: Int) {
        // Takes non-null Ints, unlike the nullable ids of the cached loads. The detail is fetched
        // fresh on every call.
        addSubscribe(HttpFactory.create()?.getGoodsDetail(storeId, goodsId)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<GoodsListEntity>() {
                    override fun onHandleSuccess(data: GoodsListEntity?, isCache: Boolean) {
                        goodsDetailData?.value = data
                    }

                    override fun onHandleError(errInfo: String) {
                        errorData.value = errInfo
                    }
                }))
    }

    /**
     * 获取商品评论
     */
    fun getGoodsComment(storeId: Int?, goodsId: Int?, pageNO: Int) {
        // For example, storeId 5, goodsId 9 and pageNO 1 give the key
        // "getGoodsComment?storeId=5&goodsId=9&pageNO=1". Each page of each goods item is cached
        // separately.
        val key = String.format("getGoodsComment?storeId=%1\$s&goodsId=%2\$s&pageNO=%3\$s", storeId, goodsId, pageNO)
        val goodsCommentType = object : TypeToken<MultiPageEntity<GoodsCommentEntity>>() {}.type
        val goodsCommentObservable = HttpFactory.create()?.getGoodsComment(storeId, goodsId, pageNO)
        val observable = RxCache.load<MultiPageEntity<GoodsCommentEntity>>(key, goodsCommentType, goodsCommentObservable)
        addSubscribe(observable.subscribeWith(object : HttpObserver<MultiPageEntity<GoodsCommentEntity>>(pageNO == 1, key) {
            override fun onHandleSuccess(data: MultiPageEntity<GoodsCommentEntity>?, isCache: Boolean) {
                if (data == null) {
                    onHandleError("data is empty")
                } else {
                    data.isCache = isCache
                    goodsCommentData?.value = data
                }
            }

            override fun onHandleError(errInfo: String) {
                errorData.value = errInfo
            }
        }))
    }

    /**
     * 添加到购物车
     */
    fun addShoppingCar(storeId: Int?, goodsId: Int?, buyNum: Int, carType: Int) {
        // Posts whatever payload the server returns to addShoppingCarData. It does not reload
        // shoppingCarListData or shoppingCarCountData, so callers must request those again to see
        // the change.
        addSubscribe(HttpFactory.create()?.addShoppingCar(storeId, goodsId, buyNum, carType)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<Any>() {
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        addShoppingCarData?.value = data
                    }

                    override fun onHandleError(errInfo: String) {
                        errorData.value = errInfo
                    }
                }))
    }

    /**
     * 获取购物车列表数据
     */
    fun getShoppingCarList() {
        // The TypeToken describes the raw list, because that is what RxCache stores under the
        // fixed key. The ShoppingCarModel wrapper is built only after delivery.
        val shoppingCarListType = object : TypeToken<List<ShoppingCarEntity>>() {}.type
        val observable = HttpFactory.create()?.getShoppingCarList()
        // The literal key "getShoppingCarList" means the whole cart has exactly one cache entry.
        // The observer gets the same literal and an always-true flag.
        addSubscribe(RxCache.load<List<ShoppingCarEntity>>("getShoppingCarList", shoppingCarListType, observable)
                .subscribeWith(object : HttpObserver<List<ShoppingCarEntity>>(true, "getShoppingCarList") {
                    override fun onHandleSuccess(data: List<ShoppingCarEntity>?, isCache: Boolean) {
                        // No null check: a null list still produces a ShoppingCarModel, together
                        // with whether it came from the cache.
                        shoppingCarListData?.value = ShoppingCarModel(data, isCache)
                    }

                    override fun onHandleError(errInfo: String) {
                        errorData.value = errInfo
                    }
                }))
    }

    /**
     * 删除购物车
     */
    fun deleteShoppingCar(carIds: String?) {
        // Success is posted to the inherited successData. cleanMallHistory, goodsJoin and
        // storeJoin post there too, so an observer cannot tell which action finished.
        addSubscribe(HttpFactory.create()?.deleteShoppingCar(carIds)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<Any>() {
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        successData.value = data
                    }

                    override fun onHandleError(errInfo: String) {
                        errorData.value = errInfo
                    }
                }))
    }

    /**
     * 更新购物车
     */
    fun updateShoppingCar(carId: Int?, buyNum: Int?) {
        // On success only a log line is written and no LiveData changes. A screen showing the cart
        // keeps its old numbers until getShoppingCarList runs again.
        addSubscribe(HttpFactory.create()?.updateShoppingCar(carId, buyNum)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<Any>() {
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        LogUtil.i("更新购物车成功....")
                    }

                    override fun onHandleError(errInfo: String) {
                        errorData.value = errInfo
                    }
                }))
    }

    /**
     * 获取商家优惠券
     */
    fun getStoreCoupon(storeId: Int?, pageNO: Int) {
        // The key is built from storeId and pageNO, so each store's coupon pages are cached
        // independently.
        val key = String.format("getStoreCoupon?storeId=%1\$s&pageNO=%2\$s", storeId, pageNO)
        val storeCouponType = object : TypeToken<MultiPageEntity<CouponListEntity>>() {}.type
        val storeCouponObservable = HttpFactory.create()?.getStoreCoupon(storeId, pageNO)
        val observable = RxCache.load<MultiPageEntity<CouponListEntity>>(key, storeCouponType, storeCouponObservable)
        addSubscribe(observable.subscribeWith(object : HttpObserver<MultiPageEntity<CouponListEntity>>(pageNO == 1, key) {
            override fun onHandleSuccess(data: MultiPageEntity<CouponListEntity>?, isCache: Boolean) {
                if (data == null) {
                    onHandleError("data is empty")
                } else {
                    data.isCache = isCache
                    // Published with its cache flag, as in the other paged loads.
                    storeCouponData?.value = data
                }
            }

            override fun onHandleError(errInfo: String) {
                errorData.value = errInfo
            }
        }))
    }

    /**
     * 领取商家优惠券
     */
    fun receiveStoreCoupon(couponId: Int?) {
        // The response goes to receiveStoreCouponData and does not reload storeCouponData, so a
        // coupon list already on screen is not refreshed by this call.
        addSubscribe(HttpFactory.create()?.receiveStoreCoupon(couponId)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<Any>() {
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        receiveStoreCouponData?.value = data
                    }

                    override fun onHandleError(errInfo: String) {
                        errorData.value = errInfo
                    }
                }))
    }

    /**
     * 获取热门搜索
     */
    fun getMallHotSearch() {
        // This request is uncached, and failures are only logged instead of reaching errorData, so
        // a failed load shows the user nothing.
        addSubscribe(HttpFactory.create()?.getMallHotSearch()
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<ArrayList<HotSearchEntity>>() {
                    override fun onHandleSuccess(data: ArrayList<HotSearchEntity>?, isCache: Boolean) {
                        hotSearchData?.value = data
                    }

                    override fun onHandleError(errInfo: String) {
                        LogUtil.e("获取热门搜索失败>>>$errInfo")
                    }
                }))
    }

    /**
     * 获取搜索结果
     */
    fun getMallSearchResult(keyword: String?, pageNO: Int, longitude: Double, latitude: Double, sort: String?) {
        // This search is paged but not cached. The observer gets no key, and isCache is never
        // written onto the result.
        addSubscribe(HttpFactory.create()?.getMallSearchResult(keyword, pageNO, longitude, latitude, sort)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<MultiPageEntity<MallSearchEntity>>() {
                    override fun onHandleSuccess(data: MultiPageEntity<MallSearchEntity>?, isCache: Boolean) {
                        // A null result becomes an error with a fixed message on errorData, not an
                        // empty list.
                        if (data == null) {
                            onHandleError("暂无结果")
                        } else {
                            searchResultData?.value = data
                        }
                    }

                    override fun onHandleError(errInfo: String) {
                        errorData.value = errInfo
                    }
                }))
    }

    /**
     * 添加和取消收藏
     */
    fun addAndCancelCollect(storeId: Int?, goodsId: Int?, collectType: Int) {
        // One endpoint serves both adding and cancelling. collectType is passed through unchanged,
        // and the raw response goes to addAndCancelCollectData.
        addSubscribe(HttpFactory.create()?.addAndCancelCollect(storeId, goodsId, collectType)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<Any>() {
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        addAndCancelCollectData?.value = data
                    }

                    override fun onHandleError(errInfo: String) {
                        errorData.value = errInfo
                    }
                }))
    }

    /**
     * 获取商城浏览历史
     */
    fun getMallHistory(pageNO: Int) {
        // The key holds only pageNO, so there is one cache entry per history page for the whole
        // app.
        val key = String.format("getMallHistory?pageNO=%1\$s", pageNO)
        val mallHistoryType = object : TypeToken<MultiPageEntity<MallHistoryEntity>>() {}.type
        val mallHistoryObservable = HttpFactory.create()?.getMallHistory(pageNO)
        val observable = RxCache.load<MultiPageEntity<MallHistoryEntity>>(key, mallHistoryType, mallHistoryObservable)
        addSubscribe(observable.subscribeWith(object : HttpObserver<MultiPageEntity<MallHistoryEntity>>(pageNO == 1, key) {
            override fun onHandleSuccess(data: MultiPageEntity<MallHistoryEntity>?, isCache: Boolean) {
                if (data == null) {
                    onHandleError("data is empty")
                } else {
                    data.isCache = isCache
                    mallHistoryData?.value = data
                }
            }

            override fun onHandleError(errInfo: String) {
                errorData.value = errInfo
            }
        }))
    }

    /**
     * 清除商城浏览历史
     */
    fun cleanMallHistory() {
        // Success goes to the shared successData. mallHistoryData is not cleared or reloaded here,
        // so the caller has to request getMallHistory again.
        addSubscribe(HttpFactory.create()?.cleanMallHistory()
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<Any>() {
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        successData.value = data
                    }

                    override fun onHandleError(errInfo: String) {
                        errorData.value = errInfo
                    }
                }))
    }

    /**
     * 商城商品入驻
     */
    fun goodsJoin(companyName: String?, productBrand: String?, name: String?, phone: String?, images: String?) {
        // Every field, including images as a single String, is passed to the request unchanged,
        // and success lands on the shared successData.
        addSubscribe(HttpFactory.create()?.goodsJoin(companyName, productBrand, name, phone, images)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<Any>() {
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        successData.value = data
                    }

                    override fun onHandleError(errInfo: String) {
                        errorData.value = errInfo
                    }
                }))
    }

    /**
     * 商家入驻
     */
    fun storeJoin(companyName: String?, productBrand: String?, name: String?, phone: String?, coverImage: String?, aroundImage: String?, insideImage: String?) {
        // Like goodsJoin, but with three separate image strings, each passed through unchanged.
        addSubscribe(HttpFactory.create()?.storeJoin(companyName, productBrand, name, phone, coverImage, aroundImage, insideImage)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<Any>() {
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        successData.value = data
                    }

                    override fun onHandleError(errInfo: String) {
                        errorData.value = errInfo
                    }
                }))
    }

    /**
     * 获取拼团信息
     */
    fun getGroupGoods(storeId: Int?, pageNO: Int) {
        // The key puts pageNO before storeId, the reverse of the argument order. Any code that
        // reads this entry elsewhere must use the same ordering.
        val key = String.format("getGroupGoods?pageNO=%1\$s&storeId=%2\$s", pageNO, storeId)
        val groupGoodsType = object : TypeToken<MultiPageEntity<GroupGoodsEntity>>() {}.type
        val groupGoodsObservable = HttpFactory.create()?.getGroupGoods(storeId, pageNO)
        val observable = RxCache.load<MultiPageEntity<GroupGoodsEntity>>(key, groupGoodsType, groupGoodsObservable)
        addSubscribe(observable.subscribeWith(object : HttpObserver<MultiPageEntity<GroupGoodsEntity>>(pageNO == 1, key) {
            override fun onHandleSuccess(data: MultiPageEntity<GroupGoodsEntity>?, isCache: Boolean) {
                if (data == null) {
                    onHandleError("data is empty")
                } else {
                    data.isCache = isCache
                    groupGoodsListData?.value = data
                }
            }

            override fun onHandleError(errInfo: String) {
                errorData.value = errInfo
            }
        }))
    }

    /**
     * 获取拼团详情
     */
    fun getGroupGoodsInfo(storeId: Int?, groupBuyId: Int) {
        // groupBuyId is a non-null Int while storeId may be null. A null group detail is published
        // without an error.
        addSubscribe(HttpFactory.create()?.getGroupGoodsInfo(storeId, groupBuyId)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<GroupGoodsEntity>() {
                    override fun onHandleSuccess(data: GroupGoodsEntity?, isCache: Boolean) {
                        groupGoodsData?.value = data
                    }

                    override fun onHandleError(errInfo: String) {
                        errorData.value = errInfo
                    }
                }))
    }

    /**
     * 获取秒杀商品详情
     */
    fun getSecKillLGoodsInfo(storeId: Int?, secKillId: Int?) {
        // Uncached detail load. As with the other direct requests, a null entity reaches
        // secKillLGoodsData as is.
        addSubscribe(HttpFactory.create()?.getSecKillLGoodsInfo(storeId, secKillId)
                ?.doOnNext(Consumer { })
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<SecKillGoodsEntity>() {
                    override fun onHandleSuccess(data: SecKillGoodsEntity?, isCache: Boolean) {
                        secKillLGoodsData?.value = data
                    }

                    override fun onHandleError(errInfo: String) {
                        errorData.value = errInfo
                    }
                }))
    }

    /**
     * 首先通过storeId获取砍价商品列表
     */
    fun getBargainGoods(storeId: Int?, pageNO: Int) {
        // Follows the same cache-then-network pattern as getGroupGoods, with a key that likewise
        // starts with pageNO.
        val key = String.format("getBargainGoods?pageNO=%1\$s&storeId=%2\$s", pageNO, storeId)
        val bargainGoodsType = object : TypeToken<MultiPageEntity<BargainGoodsEntity>>() {}.type
        val bargainGoodsObservable = HttpFactory.create()?.getBargainGoods(storeId, pageNO)
        val observable = RxCache.load<MultiPageEntity<BargainGoodsEntity>>(key, bargainGoodsType, bargainGoodsObservable)
        addSubscribe(observable.subscribeWith(object : HttpObserver<MultiPageEntity<BargainGoodsEntity>>(pageNO == 1, key) {
            override fun onHandleSuccess(data: MultiPageEntity<BargainGoodsEntity>?, isCache: Boolean) {
                if (data == null) {
                    onHandleError("data is empty")
                } else {
                    data.isCache = isCache
                    bargainGoodsListData?.value = data
                }
            }

            override fun onHandleError(errInfo: String) {
                errorData.value = errInfo
            }
        }))
    }

    /**
     * 通过bargainId获取砍价商品信息
     */
    fun getBargainGoodsInfo(storeId: Int?, bargainId: Int) {
        // The result goes to bargainGoodsData and is fetched fresh on every call.
        addSubscribe(HttpFactory.create()?.getBargainGoodsInfo(storeId, bargainId)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<BargainGoodsEntity>() {
                    override fun onHandleSuccess(data: BargainGoodsEntity?, isCache: Boolean) {
                        bargainGoodsData?.value = data
                    }

                    override fun onHandleError(errInfo: String) {
                        errorData.value = errInfo
                    }
                }))
    }

    /**
     * 发起砍价后获取砍价信息
     */
    fun getBargainInfo(bargainId: Int?) {
        // The bargain is started first, and its response is discarded. flatMap issues
        // getBargainInfo only after that first request emits, so if starting fails, the info
        // request is never made and the error goes to errorData. Every call to this method
        // therefore starts a bargain again.
        addSubscribe(HttpFactory.create()?.startBargainActive(bargainId)
                ?.flatMap { HttpFactory.create()?.getBargainInfo(bargainId) }
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<BargainInfoEntity>() {
                    override fun onHandleSuccess(data: BargainInfoEntity?, isCache: Boolean) {
                        bargainInfoData?.value = data
                    }

                    override fun onHandleError(errInfo: String) {
                        errorData.value = errInfo
                    }
                }))
    }

    /**
     * 获取砍价作品记录
     */
    fun getBargainRecord(bargainMemberId: Int?, pageSize: Int, pageNO: Int) {
        // Key built from pageNO and bargainMemberId; the third line of text in the key is not
        // pageSize, which is passed only to the request.
        val key = String.format("getBargainRecord?pageNO=%1\$s&bargainMemberId=%2\$s", pageNO, bargainMemberId)
        val bargainRecordType = object : TypeToken<MultiPageEntity<BargainRecordEntity>>() {}.type
        val bargainRecordObservable = HttpFactory.create()?.getBargainRecord(bargainMemberId, pageSize, pageNO)
        val observable = RxCache.load<MultiPageEntity<BargainRecordEntity>>(key, bargainRecordType, bargainRecordObservable)
        addSubscribe(observable.subscribeWith(object : HttpObserver<MultiPageEntity<BargainRecordEntity>>(pageNO == 1, key) {
            override fun onHandleSuccess(data: MultiPageEntity<BargainRecordEntity>?, isCache: Boolean) {
                if (data == null) {
                    onHandleError("data is empty")
                } else {
                    data.isCache = isCache
                    bargainRecordData?.value = data
                }
            }

            override fun onHandleError(errInfo: String) {
                errorData.value = errInfo
            }
        }))
    }

    /**
     * 砍价助力
     */
    fun toBargain(bargainMemberId: Int?) {
        // The returned record goes to bargainSuccessData. bargainRecordData is left untouched, so
        // the list of help records has to be reloaded separately.
        addSubscribe(HttpFactory.create()?.toBargain(bargainMemberId)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<BargainRecordEntity>() {
                    override fun onHandleSuccess(data: BargainRecordEntity?, isCache: Boolean) {
                        bargainSuccessData?.value = data
                    }

                    override fun onHandleError(errInfo: String) {
                        errorData.value = errInfo
                    }
                }))
    }

    /**
     * 获取购物车数量
     */
    fun getShoppingCarCount() {
        // Reuses the cart-list endpoint and maps the response into a new HttpResult. Its data is
        // the list size, while msg, code and isCache are kept. A null list gives a null size.
        addSubscribe(HttpFactory.create()?.getShoppingCarList()
                ?.map { result -> HttpResult(result.msg, result.code, result.data?.size, result.isCache) }
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<Int>() {
                    override fun onHandleSuccess(data: Int?, isCache: Boolean) {
                        // For example, a cart of 3 entries publishes 3, and a null size publishes
                        // 0.
                        shoppingCarCountData?.value = data ?: 0
                    }

                    // Failures are only logged, so a failed count leaves the previous value in
                    // place rather than showing an error.
                    override fun onHandleError(errInfo: String) {
                        LogUtil.e("获取购物车数量失败>>>$errInfo")
                    }
                }))
    }

    /**
     * 上传图片
     */
    fun uploadPhoto(file: File) {
        // Logs the file length in bytes before the body is built.
        LogUtil.i("文件大小: ${file.length()}")
        // FORM sets the multipart type, so the body is sent as multipart/form-data.
        val partBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // OkHttp builds this body from the File itself. The file's bytes are read when the request
        // is written, not at this point.
        val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The single part is named "file" and carries the file's own name as its filename.
        partBuilder.addFormDataPart("file", file.name, fileBody)
        val multipartBody = partBuilder.build()
        // Only the parts list is passed to uploadPhoto; the built MultipartBody itself is not
        // sent.
        val parts = multipartBody.parts()
        addSubscribe(HttpFactory.create()?.uploadPhoto(parts)?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<String>() {
                    override fun onHandleSuccess(data: String?, isCache: Boolean) {
                        LogUtil.i("服务器返回图片地址>>>$data")
                        // The server's returned string is logged and then published as is, even if
                        // null.
                        uploadPhotoData?.value = data
                    }

                    override fun onHandleError(errInfo: String) {
                        errorData.value = errInfo ?: "图片上传失败，请重试"
                    }
                }))
    }

    /**
     * 获取积分商城商品列表
     */
    fun getCoinGoodsList(pageNO: Int, keyword: String?, sort: String?) {
        // The key holds pageNO, keyword and sort, with a "getCoinGoodsList" prefix. So although
        // the results share goodsListData, they never share cache entries with getGoodsList.
        val key = String.format("getCoinGoodsList?pageNO=%1\$s&keyword=%2\$s&sort=%3\$s", pageNO, keyword, sort)
        val coinGoodsListType = object : TypeToken<MultiPageEntity<GoodsListEntity>>() {}.type
        val goodsListObservable = HttpFactory.create()?.getCoinGoodsList(pageNO, keyword, sort)
        val observable = RxCache.load<MultiPageEntity<GoodsListEntity>>(key, coinGoodsListType, goodsListObservable)
        addSubscribe(observable.subscribeWith(object : HttpObserver<MultiPageEntity<GoodsListEntity>>(pageNO == 1, key) {
            override fun onHandleSuccess(data: MultiPageEntity<GoodsListEntity>?, isCache: Boolean) {
                if (data == null) {
                    onHandleError("data is empty")
                } else {
                    data.isCache = isCache
                    // This writes to the same goodsListData as getGoodsList and getLikeGoodsList,
                    // so a screen observing it receives results from whichever of the three ran
                    // last.
                    goodsListData?.value = data
                }
            }

            override fun onHandleError(errInfo: String) {
                errorData.value = errInfo
            }
        }))
    }

    /**
     * 获取公司精选商品
     */
    fun getLikeGoodsList(pageNO: Int) {
        // The key varies only by page, so each page of this list has one cache entry for the whole
        // app.
        val key = String.format("getLikeGoodsList?pageNO=%1\$s", pageNO)
        val likeGoodsListType = object : TypeToken<MultiPageEntity<GoodsListEntity>>() {}.type
        val goodsListObservable = HttpFactory.create()?.getLikeGoodsList(pageNO)
        val observable = RxCache.load<MultiPageEntity<GoodsListEntity>>(key, likeGoodsListType, goodsListObservable)
        addSubscribe(observable.subscribeWith(object : HttpObserver<MultiPageEntity<GoodsListEntity>>(pageNO == 1, key) {
            override fun onHandleSuccess(data: MultiPageEntity<GoodsListEntity>?, isCache: Boolean) {
                if (data == null) {
                    onHandleError("data is empty")
                } else {
                    data.isCache = isCache
                    // Also writes to the shared goodsListData, with the same null check and cache
                    // flag as the other goods lists.
                    goodsListData?.value = data
                }
            }

            override fun onHandleError(errInfo: String) {
                errorData.value = errInfo
            }
        }))
    }
}
