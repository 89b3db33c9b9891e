/*
 * Shows a map that either centres on the user's position, marks a point passed in by the caller,
 * or lets the user pan to pick a point and send it back with its address. Arguments read in
 * viewCreate decide the mode. The map is set up only after the enter animation ends, and the map
 * then calls activate, which starts a location client whose fixes feed onLocationChanged. The
 * first good fix sets zoom and centre. After that, onCameraChangeFinish keeps mCameraLatLng at the
 * map centre, which Send reverse-geocodes before returning it through setFragmentResult.
 */
package com.solrarix.mall.liquor.ui.chat

import android.app.Activity.RESULT_OK
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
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
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import kotlinx.android.synthetic.main.fragment_chat_map.*

class ChatMapFragment : BaseFragment(), LocationSource, AMapLocationListener, AMap.OnCameraChangeListener {

    // Mode read from the "type" argument: 1 marks fromLatLng, 2 is pick-and-send, and any other
    // value just centres on the user.
    private var type: Int = 0

    private var aMap: AMap? = null

    // Latest good fix; it is used only to centre the camera on the first fix.
    private var mLatLng: LatLng? = null
    // Map centre after the last camera move finished; it stays null until the camera settles once,
    // and Send refuses to act while it is null.
    var mCameraLatLng: LatLng? = null

    // Point to mark in type 1, read from the "from_location" argument, the same key as
    // EXTRA_FROM_LOCATION.
    private var fromLatLng: LatLng? = null

    private var mLocationClient: AMapLocationClient? = null
    private var mListener: LocationSource.OnLocationChangedListener? = null
    private var mLocationOption: AMapLocationClientOption? = null
    // Cleared after the first good fix, so the fixes that arrive every 10 seconds never drag the
    // camera away from where the user panned.
    private var isFirstLoc: Boolean = true

    companion object {
        const val EXTRA_FROM_LOCATION: String = "from_location"
        const val EXTRA_TO_LOCATION: String = "to_location"
        const val EXTRA_TO_ADDRESS: String = "to_address"

        fun newInstance(args: Bundle): ChatMapFragment {
            val fragment = ChatMapFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_chat_map

    override fun viewCreate(savedInstanceState: Bundle) {

        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })
        // arguments must be set, as newInstance does, or the !! throws; a missing "type" reads as
        // 0.
        type = arguments!!.getInt("type")
        fromLatLng = arguments!!.getParcelable<LatLng>("from_location")

        // type 2: pick a location on the map and send it back
        if (type == 2){
            title_bar.setRightTitle(getString(R.string.button_send))
            title_bar.setRightTitleClickListener {
                if (mCameraLatLng != null){
                    mActivity.showLoading()

                    val geocoderSearch = GeocodeSearch(context)
                    geocoderSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener{
                        override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {

                        }

                        // The address is null if the result or its fields are null, yet it is
                        // still put in the bundle next to the camera point and the fragment
                        // closes.
                        override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                            val address = result?.regeocodeAddress?.formatAddress

                            LogUtil.i("地址>>>>" + address)
                            mActivity.dismissLoading()

                            val bundle = Bundle()
                            bundle.putParcelable(EXTRA_TO_LOCATION, mCameraLatLng)
                            bundle.putString(EXTRA_TO_ADDRESS, address)
                            setFragmentResult(RESULT_OK, bundle)
                            pop()
                        }
                    })

                    val point = LatLonPoint(mCameraLatLng?.latitude ?:0.0, mCameraLatLng?.longitude ?:0.0)
                    // Asks for the address within 200 metres of the chosen point in AMAP
                    // coordinates; the answer arrives asynchronously in onRegeocodeSearched.
                    val regeocodeQuery = RegeocodeQuery(point, 200f,GeocodeSearch.AMAP)
                    geocoderSearch.getFromLocationAsyn(regeocodeQuery)
                } else {
                    UIUtils.showToast(context, "请选择您的位置")
                }
            }
            iv_location_tag.visibility = View.VISIBLE
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        // The map view is created here rather than in viewCreate, so map setup waits for the enter
        // transition; savedInstanceState lets the map restore its own state.
        mapView.onCreate(savedInstanceState)

