/*
 * Backs the address screens by loading a user's saved addresses through a cache, adding, updating
 * and deleting them on the server, and running AMap searches for nearby places and typed input
 * tips. It also reads the province/city/area tree and a city list from bundled JSON assets, and
 * splits a free-text address into province, city and county with a regex. Results go into the
 * lazily created LiveData fields below. Write calls report to successData, and most failures go to
 * errorData. Cached loads go through RxCache keyed by request strings, and network subscriptions
 * are registered with addSubscribe.
 */
package com.solrarix.mall.liquor.ui.address

import android.content.Context
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.google.gson.reflect.TypeToken
import com.renvafen.utils.GsonUtil
import com.renvafen.utils.LogUtil
import com.solrarix.mall.liquor.base.BaseViewModel
import com.solrarix.mall.liquor.base.LiveData
import com.solrarix.mall.liquor.base.RxSchedulers
import com.solrarix.mall.liquor.cache.RxCache
import com.solrarix.mall.liquor.getFromAssets
import com.solrarix.mall.liquor.http.HttpFactory
import com.solrarix.mall.liquor.http.HttpObserver
import com.solrarix.mall.liquor.model.AddressListEntity
import com.solrarix.mall.liquor.model.CityDataEntity
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.ProvinceCityEntity
import com.solrarix.mall.liquor.model.ProvinceCityModel
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.regex.Pattern

class AddressViewModel(context: Context) : BaseViewModel(context) {

    /**
     * Created on first read, so callers never see null here; assigning null just makes the next
     * read create a fresh, empty LiveData.
     */
    var cityListData: com.solrarix.mall.liquor.base.LiveData<CityDataEntity>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    var aroundPoiData: com.solrarix.mall.liquor.base.LiveData<List<PoiItem>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    var searchAddressData: com.solrarix.mall.liquor.base.LiveData<List<Tip>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    var addressListData: com.solrarix.mall.liquor.base.LiveData<MultiPageEntity<AddressListEntity>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    var provinceCityAreaData: com.solrarix.mall.liquor.base.LiveData<ProvinceCityModel>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 获取地址列表数据
     * @param userId String
     * @param pageNO Int
     */
    fun getAddressList(userId: String?, pageNO: Int) {
        // The cache key combines userId and page, so userId "7" and page 1 give
        // "getAddressList?userId=7&pageNO=1". Only pageNO reaches the request itself; userId only
        // tells cache entries apart.
        val key = String.format("getAddressList?userId=%1\$s&pageNO=%2\$s", userId, pageNO)
        val type = object : TypeToken<HttpResult<MultiPageEntity<AddressListEntity>>>() {}.type
        val source = HttpFactory.create()?.getAddressList(pageNO)
        // The observer is built with whether this is the first page and the same key used for
        // RxCache.load.
        addSubscribe(RxCache.load(key, type, source).subscribeWith(object : HttpObserver<MultiPageEntity<AddressListEntity>>(pageNO == 1, key) {
            override fun onHandleSuccess(data: MultiPageEntity<AddressListEntity>?, isCache: Boolean) {
                // A load with no data payload is turned into an error through this observer's own
                // onHandleError, so it reaches errorData rather than addressListData.
                if (data == null) {
                    onHandleError("data is empty")
                } else {
                    // Marks whether the page came from the cache, so the screen can tell a stored
                    // page from a fresh one.
                    data.cache = isCache
                    addressListData?.setValue(data)
                }
            }

            override fun onHandleError(errInfo: String?) {
                errorData.setValue(errInfo)
            }
        }))
    }

