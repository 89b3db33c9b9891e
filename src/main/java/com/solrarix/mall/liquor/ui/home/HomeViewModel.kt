/*
 * Loads the data for each home-screen section and assigns every result to its own LiveData field
 * for observers. Most loaders build a Gson TypeToken for the wrapped response, then pass a string
 * key, that type and the HttpFactory request to RxCache.load. They subscribe with an HttpObserver
 * that is given the same key. The unread count and the location update skip RxCache and only
 * compose RxSchedulers.io_main, and the menu grid is built locally. Paged loaders build their key
 * from every argument and treat page 1 as the first page. Several lists are cut to their first
 * three or four items before publishing, and failures are only logged.
 */
package com.solrarix.mall.liquor.ui.home

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.renvafen.utils.LogUtil
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.base.BaseViewModel
import com.solrarix.mall.liquor.base.LiveData
import com.solrarix.mall.liquor.base.RxSchedulers
import com.solrarix.mall.liquor.cache.RxCache
import com.solrarix.mall.liquor.http.HttpFactory
import com.solrarix.mall.liquor.http.HttpObserver
import com.solrarix.mall.liquor.model.ActiveListEntity
import com.solrarix.mall.liquor.model.BookingCommodityBean
import com.solrarix.mall.liquor.model.CrazyListBean
import com.solrarix.mall.liquor.model.GoodsListEntity
import com.solrarix.mall.liquor.model.GroupGoodsEntity
import com.solrarix.mall.liquor.model.HomeAdEntity
import com.solrarix.mall.liquor.model.HomeBannerEntity
import com.solrarix.mall.liquor.model.HomeMenuEntity
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.KillListBean
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.StoreListEntity
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer

/**
 * Each loader writes only the LiveData field for its own section and reads no shared state, so the
 * loaders can be called in any order or repeatedly. A later successful result is assigned over the
 * earlier one.
 */
class HomeViewModel(context: Context) : BaseViewModel(context) {
    /**首页未读消息数*/
    val messageUnreadCountData = LiveData<Int>()
    /**首页广告轮播*/
    val homeBannerData = LiveData<ArrayList<HomeBannerEntity>>()
    /**首页九宫格*/
    val homeMenuData = LiveData<ArrayList<HomeMenuEntity>>()
    /**首页广告位*/
    val homeADData = LiveData<MultiPageEntity<HomeAdEntity>>()
    /**首页商城列表*/
    val goodsListData = LiveData<List<GoodsListEntity>>()
    /**首页预售商品列表*/
    val bookingCommodityListData = LiveData<List<BookingCommodityBean>>()
    /**首页美酒拼团列表*/
    val wineSpellGroupListData = LiveData<List<GroupGoodsEntity>>()
    /**首页限时秒杀列表*/
    val secondsKillListData = LiveData<List<KillListBean>>()
    /**首页疯狂砍价列表*/
    val crazyBargainingListData = LiveData<List<CrazyListBean>>()
    /**首页活动位*/
    val homeActiveData = LiveData<MultiPageEntity<ActiveListEntity>>()
    /**门店列表*/
    val storeListData = LiveData<MultiPageEntity<StoreListEntity>>()

    /**获取未读消息数*/
    fun getMessageUnreadCount() {
        // If HttpFactory.create() returns null, every safe call in the chain yields null, so no
        // request is made and neither callback below runs.
        HttpFactory.create()?.getMessageUnreadCount()?.compose(RxSchedulers.io_main())
            ?.subscribeWith(object : HttpObserver<Int>() {
                override fun onHandleSuccess(data: Int?, isCache: Boolean) {
                    // A null count is published as 0, so this path always assigns a non-null Int.
                    messageUnreadCountData.value = data ?: 0
                }

                override fun onHandleError(errInfo: String?) {
                    LogUtil.e("获取消息未读数量失败》》》$errInfo")
                }
            })
    }

