/*
 * Runs the home screen. On first lazy display it asks for storage and fine-location permission and
 * fires the view model's home requests. Results from each view-model stream go to a store adapter
 * whose header view holds banners, menu, ads and product sections. A one-shot AMap fix, or an
 * UpAddressEvent from elsewhere, writes city and coordinates into MallApplication and reloads the
 * store list for that position. Navigation and the "again_location"/"refresh" commands travel over
 * RxBus. Location and RxBus subscriptions are released in onDestroyView.
 */
package com.solrarix.mall.liquor.ui.home

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.wrapper.HeaderFooterWrapper
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.MallApplication
import com.solrarix.mall.liquor.MallUserSPUtil
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.adapter.HomeStoreAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.base.RxBusObserver
import com.solrarix.mall.liquor.model.ActiveListEntity
import com.solrarix.mall.liquor.model.BookingCommodityBean
import com.solrarix.mall.liquor.model.CrazyListBean
import com.solrarix.mall.liquor.model.GoodsListEntity
import com.solrarix.mall.liquor.model.GroupGoodsEntity
import com.solrarix.mall.liquor.model.HomeAdEntity
import com.solrarix.mall.liquor.model.HomeBannerEntity
import com.solrarix.mall.liquor.model.HomeMenuEntity
import com.solrarix.mall.liquor.model.KillListBean
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.StoreListEntity
import com.solrarix.mall.liquor.model.event.StartBrotherEvent
import com.solrarix.mall.liquor.model.event.UpAddressEvent
import com.solrarix.mall.liquor.model.event.UpLocationEvent
import com.solrarix.mall.liquor.ui.address.SelectCityFragment
import com.solrarix.mall.liquor.ui.mall.MallSearchFragment
import com.solrarix.mall.liquor.ui.mall.StoreHomeFragment
import com.solrarix.mall.liquor.ui.message.MsgCenterFragment
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : MVVMFragment<HomeViewModel>(), View.OnClickListener, AMapLocationListener {
    // This wrapper, not mAdapter, is what the RecyclerView holds, so it adds the header row and
    // receives the change notifications.
    private var mHeaderFooterWrapper: HeaderFooterWrapper? = null
    // Null until the first showHomeStore call; every observer reaches it through ?., so data
    // arriving before it exists is dropped.
    private var mAdapter: HomeStoreAdapter? = null
    // The one list the adapter was built with: updates clear and refill it in place and never
    // replace it, or the adapter would keep showing the old object.
    private val mStoreList = ArrayList<StoreListEntity>()
    // Stays null until permission is granted and initLocation runs; the "again_location" handler
    // reads null as "ask for permission first".
    var mLocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null

    // Only wires the three title-bar clicks; all data loading waits for onLazyInitView.
    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        tv_location_name.setOnClickListener(this)
        iv_title_message.setOnClickListener(this)
        ll_search_bar.setOnClickListener(this)
    }

    //懒加载的网络请求在这里做
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        UserDataUtil.addClickLoginView(context, tv_location_name)
        UserDataUtil.addClickLoginView(context, iv_title_message)
        // Placeholder label kept until onLocationChanged, noPermission or an UpAddressEvent
        // overwrites it.
        tv_location_name.text = "定位中"
        // Builds the adapter and header with the still-empty list before any request is sent, so
        // the observers below have an adapter to fill.
        showHomeStore(mStoreList)

        // The store list is not requested here; it is first loaded from onLocationChanged once
        // coordinates exist.
        checkPermission()

        mViewModel?.getHomeBanner()
        mViewModel?.getHomeMenu()
        mViewModel?.getHomeAD()
        mViewModel?.getGoodsList(null, 1, null, "2")
        //预约商品列表
        mViewModel?.getBookingCommodityList(null, 1)
        //团购
        mViewModel?.getWineSpellGroupList(null, 1)
        //秒杀
        mViewModel?.getSecondsKillList(null, 1)
        //疯狂砍价
        mViewModel?.getCrazyBargainingList(null, 1)
        mViewModel?.getHomeActive()
    }

    // The view model is constructed with the fragment's context.
    override fun createViewModel(): HomeViewModel {
        return HomeViewModel(context)
    }

    // Runs on every return to view: a logged-in user gets a fresh unread-count request, while a
    // logged-out user gets the dot hidden with no request.
    override fun onSupportVisible() {
        super.onSupportVisible()
        mAdapter?.onSupportVisible()
        if (MallUserSPUtil.getUtil()?.isUserLogin() == true) {
            mViewModel?.getMessageUnreadCount()
        } else {
            dl_message_dot.visibility = View.GONE
        }
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        mAdapter?.onSupportInvisible()
    }

    // Stops, unregisters and destroys the location client, then drops the RxBus subscriptions from
    // onSubscribeEvent so no handler touches the destroyed views.
    override fun onDestroyView() {
        super.onDestroyView()
        mLocationClient?.stopLocation()
        mLocationClient?.unRegisterLocationListener(this)
        mLocationClient?.onDestroy()
        mLocationOption = null
        RxBus.getDefault().unregister(this)
    }

    ///权限校验
    private fun checkPermission() {
        // Storage and fine location are asked for in one request. hasPermission calls initLocation
        // without looking at isAll, so a partial grant still starts location.
        XXPermissions.with(activity)
            .permission(Permission.Group.STORAGE)
            .permission(Permission.ACCESS_FINE_LOCATION)
            .request(object : OnPermission {
                override fun noPermission(denied: List<String>, quick: Boolean) {
                    //定位失败
                    tv_location_name.text = "定位失败"
                    // Tells other subscribers location failed; this fragment's own String handler
                    // does not react to this value.
                    RxBus.getDefault().post("location_failed")
                }

                override fun hasPermission(granted: List<String>, isAll: Boolean) {
                    initLocation()
                }
            })
    }

    /**
     * 初始化定位
     */
    private fun initLocation() {
        //初始化client
        mLocationClient = AMapLocationClient(context)
        // Each call builds a new client, and the listener is attached before the options are set
        // and startLocation is called.
        mLocationClient?.setLocationListener(this)
        mLocationOption = AMapLocationClientOption()
        /**
         * 设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
         */
        mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
        mLocationOption?.isNeedAddress = true
        //单位是毫秒
        mLocationOption?.interval = 10000L
        // Once mode gives one fix per startLocation, which is why the "again_location" handler
        // calls startLocation again instead of waiting for updates.
        mLocationOption?.isOnceLocation = true
        /**
         * 设置是否开启定位缓存机制
         */
        mLocationOption?.isLocationCacheEnable = true
        mLocationOption?.isWifiActiveScan = true
        /**
         * 设置是否允许模拟位置
         */
        mLocationOption?.isMockEnable = true

        //给定位客户端对象设置定位参数
        mLocationClient?.setLocationOption(mLocationOption)
        //启动定位
        mLocationClient?.startLocation()
    }

    // An errorCode of 0 is treated as success; any other code, or a null location, is only logged
    // and leaves the label and stored position untouched.
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            if (amapLocation.errorCode == 0) {
                LogUtil.d("AmapSuccess>>>" + amapLocation.toString())
                val poiName = amapLocation.poiName
                val aoiName = amapLocation.aoiName
                // The label falls back to poiName when aoiName is null or an empty string; any other
                // aoiName is shown as it is.
                tv_location_name.text = if (aoiName.isNullOrEmpty()) poiName else aoiName
                val lon = amapLocation.longitude
                val lat = amapLocation.latitude

                // Reloads the stores around the new fix; the result arrives through the
                // storeListData observer.
                mViewModel?.getStoreList(1, lon, lat, 0, 1)

                MallApplication.getInstance()?.userCity = amapLocation.city
                // Saves the label text rather than poiName, so the stored name is whichever of
                // aoiName or poiName was displayed.
                MallApplication.getInstance()?.poiName = tv_location_name.text.toString()
                MallApplication.getInstance()?.longitude = lon
                MallApplication.getInstance()?.latitude = lat
                // 位置发生变化时通知切换地址角标
                val upAddressEvent = UpLocationEvent(amapLocation.city, amapLocation.latitude, amapLocation.longitude)
                RxBus.getDefault().post(upAddressEvent)
                // Coordinates are uploaded only for a logged-in user; others still get the local
                // update and the store reload.
                if (MallUserSPUtil.getUtil()?.isUserLogin() == true) {
                    //用户登录状态--上传坐标
                    mViewModel?.updateUserLocation(lat, lon)
                }
            } else {
                //定位失败
                LogUtil.e("AmapError>>>location Error, ErrCode:" + amapLocation.errorCode + ", errInfo:" + amapLocation.errorInfo)
            }
        } else {
            LogUtil.e("定位返回数据异常")
        }
    }

    // Each view id posts a StartBrotherEvent carrying a new fragment instance, leaving the actual
    // navigation to whoever handles that event.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_title_message -> {
                RxBus.getDefault().post(StartBrotherEvent(MsgCenterFragment()))
            }
            R.id.ll_search_bar -> {
                RxBus.getDefault().post(StartBrotherEvent(MallSearchFragment()))
            }
            R.id.tv_location_name -> {
                RxBus.getDefault().post(StartBrotherEvent(SelectCityFragment()))
            }
        }
    }

    // Each registration forwards one view-model stream to the matching adapter method; the adapter
    // fills its header sections from them.
    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.messageUnreadCountData, object : Observer<Int> {
            override fun onChange(data: Int) {
                LogUtil.i("消息未读数量>>>$data")
                // The dot shows only for a positive count; zero or a negative value hides it.
                dl_message_dot.visibility = if (data > 0) View.VISIBLE else View.GONE
            }
        })

        registerObserver(mViewModel?.homeBannerData, object : Observer<ArrayList<HomeBannerEntity>> {
            override fun onChange(banners: ArrayList<HomeBannerEntity>) {
                mAdapter?.getHomeBannerSuccess(banners)
            }
        })

        registerObserver(mViewModel?.homeMenuData, object : Observer<ArrayList<HomeMenuEntity>> {
            override fun onChange(list: ArrayList<HomeMenuEntity>) {
                mAdapter?.getHomeMenuSuccess(list)
            }
        })

        registerObserver(mViewModel?.homeADData, object : Observer<MultiPageEntity<HomeAdEntity>> {
            override fun onChange(data: MultiPageEntity<HomeAdEntity>) {
                mAdapter?.getHomeADSuccess(data)
            }
        })

        registerObserver(mViewModel?.goodsListData, object : Observer<List<GoodsListEntity>> {
            override fun onChange(data: List<GoodsListEntity>) {
                mAdapter?.getGoodsListSuccess(data)
            }
        })

        /*预约商品列表*/

        registerObserver(mViewModel?.bookingCommodityListData, object : Observer<List<BookingCommodityBean>> {
            override fun onChange(data: List<BookingCommodityBean>) {
                mAdapter?.getBookingCommodityListSuccess(data)
            }
        })

        /*团购商品列表*/

        registerObserver(mViewModel?.wineSpellGroupListData, object : Observer<List<GroupGoodsEntity>> {
            override fun onChange(data: List<GroupGoodsEntity>) {
                mAdapter?.getWineSpellGroupListDataListSuccess(data)
            }
        })

        /*秒杀商品列表*/

        registerObserver(mViewModel?.secondsKillListData, object : Observer<List<KillListBean>> {
            override fun onChange(data: List<KillListBean>) {
                mAdapter?.getSecondsKillListDataListSuccess(data)
            }
        })

        /*疯狂砍价商品列表*/

        registerObserver(mViewModel?.crazyBargainingListData, object : Observer<List<CrazyListBean>> {
            override fun onChange(data: List<CrazyListBean>) {
                mAdapter?.getCrazyBargainingListDataListSuccess(data)
            }
        })

        /*活动专区商品列表*/

        registerObserver(mViewModel?.homeActiveData, object : Observer<MultiPageEntity<ActiveListEntity>> {
            override fun onChange(data: MultiPageEntity<ActiveListEntity>) {
                mAdapter?.getHomeActiveSuccess(data)
            }
        })

        // Store results are copied into the shared list, and the wrapper is notified through
        // showHomeStore.
        registerObserver(mViewModel?.storeListData, object : Observer<MultiPageEntity<StoreListEntity>> {
            override fun onChange(data: MultiPageEntity<StoreListEntity>) {
                mStoreList.clear()
                // A null or empty list leaves mStoreList empty, so a reload with no stores clears
                // the old rows.
                data.list?.let { if (!it.isNullOrEmpty()) mStoreList.addAll(it) }
                showHomeStore(mStoreList)
            }
        })
    }

    // The first call builds the adapter, header and wrapper; every later call only notifies the
    // wrapper. The parameter shadows the field, but both callers pass the field itself.
    private fun showHomeStore(mStoreList: ArrayList<StoreListEntity>) {
        if (mAdapter == null) {
            mAdapter = HomeStoreAdapter(context, mStoreList, R.layout.recycler_item_store)
            initLinearLayoutManager(rv_discover_store, 1)
            // This decoration overrides nothing, so it adds no offsets or drawing.
            rv_discover_store.addItemDecoration(object : RecyclerView.ItemDecoration() {})
            mHeaderFooterWrapper = HeaderFooterWrapper(context, mAdapter)
            val headerLabel = UIUtils.getXmlView(context, R.layout.header_home)
            // The header is filled by the adapter before it is added to the wrapper and the
            // wrapper is set on the RecyclerView.
            mAdapter?.convertHeaderView(headerLabel)
            mHeaderFooterWrapper?.addHeaderView(headerLabel)
            rv_discover_store.adapter = mHeaderFooterWrapper
            mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // 位置减去头部视图
                    val item = mAdapter?.getItem(position - 1)
                    val bundle = Bundle()
                    // An item that cannot be found opens the store page with store_id 0.
                    bundle.putInt("store_id", item?.storeId ?: 0)
                    RxBus.getDefault().post(StartBrotherEvent(StoreHomeFragment.newInstance(bundle)))
                }
            })
        } else {
            mHeaderFooterWrapper?.notifyDataSetChanged()
        }
    }

    // Both subscriptions are registered under this fragment, and onDestroyView removes them with
    // one unregister call.
    override fun onSubscribeEvent() {
        super.onSubscribeEvent()
        RxBus.getDefault().register(this, RxBus.getDefault().toObservable(String::class.java)
            .subscribeWith(object : RxBusObserver<String>() {
                override fun onEvent(event: String) {
                    // "again_location" (the select-city and address headers) runs the once-mode client again;
                    // with location refused there is none and the permission is asked for again.
                    if ("again_location" == event) {
                        if (mLocationClient == null) checkPermission() else mLocationClient?.startLocation()
                    }
                    // Reuses the last stored coordinates. Without an application instance both
                    // become 0.0, so the request is sent for position (0.0, 0.0).
                    if ("refresh" == event) {
                        //刷新列表数据
                        mViewModel?.getStoreList(
                            1,
                            MallApplication.getInstance()?.longitude ?: 0.0,
                            MallApplication.getInstance()?.latitude ?: 0.0,
                            0,
                            1
                        )
                    }
                }
            }))
        //定位切换
        RxBus.getDefault().register(this, RxBus.getDefault().toObservable(UpAddressEvent::class.java)
            .subscribeWith(object : RxBusObserver<UpAddressEvent>() {
                // A chosen address replaces the stored city, name and coordinates exactly as a GPS
                // fix would. The label takes event.poiName directly, and the stores are reloaded
                // for that point.
                override fun onEvent(event: UpAddressEvent) {
                    val lon = event.longitude
                    val lat = event.latitude
                    MallApplication.getInstance()?.userCity = event.city
                    MallApplication.getInstance()?.poiName = event.poiName
                    MallApplication.getInstance()?.longitude = lon
                    MallApplication.getInstance()?.latitude = lat
                    tv_location_name.text = event.poiName
                    mViewModel?.getStoreList(1, lon, lat, 0, 1)
                }
            }))
    }

    override fun getLayoutId(): Int = R.layout.fragment_home

    companion object {
        /**
         * Arguments are set to an empty bundle; nothing in the fragment reads them.
         */
        fun newInstance(): HomeFragment {
            val fragment = HomeFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }
}
