/*
 * Shows the details of one order passed in as a Parcelable argument: its status text, goods list,
 * amounts, payment type and times, plus a platform contact phone fetched over Rx. For self-pickup
 * orders (isPicked == 1) it also shows an AMap whose my-location dot is fed by this fragment
 * acting as the map's LocationSource, which wraps an AMapLocationClient. The single action button
 * either confirms receipt through the view model, whose result arrives in dataObserver and moves
 * on to OrderActionFragment, or opens the comment screen. Map view and location client lifecycles
 * are driven from the visibility, save and destroy callbacks.
 */
package com.solrarix.mall.liquor.ui.order

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.renvafen.utils.GsonUtil
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.renvafen.widget.AppTitleBar
import com.renvafen.widget.IosAlertDialog
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.OrderDetailGoodsAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.http.HttpFactory
import com.solrarix.mall.liquor.model.OrderGoodsEntity
import com.solrarix.mall.liquor.model.OrderListEntity
import com.wd.tech.bean.BannerBean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class OrderDetailFragment : MVVMFragment<OrderViewModel>(), LocationSource, AMapLocationListener {

    companion object {
        const val EXTRA_ORDER_DETAIL = "order_detail"

        /**
         * Callers are expected to put the order under EXTRA_ORDER_DETAIL in args; viewCreate reads
         * it from there.
         */
        fun newInstance(args: Bundle): OrderDetailFragment {
            val fragment = OrderDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set only for self-pickup orders in onEnterAnimationEnd, so for other orders it stays null
     * and the safe calls on it do nothing.
     */
    private var aMap: AMap? = null

    /**
     * Filled by activate and cleared by deactivate; onLocationChanged forwards each good fix
     * through it to draw the dot.
     */
    private var mListener: LocationSource.OnLocationChangedListener? = null
    /**
     * Built once per activate and destroyed and nulled in deactivate, so the next activate creates
     * a fresh client.
     */
    private var mLocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null
    /**
     * Only the first successful fix moves the camera; later fixes move just the dot. deactivate
     * does not reset it.
     */
    private var isFirstLoc = true
    /**
     * Disposed in onDestroyView because the success callback calls requireView(), which throws
     * once the view is gone.
     */
    private var platformDisposable: Disposable? = null
    /**
     * Null when the argument is missing; status then defaults to -1 below and most texts stay
     * empty.
     */
    var order: OrderListEntity? = null


    override fun createViewModel(): OrderViewModel = OrderViewModel(context)

    override fun getLayoutId(): Int = R.layout.fragment_order_detail

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.colorPrimary)
        requireView().findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@OrderDetailFragment.pop()
            }
        })

        /**
         * 调用平台信息接口，并赋值（联系电话）
         */
        val httpApi = HttpFactory.create()
        // Every step is a safe call, so if HttpFactory.create() returns null no request is made
        // and the disposable stays null. The phone is written on the main thread, while failures
        // are only logged and the field keeps its layout text.
        platformDisposable = httpApi?.getPlatForm()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : Consumer<BannerBean> {
                    @Throws(Exception::class)
                    override fun accept(it: BannerBean) {
                        LogUtil.i("登录token信息>>>" + GsonUtil.getInstance().toJson(it))
                        this@OrderDetailFragment.requireView().findViewById<TextView>(R.id.userphone).setText(it.data.phone)
                    }
                }, Consumer<Throwable> { LogUtil.e("platform request failed>>>" + it.message) })


        // Read here so the click handler and onEnterAnimationEnd both see the same order.
        order = arguments?.getParcelable(EXTRA_ORDER_DETAIL)
        requireView().findViewById<TextView>(R.id.tv_order_menu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                when (order?.orderStatus ?: -1) {
                    1 -> IosAlertDialog(context).builder()
                            .setTitle("提示")
                            .setMsg("是否确认收货")
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                override fun onClick(view: View) {
                                    // The loading shown here is dismissed by either observer in
                                    // dataObserver, on success or on error.
                                    mActivity.showLoading()
                                    mViewModel?.orderReceive(order?.orderId)
                                }
                            })
                            .show()
                    2 -> {
                        val bundle = Bundle()
                        bundle.putParcelable(EXTRA_ORDER_DETAIL, order)
                        start(OrderCommentFragment.newInstance(bundle))
                    }
                }
            }
        })
    }

    //调起拨号
    fun callPhone(phoneNum: String) {
        // ACTION_CALL dials straight away without the dialer confirmation, and Android requires
        // the CALL_PHONE permission for it.
        val intent = Intent(Intent.ACTION_CALL)
        val data = Uri.parse("tel:$phoneNum")
        intent.setData(data)
        startActivity(intent)
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Negative codes are after-sales states, and -1 (pending payment) is also used when order
        // is null. For example status 0 with isPicked 1 gives "awaiting self-pickup", status 0
        // otherwise "awaiting shipment", and any code outside -4..3 shows "cancelled".
        val orderStatus = order?.orderStatus ?: -1
        val isPicked = order?.isPicked
        requireView().findViewById<TextView>(R.id.tv_order_status).text = when (orderStatus) {
            -4 -> "售后未通过"
            -3 -> "售后已完成"
            -2 -> "售后处理中"
            -1 -> "待支付"
            0 -> {
                when (isPicked) {
                    1 -> "订单待自提"
                    else -> "订单待发货"
                }
            }
            1 -> "订单配送中"
            2 -> "订单已送达"
            3 -> "订单已完成"
            else -> "订单已取消"
        }
        // The map is set up only for pickup orders. onCreate on the map view must run before its
        // map is read and before onResume, hence this order.
        if (isPicked == 1) {
            requireView().findViewById<FrameLayout>(R.id.fl_map_view).visibility = View.VISIBLE
            requireView().findViewById<TextureMapView>(R.id.mapView).onCreate(savedInstanceState)
            if (aMap == null) {
                aMap = requireView().findViewById<TextureMapView>(R.id.mapView).map
            }
            initMap()
            requireView().findViewById<TextureMapView>(R.id.mapView).onResume()
        }

        requireView().findViewById<TextView>(R.id.tv_store_name).text = order?.storeName
        order?.goodsList?.let { showGoodsList(it) }
        // A null reduceMoney counts as 0 and hides the store-discount row. The Double is formatted
        // as is, so 5.0 shows as "¥5.0".
        val storeCouponMoney = order?.reduceMoney ?: 0.0
        requireView().findViewById<LinearLayout>(R.id.ll_store_coupon).visibility = if (storeCouponMoney > 0) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tv_discount_money).text = String.format("¥%1\$s", storeCouponMoney)
        requireView().findViewById<TextView>(R.id.tv_delivery_fee).text = String.format("¥%1\$s", order?.deliveryFee)
        // Same rule for the coupon row: shown only when couponMoney > 0, with the amount prefixed
        // by a minus, e.g. 3.0 gives "-¥3.0".
        val couponMoney = order?.couponMoney ?: 0.0
        requireView().findViewById<LinearLayout>(R.id.ll_coupon_money).visibility = if (couponMoney > 0) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tv_coupon_money).text = String.format("-¥%1\$s", couponMoney)
        requireView().findViewById<TextView>(R.id.tv_order_money).text = String.format("¥%1\$s", order?.actualMoney)

        requireView().findViewById<TextView>(R.id.tv_order_code).text = order?.orderNo

        // Any unlisted or null payType is shown as "online".
        requireView().findViewById<TextView>(R.id.tv_pay_type).text = when (order?.payType) {
            0 -> "微信"
            1 -> "支付宝"
            2 -> "余额"
            3 -> "储值卡"
            4 -> "酒币"
            else -> "线上"
        }
        requireView().findViewById<TextView>(R.id.tv_order_time).text = order?.createTime
        requireView().findViewById<TextView>(R.id.tv_order_remark).text = order?.orderNote
        // Visible only for status 1 or 2, the two cases the click handler acts on.
        requireView().findViewById<LinearLayout>(R.id.ll_order_menu).visibility = if (orderStatus >= 1 && orderStatus <= 2) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tv_order_menu).text = when (orderStatus) {
            1 -> "确认收货"
            2 -> "去评价"
            else -> "订单详情"
        }
    }

    /**
     * Registering this fragment as location source makes the map call activate and deactivate
     * here. Enabling my-location at the end is what lets the map start using it.
     */
    private fun initMap() {
        aMap?.setLocationSource(this) //设置定位的监听，本 Fragment 实现了 LocationSource 接口
        val myLocationStyle = MyLocationStyle()
        //设置定位蓝点的展现模式
        myLocationStyle.myLocationType(5)
        myLocationStyle.showMyLocation(true) //设置是否显示定位小蓝点，用于满足只想使用定位，不想使用定位小蓝点的场景，设置false以后图面上不再有定位蓝点的概念，但是会持续回调位置信息。

        // Ten seconds between updates, matching the interval set on the location client in
        // activate.
        myLocationStyle.interval(10000) //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.strokeColor(resources.getColor(R.color.colorPrimary)) //设置定位蓝点精度圆圈的边框颜色的方法。
        myLocationStyle.strokeWidth(0F) //设置定位蓝点精度圆圈的边框宽度的方法。
        // With zero stroke width and a fully transparent fill, the accuracy circle is not drawn at
        // all.
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0)) //设置定位蓝点精度圆圈的填充颜色的方法。
        aMap?.setMyLocationStyle(myLocationStyle)
        val mUiSettings = aMap?.uiSettings //实例化UiSettings类对象
        mUiSettings?.isMyLocationButtonEnabled = false //设置默认定位按钮是否显示，非必需设置。
        mUiSettings?.isZoomControlsEnabled = false //控制放大缩小按钮的显示
        aMap?.isMyLocationEnabled = true // 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
    }

    /**
     * The map view is resumed only when aMap was set, i.e. for pickup orders. The location client
     * restarts only if activate has already created it.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (requireView().findViewById<TextureMapView>(R.id.mapView) != null) {
            if (aMap != null) requireView().findViewById<TextureMapView>(R.id.mapView).onResume()
        }
        mLocationClient?.startLocation()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Stopping location while hidden means no fixes are delivered to the map in the
        // background.
        requireView().findViewById<TextureMapView>(R.id.mapView).onPause()
        mLocationClient?.stopLocation()
    }

    override fun onDestroyView() {
        // Disposed before the view is torn down so the platform callback cannot write into a
        // destroyed view.
        platformDisposable?.dispose()
        platformDisposable = null
        super.onDestroyView()
        requireView().findViewById<TextureMapView>(R.id.mapView).onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Forwards to the map view so it stores its own state in the same bundle.
        requireView().findViewById<TextureMapView>(R.id.mapView).onSaveInstanceState(outState)
    }

    /**
     * Each call builds a new adapter and a vertical linear layout manager for the goods list.
     */
    private fun showGoodsList(goodsList: ArrayList<OrderGoodsEntity>) {
        val adapter = OrderDetailGoodsAdapter(context, goodsList, R.layout.recycler_item_order_detail_goods)
        requireView().findViewById<RecyclerView>(R.id.rv_order_goods).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_order_goods).adapter = adapter
    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        amapLocation?.let {
            // Error code 0 means a valid fix. Any other code is only logged, and the map and dot
            // stay as they were.
            if (amapLocation.errorCode == 0) {
                LogUtil.d("AmapSuccess>>>" + amapLocation.toString())
                mListener?.onLocationChanged(amapLocation)// 显示系统小蓝点
                val position = LatLng(amapLocation.latitude, amapLocation.longitude)
                if (isFirstLoc) {
                    // Zoom is set to 17 first and then the camera is centred on the fix, once per
                    // fragment.
                    aMap?.moveCamera(CameraUpdateFactory.zoomTo(17f))
                    aMap?.moveCamera(CameraUpdateFactory.changeLatLng(position))
                    isFirstLoc = false
                }
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                LogUtil.e("AmapError>>>location Error, ErrCode:"
                        + amapLocation.errorCode + ", errInfo:"
                        + amapLocation.errorInfo)
            }
        }
    }

    /**
     * The listener is replaced on every call, but the client is created only if none exists. It
     * uses low-power mode with a 10000 ms (10 s) interval and starts at once.
     */
    override fun activate(onLocationChangedListener: LocationSource.OnLocationChangedListener) {
        mListener = onLocationChangedListener
        if (mLocationClient == null) {
            mLocationClient = AMapLocationClient(context)
            mLocationClient?.setLocationListener(this)
            //设置定位参数
            mLocationOption = AMapLocationClientOption()
            // 设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
            mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
            // 设置定位间隔,单位毫秒
            mLocationOption?.interval = 10000
            mLocationClient?.setLocationOption(mLocationOption)
            mLocationClient?.startLocation()
        }
    }

    /**
     * Stops and destroys the client and drops the listener, so fixes no longer reach the map until
     * the next activate.
     */
    override fun deactivate() {
        mListener = null
        mLocationClient?.stopLocation()
        mLocationClient?.onDestroy()
        mLocationClient = null
        mLocationOption = null
    }

    override fun dataObserver() {
        super.dataObserver()
        // Any value emitted for a receipt counts as success: it hides the loading and replaces
        // this screen with OrderActionFragment, passing type 2 and the same order.
        registerObserver(mViewModel?.orderReceiveData, object : Observer<Any?> {
            override fun onChange(data: Any?) {
                mActivity.dismissLoading()
                val bundle = Bundle()
                bundle.putInt("type", 2)
                bundle.putParcelable(EXTRA_ORDER_DETAIL, order)
                startWithPop(OrderActionFragment.newInstance(bundle))
            }
        })
        // On error the loading is hidden and the message is shown as a toast; the order stays as
        // it was.
        registerObserver(mViewModel?.errorData, object : Observer<String?> {
            override fun onChange(data: String?) {
                mActivity.dismissLoading()
                UIUtils.showToast(context, data)
            }
        })
    }
}