    /**首页广告轮播*/
    fun getHomeBanner() {
        // The anonymous TypeToken subclass keeps the full generic type
        // HttpResult<ArrayList<HomeBannerEntity>> at runtime, which a plain class literal would
        // lose to erasure.
        val type = object :
            TypeToken<HttpResult<ArrayList<HomeBannerEntity>>>() {}.type

        // The literal key "getHomeBanner" is given both here and to the HttpObserver below. The
        // third argument is null when HttpFactory.create() returns null.
        RxCache.load(
            "getHomeBanner",
            type,
            HttpFactory.create()?.getHomeBanner()
        )?.subscribeWith(object :
            HttpObserver<ArrayList<HomeBannerEntity>>(true,"getHomeBanner") {
            override fun onHandleSuccess(data: ArrayList<HomeBannerEntity>?, isCache: Boolean) {
                // This loader has no null check, so a null payload is assigned as is instead of
                // being routed to onHandleError as the other cached loaders do.
                homeBannerData.value = data
            }

            // Errors only log, so homeBannerData keeps whatever value it already held.
            override fun onHandleError(errInfo: String?) {
                LogUtil.i("获取首页广告轮播失败>>>$errInfo")
            }
        })
    }

    /**首页九宫格*/
    fun getHomeMenu() {
        // The ten entries are created in memory with no request. The list order is exactly the
        // order of the add calls below.
        Observable.create(ObservableOnSubscribe<ArrayList<HomeMenuEntity>> { emitter ->
            val menuList = arrayListOf<HomeMenuEntity>()
            /**精选商城*/
            menuList.add(HomeMenuEntity(R.drawable.selected_shop, "精选商城"))
            /**商品预售*/
            menuList.add(HomeMenuEntity(R.drawable.advance_sale, "商品预售"))
            /**门店自提*/
            menuList.add(HomeMenuEntity(R.drawable.self_mention, "门店自提"))
            /**预约送货*/
            menuList.add(HomeMenuEntity(R.drawable.delivery, "预约送货"))
            /**酒币商城*/
            menuList.add(HomeMenuEntity(R.drawable.wine_coin, "酒币商城"))
            /**美酒拼团*/
            menuList.add(HomeMenuEntity(R.drawable.assemble, "美酒拼团"))
            /**限时秒杀*/
            menuList.add(HomeMenuEntity(R.drawable.seckill, "限时秒杀"))
            /**疯狂砍价*/
            menuList.add(HomeMenuEntity(R.drawable.bargain, "疯狂砍价"))
            /**特产送礼*/
            menuList.add(HomeMenuEntity(R.drawable.pecialty, "特产送礼"))
            /**平台直营*/
            menuList.add(HomeMenuEntity(R.drawable.direct_sale, "平台直营"))

            // Exactly one list is emitted and the stream then completes, so the consumer runs once
            // per call.
            emitter.onNext(menuList)
            emitter.onComplete()
        }).compose(RxSchedulers.io_main())
            .subscribe(Consumer {
                // Each call builds a fresh list and assigns it over the previous menu.
                homeMenuData.value = it
            })
    }

    /**首页广告位*/
    fun getHomeAD() {
        val type = object :
            TypeToken<HttpResult<MultiPageEntity<HomeAdEntity>>>() {}.type

        RxCache.load(
            "getHomeAD",
            type,
            HttpFactory.create()?.getHomeAD()
        )?.subscribeWith(object :
            HttpObserver<MultiPageEntity<HomeAdEntity>>(true,"getHomeAD") {
            // The key is the fixed string "getHomeAD" with isFirstPage passed as true, because
            // this loader takes no paging arguments.
            override fun onHandleSuccess(data: MultiPageEntity<HomeAdEntity>?, isCache: Boolean) {
                if (data != null) {
                    homeADData.value = data
                } else {
                    // A null payload goes to this observer's own onHandleError, so null data and
                    // request failures share one log path and homeADData is left unchanged.
                    onHandleError("data is empty")
                }
            }

            override fun onHandleError(errInfo: String?) {
                LogUtil.e("获取广告位是失败>>>$errInfo")
            }
        })
    }

