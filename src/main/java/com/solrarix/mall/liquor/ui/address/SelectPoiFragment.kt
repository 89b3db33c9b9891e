/*
 * Lets the user pick a delivery location, either by panning an AMap map or by typing an address
 * search, and returns the choice as a SelectPoiEntity through a fragment result before popping
 * itself. The fragment is the map's LocationSource: the map calls activate, which creates a
 * location client that feeds onLocationChanged. The first successful fix zooms, centres and drops
 * a marker. Each finished camera move sends the map centre to the view model, and the observers
 * registered in dataObserver fill the nearby-POI, city and search-tip lists. One search box serves
 * two modes: while the city panel is open it filters cities, otherwise it searches addresses in
 * the city shown in tv_select_city.
 */
package com.solrarix.mall.liquor.ui.address

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.PoiItem
import com.amap.api.services.help.Tip
import com.jakewharton.rxbinding2.widget.RxTextView
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.utils.LogUtil
import com.solrarix.mall.liquor.MallApplication
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.CitySelectAdapter
import com.solrarix.mall.liquor.adapter.SearchAddressAdapter
import com.solrarix.mall.liquor.adapter.SelectPoiAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.CityDataEntity
import com.solrarix.mall.liquor.model.SelectPoiEntity
import com.solrarix.mall.liquor.widget.RecycleViewDivider
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_select_poi.*

