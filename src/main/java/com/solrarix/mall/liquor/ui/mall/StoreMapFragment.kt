/*
 * Shows stores as markers on an AMap map, together with the user's own location dot. Once the
 * enter animation ends, the map view is created, initMap wires the fragment in as the map's
 * location source and sets the info-window adapter, and a store-list request is sent. dataObserver
 * then redraws one marker per returned store. Location fixes arrive through onLocationChanged;
 * they feed the blue dot, record mLatLng and centre the camera on the first fix only. The
 * visibility callbacks pause and resume the map view and stop and start the location client.
 */
package com.solrarix.mall.liquor.ui.mall

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.LogUtil
import com.renvafen.utils.StatusBarUtil
import com.solrarix.mall.liquor.MallApplication
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.StoreMapPopAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.StoreListEntity
import kotlinx.android.synthetic.main.fragment_store_map.*

class StoreMapFragment : MVVMFragment<MallViewModel>(), LocationSource, AMapLocationListener, View.OnClickListener, AMap.OnMarkerClickListener {


    // Only set in onEnterAnimationEnd, so every use goes through ?. and does nothing before then.
    private var aMap:AMap? = null
    // Created lazily in activate and nulled in deactivate, so the start and stop calls in the
    // visibility callbacks do nothing while it is absent.
    private var mLocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null
    // Set by the map in activate; fixes are forwarded to it to draw the dot, and while it is null
    // they are only stored.
    private var mListener: LocationSource.OnLocationChangedListener? = null
    // Marker whose info window counts as the open one; the first added marker sets it, and each
    // marker click replaces it.
    private var mCurrentMark:Marker? = null

    // Keeps the camera from jumping on later fixes, which arrive every 10000 ms; those fixes only
    // refresh mLatLng.
    private var isFirstLoc = true //是否是第一次定位