    /**
     * 获取当前location创建周围地址数据，使用高德SDK
     * @param latitude Double
     * @param longitude Double
     * @return ArrayList<AddressListEntity>
     */
    private fun fetchAroundAddress(latitude: Double, longitude: Double): ArrayList<AddressListEntity> {
        // Runs a blocking POI search on the calling thread, with an empty keyword and type, one
        // page of at most 10 results, inside a 1000 m circle. It returns an empty list when
        // nothing is found.
        val poiQuery = PoiSearch.Query("", "")
        poiQuery.pageSize = 10// 设置每页最多返回多少条poiItem
        poiQuery.pageNum = 1// 设置查询页码
        val poiSearch = PoiSearch(context, poiQuery)
        val point = LatLonPoint(latitude, longitude)
        // 设置周边搜索的中心点以及半径，单位:米
        poiSearch.bound = PoiSearch.SearchBound(point, 1000)
        // searchPOI is synchronous, unlike searchPOIAsyn in fetchAroundPoi, so this method holds
        // the thread until AMap answers.
        val result = poiSearch.searchPOI()
        val list = ArrayList<AddressListEntity>()
        // A null result, null pois or an empty pois list all yield an empty list.
        if (result?.pois?.isNotEmpty() == true) {
            for (item in result.pois) {
                // Each POI is mapped to an AddressListEntity with its province, city, district,
                // title, direction and coordinates, and the same fixed values -1, -1, null, null,
                // 0 and 1 in the other slots.
                list.add(AddressListEntity(-1, -1, null, null, item.provinceName, item.cityName, item.adName,
                        item.title, item.direction, item.latLonPoint.latitude, item.latLonPoint.longitude, 0, 1))
            }
        }
        return list
    }

    /**
     * 获取收货地址列表并且根据lat、lng创建当前location node item
     * @param userId String
     * @param pageNO Int
     * @param latitude Double
     * @param longitude Double
     */
    fun getReceiveAddressList(userId: String?, pageNO: Int, latitude: Double, longitude: Double) {
        // Its own key, since the page cached here has the nearby places merged in. For example,
        // userId "7" and page 2 give "getReceiveAddressList?userId=7&pageNO=2", and a null
        // userId is written as "null".
        val key = String.format("getReceiveAddressList?userId=%1\$s&pageNO=%2\$s", userId, pageNO)
        val type = object : TypeToken<HttpResult<MultiPageEntity<AddressListEntity>>>() {}.type
        val source = HttpFactory.create()?.getAddressList(pageNO)
        // Each emission is rewritten before it reaches the observer. Cached pages pass through
        // unchanged, because they were stored after the nearby places were already merged in.
        addSubscribe(RxCache.load(key, type, source).flatMap {
            Observable.create<HttpResult<MultiPageEntity<AddressListEntity>>> { emitter ->
                val map = it.data
                // The nearby search is skipped for cached results, so a cached page shows whatever
                // places were near when it was stored.
                if (it.isCache) {
                    emitter.onNext(it)
                } else {
                    // 周边地址放在前面，接口返回的地址列表插入到最前
                    val cAddressList = if (pageNO == 1) fetchAroundAddress(latitude, longitude) else ArrayList()
                    val remoteList = map?.list
                    if (remoteList != null && remoteList.isNotEmpty()) {
                        // The server's addresses go in at index 0, ahead of the nearby places.
                        // With 3 saved addresses and 10 nearby places, page 1 holds 13 items, the
                        // saved ones at indices 0 to 2. Later pages get no nearby places, so they
                        // hold only the server's items.
                        cAddressList.addAll(0, remoteList)
                    }
                    // When the payload is null, both the merge and this assignment are skipped,
                    // and a result with null data is emitted.
                    map?.list = cAddressList
                    // A new HttpResult is built with the same message, code and cache flag, so
                    // only the list differs from what the server sent.
                    emitter.onNext(HttpResult(it.msg, it.code, map, it.isCache))
                }
            }.compose(RxSchedulers.io_main())
        }.subscribeWith(object : HttpObserver<MultiPageEntity<AddressListEntity>>(pageNO == 1, key) {
            // Same handling as in getAddressList. A null page, such as one emitted when the server
            // sent no payload, becomes an errorData message.
            override fun onHandleSuccess(data: MultiPageEntity<AddressListEntity>?, isCache: Boolean) {
                if (data == null) {
                    onHandleError("data is empty")
                } else {
                    data.cache = isCache
                    addressListData?.setValue(data)
                }
            }

            override fun onHandleError(errInfo: String?) {
                errorData.setValue(errInfo)
            }
        }))
    }