class SelectPoiFragment : MVVMFragment<AddressViewModel>(), LocationSource, AMapLocationListener,
        AMap.OnCameraChangeListener, View.OnClickListener {
    // Both item-click handlers store their result under this key, so a caller reading the fragment
    // result must use the same key.
    companion object {
        const val EXTRA_SELECT_POI = "select_poi"

        fun newInstance(args: Bundle): SelectPoiFragment {
            val fragment = SelectPoiFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // Set by activate and cleared by deactivate; while it is non-null, each successful fix is
    // forwarded to it so the map can draw the user's position.
    private var mListener: LocationSource.OnLocationChangedListener? = null
    // Created lazily in activate and destroyed in deactivate. While it is null, the startLocation
    // and stopLocation calls in the visibility callbacks do nothing.
    private var mLocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null

    private var aMap: AMap? = null

    private var mAdapter: SelectPoiAdapter? = null
    // This single list instance is handed to SelectPoiAdapter, and the observer clears and refills
    // it in place. After the first delivery, notifyDataSetChanged is therefore enough; assigning a
    // new list would leave the adapter showing the old one.
    private val mList = ArrayList<PoiItem>()
    // Latest successful fix. It stays null until the first fix, so the my-location button does
    // nothing before then.
    private var mLatLng: LatLng? = null
    private var isFirstLoc = true

    private var mCityAdapter: CitySelectAdapter? = null
    private var mSearchAdapter: SearchAddressAdapter? = null
    // Shared with SearchAddressAdapter in the same in-place way as mList.
    private val mTipList = ArrayList<Tip>()

    override fun createViewModel(): AddressViewModel {
        return AddressViewModel(context)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })

        iv_my_location.setOnClickListener(this)
        ll_select_city.setOnClickListener(this)

        RxTextView.textChanges(et_search_city).subscribe(object : Consumer<CharSequence> {
            override fun accept(t: CharSequence) {
                if(fl_select_city.visibility==View.VISIBLE){
                    mCityAdapter?.filter?.filter(t)
                }else {
                    // A non-empty query is searched within the city label's current text. If no
                    // city is known yet, that text is the placeholder set in onEnterAnimationEnd.
                    if(t.isNotEmpty()){
                        val city = tv_select_city.text.toString()
                        mViewModel?.searchAddressByArea(t.toString(),city)
                    }else{
                        // Clearing the box empties the search results and brings back the map and
                        // the POI list; the guard in the tip observer keeps a late reply from
                        // reopening the search list.
                        mSearchAdapter?.clear()
                        fl_map_view.visibility = View.VISIBLE
                        rv_select_address.visibility = View.VISIBLE
                        rv_search_address.visibility = View.GONE
                    }
                }
            }
        })
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Falls back to a placeholder label when the application holds no user city yet.
        val userCity = MallApplication.instance?.userCity ?: "定位中"
        tv_select_city.text = userCity

        // The map view is created only after the enter animation, with the state saved in
        // onSaveInstanceState, so all map work starts here and not in viewCreate.
        mapView.onCreate(savedInstanceState)
        if (aMap == null) {
            aMap = mapView.map
        }
        // initMap must run after aMap is obtained: every call in it goes through aMap?. and would
        // silently do nothing on null.
        initMap()
        mapView.onResume()
        mViewModel?.getCityList()
    }

    private fun initMap() {
        // Registering this fragment as the location source and camera listener is what routes
        // fixes to activate/onLocationChanged and camera stops to onCameraChangeFinish.
        aMap?.setLocationSource(this)
        aMap?.setOnCameraChangeListener(this)
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationType(5)
        myLocationStyle.showMyLocation(false)
        // 10000 ms, the same interval that activate gives the location client.
        myLocationStyle.interval(10000)//时间间隔
        myLocationStyle.strokeColor(resources.getColor(R.color.colorPrimary))
        myLocationStyle.strokeWidth(0f)
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))
        aMap?.setMyLocationStyle(myLocationStyle)
        val uiSettings = aMap?.uiSettings
        // The built-in location button is hidden; iv_my_location takes its place through onClick.
        uiSettings?.isMyLocationButtonEnabled = false
        uiSettings?.isZoomControlsEnabled = false
        uiSettings?.logoPosition = 2
        // Enabled last, after setLocationSource, so the map uses this fragment as its location
        // source.
        aMap?.isMyLocationEnabled = true
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // aMap stays null until onEnterAnimationEnd has run, so the map view is resumed only once
        // it has been set up.
        if (mapView != null && aMap != null) {
            mapView.onResume()
        }
        // Restarts a client that onSupportInvisible stopped. Before activate has run, the client
        // is null and this does nothing.
        mLocationClient?.startLocation()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        mapView.onPause()
        mLocationClient?.stopLocation()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_select_poi
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops and destroys the location client and drops the listener before the map view itself
        // is destroyed.
        deactivate()
        mapView.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_my_location -> {
                // Recentres on the last fix and keeps the current zoom.
                mLatLng?.let {
                    aMap?.moveCamera(CameraUpdateFactory.changeLatLng(it))
                }
            }

            R.id.ll_select_city -> {
                // The arrow's selected state records whether the city panel is open. When it is
                // selected, this click closes the panel and restores the map; when it is not, the
                // click opens the panel. The state is flipped afterwards.
                if (iv_select_arrow.isSelected) {
                    et_search_city.hint = "请输入您的收货地址"
                    fl_map_view.visibility = View.VISIBLE
                    rv_select_address.visibility = View.VISIBLE
                    fl_select_city.visibility = View.GONE
                } else {
                    et_search_city.hint = "搜索城市/行政区"
                    fl_map_view.visibility = View.GONE
                    rv_select_address.visibility = View.GONE
                    fl_select_city.visibility = View.VISIBLE
                }

                iv_select_arrow.isSelected = !iv_select_arrow.isSelected
            }
        }
    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            // Only errorCode 0 is treated as success; any other code is just logged and the map is
            // left unchanged.
            if (amapLocation.errorCode == 0) {
                LogUtil.d("AmapSuccess>>>$amapLocation")
                //定位成功回调信息，设置相关消息
                mListener?.onLocationChanged(amapLocation)// 显示系统小蓝点
                mLatLng = LatLng(amapLocation.latitude, amapLocation.longitude)
                // Runs on the first successful fix only: zoom to 17, centre on the fix, and add
                // one marker there. Later fixes update mLatLng but never move the marker or the
                // camera.
                if (isFirstLoc) {
                    aMap?.moveCamera(CameraUpdateFactory.zoomTo(17f))
                    aMap?.moveCamera(CameraUpdateFactory.changeLatLng(mLatLng))
                    val myMarker = BitmapFactory.decodeResource(resources, R.drawable.ic_map_my_mark)
                    //初始化Marker
                    val options = MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(myMarker))
                            .position(mLatLng)
                            .zIndex(5f)
                            .draggable(false)
                    //添加到地图
                    aMap?.addMarker(options)
                    isFirstLoc = false
                }

            } else {
                //显示错误信息，ErrCode是错误码，errInfo是错误信息
                LogUtil.e("AmapError>>>location Error, ErrCode:" + amapLocation.errorCode + ", errInfo:"
                        + amapLocation.errorInfo)
            }
        }
    }

    // The client is built only once. A second activate call while a client exists only replaces
    // mListener and does not restart location.
    override fun activate(onLocationChangedListener: LocationSource.OnLocationChangedListener) {
        mListener = onLocationChangedListener
        if (mLocationClient == null) {
            mLocationClient = AMapLocationClient(context)
            mLocationClient?.setLocationListener(this)
            //设置定位参数
            mLocationOption = AMapLocationClientOption()

            //设置定位模式
            mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
            //设置定位间隔,单位毫秒
            mLocationOption?.interval = 10000
            //给定位客户端对象设置定位参数
            mLocationClient?.setLocationOption(mLocationOption)
            //启动定位
            mLocationClient?.startLocation()
        }
    }

    // Also called from onDestroyView. Resetting both fields to null lets a later activate build a
    // fresh client.
    override fun deactivate() {
        mListener = null
        mLocationClient?.stopLocation()
        mLocationClient?.onDestroy()
        mLocationClient = null
        mLocationOption = null
    }

    override fun onCameraChange(cameraPosition: CameraPosition?) {

    }

    // A null position or target falls back to 0.0 for both coordinates. Each finished move makes
    // one fetchAroundPoi call.
    override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
        val latitude = cameraPosition?.target?.latitude ?: 0.0
        val longitude = cameraPosition?.target?.longitude ?: 0.0
        mViewModel?.fetchAroundPoi(latitude, longitude)
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.aroundPoiData, object : Observer<List<PoiItem>> {
            override fun onChange(t: List<PoiItem>?) {
                // A null or empty delivery leaves mList empty, so the list is cleared rather than
                // keeping stale places.
                mList.clear()
                if (t != null && t.isNotEmpty()) {
                    mList.addAll(t)
                }
                showPoiAddress(mList)
            }
        })

        registerObserver(mViewModel?.cityListData, object : Observer<CityDataEntity> {
            override fun onChange(t: CityDataEntity?) {
                // Rebuilt only when the entity and its cityList are both non-null; a null delivery
                // leaves the current city list in place.
                t?.cityList?.let { showCityList(it) }
            }
        })

        registerObserver(mViewModel?.searchAddressData, object : Observer<List<Tip>> {
            override fun onChange(t: List<Tip>?) {
                // A reply that arrives after the box was cleared is dropped.
                if (et_search_city.text.isEmpty()) return
                mTipList.clear()
                if (t != null && t.isNotEmpty()) {
                    mTipList.addAll(t)
                }
                // Any reply that passes the guard switches to the search list, even an empty one,
                // which then shows no rows.
                fl_map_view.visibility = View.GONE
                rv_select_address.visibility = View.GONE
                rv_search_address.visibility = View.VISIBLE
                showSearchAddress(mTipList)
            }
        })
    }

    private fun showPoiAddress(list: ArrayList<PoiItem>) {
        if (mAdapter == null) {
            // The adapter and its click handler are set up on the first delivery; later deliveries
            // only notify the adapter.
            mAdapter = SelectPoiAdapter(context, list, R.layout.recycler_item_selece_poi)
            initLinearLayoutManager(rv_select_address, RecyclerView.VERTICAL)
            rv_select_address.adapter = mAdapter
            mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    //获取item
                    val poiItem = mAdapter?.getItem(position)
                    //获取结果并传递
                    val b = Bundle()
                    // Missing coordinates become 0.0; the province, city, district and title may
                    // be null.
                    b.putParcelable(EXTRA_SELECT_POI, SelectPoiEntity(poiItem?.provinceName,
                            poiItem?.cityName, poiItem?.adName,
                            poiItem?.latLonPoint?.latitude ?: 0.toDouble(),
                            poiItem?.latLonPoint?.longitude ?: 0.toDouble(),
                            poiItem?.title))
                    // The result is set with request code 1 before pop, so it is in place when
                    // this fragment leaves the stack.
                    setFragmentResult(1, b)
                    pop()
                }
            })
        } else {
            mAdapter?.notifyDataSetChanged()
        }

    }

    private fun showCityList(list: ArrayList<CityDataEntity.CityListBean>) {
        // Unlike the other two adapters, this one is rebuilt on every delivery. Because
        // mCityAdapter is reassigned, the text filter in viewCreate always acts on the newest
        // adapter.
        mCityAdapter = CitySelectAdapter(context, list, R.layout.list_item_select_city)
        lv_sidebar.setListView(lv_select_city)
        lv_select_city.adapter = mCityAdapter
        lv_select_city.setOnItemClickListener { parent, view, position, id ->
            val item = mCityAdapter?.getItem(position)
            //切换view
            rv_select_address.visibility = View.VISIBLE
            fl_map_view.visibility = View.VISIBLE
            fl_select_city.visibility = View.GONE
            //设置城市
            tv_select_city.text = item?.name
            // Resetting the arrow means the next ll_select_city click opens the city panel again.
            iv_select_arrow.isSelected = false
            // The panel is hidden before this delete. The resulting empty-text event therefore
            // takes the address branch in viewCreate, which clears old search results instead of
            // filtering cities.
            et_search_city.text.delete(0, et_search_city.text.length)
            et_search_city.hint = "请输入您的收货地址"
            hideSoftKeyboard()
        }
    }

    /**
     * 显示搜索结果
     */
    private fun showSearchAddress(list: ArrayList<Tip>) {
        if (mSearchAdapter == null) {
            mSearchAdapter = SearchAddressAdapter(context, list, R.layout.recycler_item_search_address)
            initLinearLayoutManager(rv_search_address, RecyclerView.VERTICAL)
            rv_search_address.addItemDecoration(RecycleViewDivider(mActivity, LinearLayoutManager.HORIZONTAL, 1, mActivity.resources.getColor(R.color.line_color)))
            rv_search_address.adapter = mSearchAdapter
            mSearchAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    //获取item
                    val tip = mSearchAdapter?.getItem(position)
                    //解析省市区
                    val area = tip?.district ?: ""
                    // The tip's district text is split by the view model. The province, city and
                    // county keys come back as null if the map or a key is absent.
                    val map = mViewModel?.fetchProvinceCityCounty(area)
                    //获取结果并传递
                    val b = Bundle()
                    b.putParcelable(EXTRA_SELECT_POI, SelectPoiEntity(
                            map?.get("province"), map?.get("city"), map?.get("county"),
                            tip?.point?.latitude ?: 0.toDouble(),
                            tip?.point?.longitude ?: 0.toDouble(),
                            tip?.name))
                    setFragmentResult(1, b)
                    pop()
                }
            })
        } else {
            // Later searches reuse the adapter, which already wraps mTipList.
            mSearchAdapter?.notifyDataSetChanged()
        }
    }

}