    /**
     * 首页商城列表（精选商品）
     */
    fun getGoodsList(storeId:Int?,pageNO: Int,keyword: String?,hasChoice:String?) {
        // Every argument becomes part of the key, so each combination of store, page, keyword and
        // filter gets its own entry. String.format writes a null argument as "null". For example,
        // storeId=null, pageNO=2, keyword=null and hasChoice="1" give
        // "getGoodsList?storeId=null&pageNO=2&keyword=null&hasChoice=1".
        val cacheKey = String.format(
            "getGoodsList?storeId=%1\$s&pageNO=%2\$s&keyword=%3\$s&hasChoice=%4\$s",
            storeId,pageNO,keyword,hasChoice)

        val type = object :
            TypeToken<HttpResult<MultiPageEntity<GoodsListEntity>>>() {}.type

        // The fifth request argument is always null from this method. The observer gets
        // isFirstPage true only for pageNO 1 (page 2 gives false), along with the same cacheKey
        // string.
        RxCache.load(
            cacheKey,
            type,
            HttpFactory.create()?.getGoodsList(storeId,pageNO,keyword,hasChoice, null)
        )?.subscribeWith(object :
            HttpObserver<MultiPageEntity<GoodsListEntity>>(isFirstPage = pageNO == 1,
                cacheKey = cacheKey) {
            override fun onHandleSuccess(data: MultiPageEntity<GoodsListEntity>?, isCache: Boolean) {
                if (data != null) {
                    // data.list may be null, and in that case null is assigned to goodsListData.
                    var dataList = data.list
                    /**如果是精选商品，只获取前四条*/
                    if (dataList != null && dataList.isNotEmpty()&& dataList.size > 4) {
                        // subList(0, 4) is a view of the first four elements. For example, a list
                        // of 7 yields items 0 to 3, while lists of 0 to 4 items skip this branch
                        // and are posted whole.
                        dataList = dataList.subList(0, 4)
                    }
                    goodsListData.value = dataList
                } else {
                    onHandleError("data is empty")
                }
            }

            override fun onHandleError(errInfo: String?) {
                LogUtil.e("获取精选商品>>>$errInfo")
            }
        })
    }
    /**预售商品列表*/
    fun getBookingCommodityList(keyword: String?, pageNO: Int) {
        // The key holds only the keyword and page, for example
        // "getBookingList?keyword=null&pageNO=1" for a null keyword on page 1.
        val cacheKey = String.format(
            "getBookingList?keyword=%1\$s&pageNO=%2\$s",
            keyword,pageNO
        )

        // This response wraps a plain List rather than a MultiPageEntity, so the payload itself is
        // the list and there is no .list to unwrap.
        val type = object :
            TypeToken<HttpResult<List<BookingCommodityBean>>>() {}.type

        RxCache.load(
            cacheKey,
            type,
            HttpFactory.create()?.getBookingList(
                keyword, pageNO
            )
        )?.subscribeWith(object :
            HttpObserver<List<BookingCommodityBean>>(isFirstPage = pageNO == 1,
                cacheKey = cacheKey) {
            override fun onHandleSuccess(data: List<BookingCommodityBean>?,
                                         isCache: Boolean) {
                if (data!= null) {
                    var dataList = data
                    /**列表中只向前三条*/
                    if (dataList.isNotEmpty()&& dataList.size > 3) {
                        // Keeps at most three items: a list of 5 yields its first 3, while lists
                        // of 0 to 3 items are posted unchanged.
                        dataList = dataList.subList(0, 3)
                    }
                    bookingCommodityListData.value = dataList
                } else {
                    onHandleError("data is empty")
                }
            }

            override fun onHandleError(errInfo: String?) {
                LogUtil.e("获取精选商品>>>$errInfo")
            }
        })
    }