        if (aMap == null) {
            aMap = mapView.map
        }

        initMap()
        mapView.onResume()
    }

    private fun initMap(){
        aMap?.setLocationSource(this)
        aMap?.setOnCameraChangeListener(this)

        val myLocationStyle = MyLocationStyle()     //定位显示
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER)
        myLocationStyle.showMyLocation(true)        //显示蓝色小点
        myLocationStyle.interval(10000)
        myLocationStyle.strokeColor(resources.getColor(R.color.colorPrimary))
        // A zero stroke width and a fully transparent fill hide the accuracy circle around the
        // dot.
        myLocationStyle.strokeWidth(0f)
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))
        aMap?.myLocationStyle = myLocationStyle       //设置蓝点的模式

        val uiSettings = aMap?.uiSettings        //定位按钮
        uiSettings?.isMyLocationButtonEnabled = false
        uiSettings?.isZoomControlsEnabled = false     //缩放按钮

        // Enabling this makes the map call activate on this LocationSource, which starts the
        // location client.
        aMap?.isMyLocationEnabled = true
    }

    override fun onSupportVisible() {
        super.onSupportVisible()

        if (mapView != null && aMap != null) {
            mapView.onResume()
        }
        // The client exists only between activate and deactivate, so updates restart only if the
        // map has already activated it.
        if (mLocationClient != null) {
            mLocationClient?.startLocation()
        }
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()

        mapView.onPause()
        if (mLocationClient != null) {
            mLocationClient?.stopLocation()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mapView.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null){
            if (amapLocation.errorCode == 0){
                LogUtil.d("AmapSuccess>>>" + amapLocation.toString())
                // Handing the fix to the map's listener is what moves the blue dot.
                mListener?.onLocationChanged(amapLocation)
                mLatLng = LatLng(amapLocation.latitude, amapLocation.longitude)
                if (isFirstLoc) {
                    // Zoom 17 is applied before centring, and both happen on the first good fix
                    // only.
                    aMap?.moveCamera(CameraUpdateFactory.zoomTo(17f))

                    if (type == 1){
                        // In type 1 the camera goes to fromLatLng instead of the user, and a
                        // fixed, non-draggable marker is placed there.
                        aMap?.moveCamera(CameraUpdateFactory.changeLatLng(fromLatLng))
                        val markerOption = MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.ic_map_location_tag)))
                            .position(fromLatLng)
                            .zIndex(5f)
                            .draggable(false)
                        aMap?.addMarker(markerOption)
                    } else {
                        aMap?.moveCamera(CameraUpdateFactory.changeLatLng(mLatLng))
                    }

                    isFirstLoc = false
                }
            } else {
                // Failed fixes are only logged; isFirstLoc stays true, so the next good fix still
                // centres the map.
                LogUtil.e(
                    "AmapError>>>" + "location Error, ErrCode:"
                            + amapLocation.errorCode + ", errInfo:"
                            + amapLocation.errorInfo
                )
            }
        }
    }

    override fun activate(onLocationChangedListener: LocationSource.OnLocationChangedListener) {
        mListener = onLocationChangedListener
        // The client is built only once; a repeat activate while a client exists just replaces the
        // listener.
        if (mLocationClient == null) {
            mLocationClient = AMapLocationClient(context)
            mLocationClient?.setLocationListener(this)
            mLocationOption = AMapLocationClientOption()
            mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
            mLocationOption?.interval = 10000
            mLocationClient?.setLocationOption(mLocationOption)
            mLocationClient?.startLocation()
        }
    }

    override fun deactivate() {
        mListener = null
        if (mLocationClient != null) {
            mLocationClient?.stopLocation()
            // The client is destroyed and nulled so that a later activate builds a fresh one.
            mLocationClient?.onDestroy()
        }
        mLocationClient = null
        mLocationOption = null
    }

    override fun onCameraChange(cameraPosition: CameraPosition?) {

    }

    override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
        // target is the map centre, which in pick mode is the point that Send geocodes and
        // returns.
        mCameraLatLng = cameraPosition?.target
    }
}