    // Holds the last successful fix and stays null until the first one, so the my-location button
    // does nothing before then.
    private var mLatLng:LatLng? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_store_map
    }

    override fun createViewModel(): MallViewModel {
        return MallViewModel(context)
    }

    // The cast requires the back button's parent to be a FrameLayout; its top margin equals the
    // status bar height, so the button sits below the status bar.
    override fun viewCreate(savedInstanceState: Bundle?) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarHeight = StatusBarUtil.getStatusBarHeight(context)
            val paramsBack = iv_title_back.layoutParams as FrameLayout.LayoutParams
            paramsBack.topMargin = statusBarHeight
        }
        iv_title_back.setOnClickListener(this)
        iv_zoom_big.setOnClickListener(this)
        iv_zoom_small.setOnClickListener(this)
        iv_my_location.setOnClickListener(this)
    }

    // mapView.onCreate must run before mapView.map is read. The request falls back to 0.0
    // coordinates when the application instance is null.
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        mapView.onCreate(savedInstanceState)
        if(aMap == null){
            aMap = mapView.map
        }
        initMap()
        mapView.onResume()

        val longitude = MallApplication.instance?.longitude ?: 0.0
        val latitude = MallApplication.instance?.latitude ?: 0.0
        mViewModel?.getStoreList(1,longitude,latitude,0,1)
    }

    private fun initMap() {
        // This makes the map call activate and deactivate on this fragment.
        aMap?.setLocationSource(this)//设置了定位的监听

        val style = MyLocationStyle()
        style.myLocationType(5)
        style.showMyLocation(true)
        style.interval(10000)

        //显示蓝色定位点的中心点
        style.strokeColor(resources.getColor(R.color.colorPrimary))
        // A zero stroke width and a fully transparent fill hide the accuracy circle around the
        // dot.
        style.strokeWidth(0f)
        style.radiusFillColor(Color.argb(0, 0, 0, 0))

        aMap?.myLocationStyle = style

        val uiSettings = aMap?.uiSettings
        uiSettings?.isMyLocationButtonEnabled = false//设置定位按钮
        uiSettings?.isZoomControlsEnabled = false//隐藏默认的缩放按钮
        aMap?.isMyLocationEnabled = true

        //设置点击每个点得监听事件
        aMap?.setOnMarkerClickListener(this)

        // The adapter builds each marker's info window; its callback opens the store's home page,
        // passing the id under "store_id".
        val adapter = StoreMapPopAdapter(context)
        aMap?.setInfoWindowAdapter(adapter)

        adapter.setOnViewClickListener(object :StoreMapPopAdapter.ViewClickListener{
            override fun startStorePage(storeId:Int) {
                val bundle = Bundle()
                bundle.putInt("store_id",storeId)
                start(StoreHomeFragment.newInstance(bundle) as BaseFragment)
            }

        })
    }
    override fun onSupportVisible() {
        super.onSupportVisible()
        // The map view is resumed only once aMap exists, which means onCreate has already run in
        // onEnterAnimationEnd.
        if(mapView != null ){
            if(aMap != null){
                mapView.onResume()
            }
        }
        mLocationClient?.startLocation()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        mapView.onPause()
        mLocationClient?.stopLocation()//activate中开启定位因此这里也要关闭定位
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mapView.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_title_back -> pop()
            // Each tap moves one zoom level without animation.
            R.id.iv_zoom_big -> aMap?.moveCamera(CameraUpdateFactory.zoomIn())
            R.id.iv_zoom_small -> aMap?.moveCamera(CameraUpdateFactory.zoomOut())
            R.id.iv_my_location -> {
                mLatLng?.let {
                    aMap?.moveCamera(CameraUpdateFactory.changeLatLng(it))
                }
            }
        }
    }

    // A null or failed fix is only logged, so mLatLng and the camera keep their previous state.
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            //errCode 等于0代表定位成功，其他的为定位失败
            if (amapLocation.errorCode == 0) {
                LogUtil.d("AmapSuccess>>>$amapLocation")
                mListener?.onLocationChanged(amapLocation)// 显示系统小蓝点
                mLatLng = LatLng(amapLocation.latitude,amapLocation.longitude)
                //首次定位成功后，设置地图中心的经纬度为定位成功之后的经纬度
                if (isFirstLoc) {
                    // The zoom is applied first, then the centre, as two separate camera moves.
                    aMap?.moveCamera(CameraUpdateFactory.zoomTo(17f))//设置默认缩放级别

                    aMap?.moveCamera(CameraUpdateFactory.changeLatLng(mLatLng))// 将地图移动到定位点
                    isFirstLoc = false
                }
            } else {//显示错误信息ErrCode是错误码，errInfo是错误信息
                LogUtil.e("AmapError>>>location Error, ErrCode:"
                        + amapLocation.errorCode + ", errInfo:"
                        + amapLocation.errorInfo)
            }
        }
    }

    override fun activate(onLocationChangedListener: LocationSource.OnLocationChangedListener) {
        mListener = onLocationChangedListener
        // A repeated activate only swaps the listener; the client is configured and started only
        // on the first call, or after deactivate.
        if (mLocationClient == null) {
            //初始化定位的对象
            mLocationClient = AMapLocationClient(context)
            //设置定位回调的监听
            mLocationClient?.setLocationListener(this)
            mLocationOption = AMapLocationClientOption()
            //设置为低功耗定位模式
            mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
            //设置定位时间间隔,单位毫秒
            mLocationOption?.interval = 10000
            //设置定位参数
            mLocationClient?.setLocationOption(mLocationOption)
            mLocationClient?.startLocation()//启动定位
        }
    }

    // Destroying and dropping the client makes the next activate build a fresh one.
    override fun deactivate() {
        mListener = null
        mLocationClient?.stopLocation()
        mLocationClient?.onDestroy()
        mLocationClient = null
        mLocationOption = null
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.storeListData, object : com.solrarix.mall.liquor.base.Observer<MultiPageEntity<StoreListEntity>>{
            override fun onChange(t: MultiPageEntity<StoreListEntity>) {
                val list = t.list
                // Each new list wipes the previous markers; passing true keeps the my-location
                // layer. A null list leaves the map empty.
                aMap?.clear(true)
                list?.forEach {
                    val latLng = LatLng(it.latitude,it.longitude)
                    addMarkersToMap(it,latLng)
                }

            }

        })
    }
    /**
     * 往地图上添加marker
     */
    private fun addMarkersToMap(store: StoreListEntity, latLng: LatLng) {
        // The marker bitmap is decoded again for every store.
        val markerOptions = MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.ic_map_store_mark)))
                .position(LatLng(latLng.latitude, latLng.longitude))
                .zIndex(5f)
                .draggable(false)//设置Marker不可拖动
        //将Marker添加到地图上
        val marker = aMap?.addMarker(markerOptions)
        // The store entity travels with its marker as the marker's object.
        marker?.`object` = store
        // Only the first marker seeds mCurrentMark; later markers leave it unchanged.
        if(mCurrentMark == null){
            mCurrentMark = marker
        }
    }

    // Clicking marker A and then B hides A's window, shows B's and stores B. Returning false lets
    // the map apply its default click handling too.
    override fun onMarkerClick(marker: Marker?): Boolean {
        if(mCurrentMark != null){
            if(mCurrentMark!!.isInfoWindowShown){
                mCurrentMark?.hideInfoWindow()
            }
        }
        marker?.showInfoWindow()
        mCurrentMark = marker
        return false
    }


}