    /**美酒拼团列表*/
    fun getWineSpellGroupList(keyword: String?, pageNO: Int) {
        // Same key scheme as the booking list but with its own prefix, so pages of the two lists
        // never share a key.
        val cacheKey = String.format(
            "getGroupList?keyword=%1\$s&pageNO=%2\$s",
            keyword,pageNO
        )

        val type = object :
            TypeToken<HttpResult<MultiPageEntity<GroupGoodsEntity>>>() {}.type

        RxCache.load(
            cacheKey,
            type,
            HttpFactory.create()?.getGroupList(
                keyword, pageNO
            )
        )?.subscribeWith(object :
            HttpObserver<MultiPageEntity<GroupGoodsEntity>>(isFirstPage = pageNO == 1,
                cacheKey = cacheKey) {
            override fun onHandleSuccess(data: MultiPageEntity<GroupGoodsEntity>?,
                                         isCache: Boolean) {
                if (data != null) {
                    // The payload's list may be null. The nested check skips trimming in that
                    // case, and null is still assigned below.
                    var dataList = data.list
                    /**列表中只向前三条*/
                    if (dataList != null){
                        if (dataList.isNotEmpty()&& dataList.size > 3) {
                            // At most three items are kept: a list of 4 yields items 0 to 2, and a
                            // list of 3 is posted whole.
                            dataList = dataList.subList(0, 3)
                        }
                    }
                    wineSpellGroupListData.value = dataList
                } else {
                    onHandleError("data is empty")
                }
            }

            override fun onHandleError(errInfo: String?) {
                LogUtil.e("获取精选商品>>>$errInfo")
            }
        })
    }

    /**秒杀商品列表*/
    fun getSecondsKillList(keyword: String?, pageNO: Int) {
        // Keyed by keyword and page like the other list loaders. Page 1 marks the observer as
        // first page.
        val cacheKey = String.format(
            "getKillList?keyword=%1\$s&pageNO=%2\$s",
            keyword,pageNO
        )

        val type = object :
            TypeToken<HttpResult<MultiPageEntity<KillListBean>>>() {}.type

        RxCache.load(
            cacheKey,
            type,
            HttpFactory.create()?.getKillList(
                keyword, pageNO
            )
        )?.subscribeWith(object :
            HttpObserver<MultiPageEntity<KillListBean>>(isFirstPage = pageNO == 1,
                cacheKey = cacheKey) {
            override fun onHandleSuccess(data: MultiPageEntity<KillListBean>?,
                                         isCache: Boolean) {
                if (data != null) {
                    var dataList = data.list
                    /**列表中只向前三条*/
                    if (dataList != null){
                        if (dataList.isNotEmpty()&& dataList.size > 3) {
                            // Same three-item cap: a list of 10 yields its first 3.
                            dataList = dataList.subList(0, 3)
                        }
                    }
                    secondsKillListData.value = dataList
                } else {
                    onHandleError("data is empty")
                }
            }

            override fun onHandleError(errInfo: String?) {
                LogUtil.e("获取秒杀商品>>>$errInfo")
            }
        })
    }

    /**疯狂砍价列表*/
    fun getCrazyBargainingList(keyword: String?, pageNO: Int) {
        // The "getCrazyList" prefix keeps these keys apart from the kill and group lists that
        // share the same parameters.
        val cacheKey = String.format(
            "getCrazyList?keyword=%1\$s&pageNO=%2\$s",
            keyword,pageNO
        )

        val type = object :
            TypeToken<HttpResult<MultiPageEntity<CrazyListBean>>>() {}.type

        RxCache.load(
            cacheKey,
            type,
            HttpFactory.create()?.getCrazyList(
                keyword, pageNO
            )
        )?.subscribeWith(object :
            HttpObserver<MultiPageEntity<CrazyListBean>>(isFirstPage = pageNO == 1,
                cacheKey = cacheKey) {
            override fun onHandleSuccess(data: MultiPageEntity<CrazyListBean>?,
                                         isCache: Boolean) {
                if (data != null) {
                    var dataList = data.list
                    /**列表中只向前三条*/
                    if (dataList != null){
                        if (dataList.isNotEmpty()&& dataList.size > 3) {
                            // Trims to three items, so crazyBargainingListData never holds more
                            // than three entries from this path.
                            dataList = dataList.subList(0, 3)
                        }
                    }
                    crazyBargainingListData.value = dataList
                } else {
                    onHandleError("data is empty")
                }
            }

            override fun onHandleError(errInfo: String?) {
                LogUtil.e("获取精选商品>>>$errInfo")
            }
        })
    }