    /**
     * 添加新的地址信息
     * @param name String
     * @param phone String
     * @param provinceName String
     * @param cityName String
     * @param countyName String
     * @param mapAddress String
     * @param detailAddress String
     * @param longitude Double
     * @param latitude Double
     * @param isDefault Int
     */
    fun addAddress(name: String?, phone: String?, provinceName: String?, cityName: String?, countyName: String?, mapAddress: String?,
                   detailAddress: String?, longitude: Double, latitude: Double, isDefault: Int) {
        // Sends the new address to the server and passes whatever the server returns to
        // successData. Update, delete and set-default write to the same successData, so a screen
        // that fires several of them cannot tell from the LiveData alone which call finished.
        addSubscribe(HttpFactory.create()
                ?.addAddress(name, phone, provinceName, cityName, countyName, mapAddress, detailAddress, longitude, latitude, isDefault)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<Any>() {
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        successData.setValue(data)
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.setValue(errInfo)
                    }
                }))
    }

    /**
     * 更新地址信息
     * @param name String
     * @param phone String
     * @param provinceName String
     * @param cityName String
     * @param countyName String
     * @param mapAddress String
     * @param detailAddress String
     * @param longitude Double
     * @param latitude Double
     * @param isDefault Int
     */
    fun updateAddress(addressId: Int?, name: String?, phone: String?, provinceName: String?, cityName: String?, countyName: String?, mapAddress: String?,
                      detailAddress: String?, longitude: Double, latitude: Double, isDefault: Int) {
        // Same as addAddress, except addressId picks the stored address to change.
        addSubscribe(HttpFactory.create()
                ?.updateAddress(addressId, name, phone, provinceName, cityName, countyName, mapAddress, detailAddress, longitude, latitude, isDefault)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<Any>() {
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        successData.setValue(data)
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.setValue(errInfo)
                    }
                }))
    }

    /**
     * 删除收货地址
     * @param addressIds String
     */
    fun deleteAddress(addressIds: String) {
        // addressIds is passed through exactly as the caller gives it.
        addSubscribe(HttpFactory.create()
                ?.deleteAddress(addressIds)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<Any>() {
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        successData.setValue(data)
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.setValue(errInfo)
                    }
                }))
    }

    /**
     * 设置默认收货地址
     * @param addressId Int
     * @param isDefault Int
     */
    fun setDefaultAddress(addressId: Int, isDefault: Int) {
        // Success and failure go to the same shared successData and errorData as the other write
        // calls.
        addSubscribe(HttpFactory.create()
                ?.setDefaultAddress(addressId, isDefault)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<Any>() {
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        successData.setValue(data)
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.setValue(errInfo)
                    }
                }))
    }

    /**
     * 获取所有的省市区数据
     * @param provinceNames ArrayList<String>?
     * @param cityNames ArrayList<List<String>>?
     * @param areaNames ArrayList<List<List<String>>>?
     */
    fun getProvinceCityAreaList(provinceNames: ArrayList<String>?, cityNames: ArrayList<List<String>>?, areaNames: ArrayList<List<List<String>>>?) {
        // The id lists mirror the caller's name lists index for index: provinceNames[i],
        // cityNames[i][j] and areaNames[i][j][k] describe the same entries as provinceIdList[i],
        // cityIdList[i][j] and areaIdList[i][j][k].
        val provinceIdList = ArrayList<Int?>()
        val cityIdList = ArrayList<List<Int?>>()
        val areaIdList = ArrayList<List<List<Int>>>()
        // The caller's name lists are filled inside this Observable body, before onNext. By the
        // time provinceCityAreaData is set, they are complete. A null or empty parse leaves them
        // untouched and emits a model with empty id lists.
        Observable.create<ProvinceCityModel> {
            val json = context.getFromAssets("province_city.json")
            val type = object : TypeToken<List<ProvinceCityEntity>>() {}.type
            val list = GsonUtil.getInstance().fromJson<List<ProvinceCityEntity>>(json, type)
            // 省数据解析
            list?.let { lpcList ->
                if (lpcList.isNotEmpty()) {
                    // Every province adds exactly one entry to each of the four lists, even when
                    // it has no cities, so the indexes stay aligned.
                    lpcList.forEach { projItem ->
                        provinceNames?.add(projItem.name ?: "")
                        provinceIdList.add(projItem.id)
                        // 城市
                        val cityList = ArrayList<String>()
                        val areaList = ArrayList<List<String>>()
                        val cityIdItemList = ArrayList<Int?>()
                        val areaIdItemList = ArrayList<List<Int>>()
                        // A province whose cityList is null or empty gets empty city and area
                        // lists at its index.
                        projItem.cityList?.let { mcList ->
                            if (mcList.isNotEmpty()) {
                                mcList.forEach { cItem ->
                                    cityList.add(cItem.name ?: "")
                                    cityIdItemList.add(cItem.id)
                                    val areaItem = ArrayList<String>()
                                    val areaIdItem = ArrayList<Int>()
                                    val itemList = cItem.areas
                                    // A city without an areas list gets a single area entry that
                                    // repeats the city's own name and id. For example, a province
                                    // with city A (areas a, b, c) and city B (no areas) yields the
                                    // area names [[a, b, c], [B]].
                                    if (itemList != null) {
                                        itemList.forEach {
                                            areaItem.add(it.name ?: "")
                                            areaIdItem.add(it.id)
                                        }
                                    } else {
                                        // 没有区级数据的城市，用城市本身填充
                                        areaItem.add(cItem.name ?: "")
                                        areaIdItem.add(cItem.id)
                                    }
                                    areaList.add(areaItem)
                                    areaIdItemList.add(areaIdItem)
                                }
                            }
                        }
                        cityNames?.add(cityList)
                        cityIdList.add(cityIdItemList)
                        areaNames?.add(areaList)
                        areaIdList.add(areaIdItemList)
                    }
                }
            }
            // Only the id lists travel in the model. The names reach the caller through the lists
            // it passed in.
            it.onNext(ProvinceCityModel(provinceIdList, cityIdList, areaIdList))
            it.onComplete()
        }.compose(RxSchedulers.io_main()).safeSubscribe(object : Observer<ProvinceCityModel> {
            override fun onComplete() {
                LogUtil.i("获取省市区数据完成...")
            }

            override fun onSubscribe(d: Disposable) {
            }

            // Publishes the finished id model. Errors thrown while reading or parsing the asset
            // reach onError and are forwarded to errorData.
            override fun onNext(t: ProvinceCityModel) {
                provinceCityAreaData?.let {
                    it.value = t
                }
            }

            override fun onError(e: Throwable?) {
                e?.printStackTrace()
                errorData.setValue(e?.message)
            }
        })
    }

    /**
     * 获取城市列表数据
     */
    fun getCityList() {
        // Reads and parses city.json. Any exception is passed on as an Rx error, which onError
        // below only prints, so a failure leaves cityListData unchanged.
        Observable.create<CityDataEntity> {
            try {
                val json = context.getFromAssets("city.json")
                val cityDataEntity = GsonUtil.getInstance().fromJson<CityDataEntity>(json, CityDataEntity::class.java)
                it.onNext(cityDataEntity)
            } catch (e: Exception) {
                it.onError(e)
            }
        }.doOnNext {
            // Gives each city an index of the first character of its pinyin, or "#" when the
            // pinyin is null or empty. For example, "beijing" gets "b", with the case kept as is.
            // The list is then sorted in place by its elements' natural order, after every index
            // is set.
            it.cityList?.run {
                forEach { item ->
                    item.index = if (item?.pinyin.isNullOrEmpty()) {
                        "#"
                    } else {
                        item.pinyin?.substring(0, 1)
                    }
                }
                sort()
            }
        }.compose(RxSchedulers.io_main()).safeSubscribe(object : Observer<CityDataEntity> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            // Publishes the parsed city data with the indexes already set and the list sorted.
            override fun onNext(t: CityDataEntity) {
                cityListData?.setValue(t)
            }

            override fun onError(e: Throwable?) {
                e?.printStackTrace()
            }
        })
    }

    /**
     * 通过地区查询相应的地址信息
     * @param keyWord String
     * @param city String
     */
    fun searchAddressByArea(keyWord: String, city: String) {
        // Asks AMap for typed-input tips for keyWord within city, and delivers them asynchronously
        // through the listener.
        val query = InputtipsQuery(keyWord, city)
        // Keeps the tips within the given city.
        query.cityLimit = true
        val inputtips = Inputtips(context, query)
        inputtips.setInputtipsListener(object : Inputtips.InputtipsListener {
            override fun onGetInputtips(list: MutableList<Tip>?, rCode: Int) {
                // Other result codes are dropped without touching errorData, so the screen keeps
                // its previous tips. A successful response with a null list is published as null.
                if (rCode == 1000) {// 正确返回
                    searchAddressData?.setValue(list)
                }
            }
        })
        inputtips.requestInputtipsAsyn()
    }

    /**
     * 获取周边POI数据
     * @param latitude Double
     * @param longitude Double
     */
    fun fetchAroundPoi(latitude: Double, longitude: Double) {
        // Asynchronous counterpart of fetchAroundAddress: one page of up to 20 POIs with an empty
        // keyword and type, within 1000 m. The result goes to aroundPoiData instead of being
        // returned.
        val query = PoiSearch.Query("", "")
        query.pageSize = 20// 设置每页最多返回多少条poiItem
        query.pageNum = 1// 设置查询页码
        val poiSearch = PoiSearch(context, query)
        poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
            override fun onPoiSearched(result: PoiResult?, rCode: Int) {
                if (rCode == 1000) {// 如果搜索成功
                    // The POI list may be null even when the code signals success, and it is
                    // published as is.
                    aroundPoiData?.setValue(result?.pois)
                }
            }

            override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {
            }
        })
        // 设置周边搜索的中心点以及半径，单位:米
        poiSearch.bound = PoiSearch.SearchBound(LatLonPoint(latitude, longitude), 1000)
        // Starts the search. The listener must already be set, so this stays last.
        poiSearch.searchPOIAsyn()
    }

    /**
     * 格式化地址信息，返回Map(keys ： province、city、county)
     * @param address String
     * @return Map<String, String?>
     */
    fun fetchProvinceCityCounty(address: String): Map<String, String?> {
        // The named groups are read by position, as 1, 2 and 3. Bracketed classes such as [^自治州]
        // exclude single characters, not the whole word. For example, "浙江省杭州市西湖区" gives 浙江省, 杭州市
        // and 西湖区.
        val pattern = Pattern.compile("(?<province>[^省]+省|[^市]+市|.+自治区)(?<city>[^自治州]+自治州|[^市]+市|[^盟]+盟|[^地区]+地区|.+区划)(?<county>[^市]+市|[^县]+县|[^旗]+旗|.+区)")
        var formatAddress = address
        // 直辖市在地址前补上省级名称
        when {
            // A prefix such as "北京市朝阳区" becomes "北京市北京市朝阳区". The pattern then gives province 北京市,
            // city 北京市 and county 朝阳区.
            formatAddress.startsWith("北京") -> formatAddress = "北京市$formatAddress"
            formatAddress.startsWith("天津") -> formatAddress = "天津市$formatAddress"
            formatAddress.startsWith("上海") -> formatAddress = "上海市$formatAddress"
            formatAddress.startsWith("重庆") -> formatAddress = "重庆市$formatAddress"
            else -> {}
        }
        val matcher = pattern.matcher(formatAddress)
        var province: String? = null
        var city: String? = null
        var county: String? = null
        val resultMap = LinkedHashMap<String, String?>()
        // Every match overwrites the previous one, so the last match in the string wins. With no
        // match, all three stay null.
        while (matcher.find()) {
            province = matcher.group(1)
            city = matcher.group(2)
            county = matcher.group(3)
        }
        // All three keys are always present, in the order province, city, county, with null values
        // when the address did not match.
        resultMap["province"] = province
        resultMap["city"] = city
        resultMap["county"] = county
        return resultMap
    }

}