    /**首页活动位*/
    fun getHomeActive() {
        val type = object :
            TypeToken<HttpResult<MultiPageEntity<ActiveListEntity>>>() {}.type

        // Uses a fixed key and isFirstPage true, the same way as getHomeAD. The whole page object
        // is published without trimming.
        RxCache.load(
            "getHomeActive",
            type,
            HttpFactory.create()?.getHomeActive()
        )?.subscribeWith(object :
            HttpObserver<MultiPageEntity<ActiveListEntity>>(true,"getHomeActive") {
            override fun onHandleSuccess(data: MultiPageEntity<ActiveListEntity>?, isCache: Boolean) {
                if (data != null) {
                    homeActiveData.value = data
                } else {
                    // A null payload is logged through onHandleError, and homeActiveData keeps its
                    // previous value.
                    onHandleError("data is empty")
                }
            }

            override fun onHandleError(errInfo: String?) {
                LogUtil.e("获取活动位是失败>>>$errInfo")
            }
        })
    }

    /**获取门店列表*/
    fun getStoreList(pageNO: Int,longitude:Double,latitude:Double,storeType: Int,homeCategory: Int) {
        // The format arguments run pageNO, storeType, longitude, latitude, homeCategory to match
        // the placeholders, which differs from the parameter order. Doubles print via toString.
        // For example, page 1, storeType 2, longitude 120.5, latitude 30.25 and homeCategory 0
        // give "getStoreList?pageNO=1&storeType=2&longitude=120.5&latitude=30.25&homeCategory=0".
        val cacheKey = String.format(
            "getStoreList?pageNO=%1\$s&storeType=%2\$s&longitude=%3\$s&latitude=%4\$s&homeCategory=%5\$s",
            pageNO,storeType,longitude,latitude,homeCategory)
        val type = object :
            TypeToken<HttpResult<MultiPageEntity<StoreListEntity>>>() {}.type

        // The request itself takes the arguments in parameter order: pageNO, longitude, latitude,
        // storeType, homeCategory.
        RxCache.load(
            cacheKey,
            type,
            HttpFactory.create()?.getStoreList(pageNO,longitude,latitude,storeType,homeCategory)
        )?.subscribeWith(object :
            HttpObserver<MultiPageEntity<StoreListEntity>>(isFirstPage = pageNO == 1,cacheKey = cacheKey) {
            override fun onHandleSuccess(data: MultiPageEntity<StoreListEntity>?, isCache: Boolean) {
                if (data != null) {
                    // The full page object is assigned without trimming, unlike the home list
                    // loaders above.
                    storeListData.value = data
                } else {
                    onHandleError("data is empty")
                }
            }

            override fun onHandleError(errInfo: String?) {
                LogUtil.e("获取店铺列表失败>>>$errInfo")
            }
        })
    }

    /*上传用户定位信息*/
    fun updateUserLocation(latitude: Double?, longitude: Double?) {
        // Latitude comes first here, the reverse of getStoreList. The call bypasses RxCache and
        // writes no LiveData field, so its outcome is visible only in the log.
        HttpFactory.create()?.updateUserLocation(latitude, longitude)
            ?.compose(RxSchedulers.io_main())?.subscribeWith(object : HttpObserver<Any>() {
                override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                    LogUtil.i("更新用户位置成功")
                }

                override fun onHandleError(errInfo: String?) {
                    LogUtil.e("更新用户位置失败>>>$errInfo")
                }
            })
    }
}
