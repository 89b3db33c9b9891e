/*
 * Lets the user pick a delivery location in one of three ways: from a list of saved and nearby
 * addresses, from a city list with a sidebar, or from a keyword search inside the chosen city.
 * viewCreate wires the panel toggle and the search box. onEnterAnimationEnd asks the view model
 * for the address list and the city list. dataObserver then draws each result as it arrives.
 * Choosing an address or a search tip posts an UpAddressEvent on RxBus and pops the fragment.
 * onSubscribeEvent listens for location success or failure, which updates the city labels and
 * re-enables the relocate button.
 */
package com.solrarix.mall.liquor.ui.address

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.amap.api.services.help.Tip
import com.jakewharton.rxbinding2.widget.RxTextView
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.wrapper.HeaderFooterWrapper
import com.renvafen.utils.AutoUtils
import com.renvafen.utils.UIUtils
import com.renvafen.widget.AppTitleBar
import com.solrarix.mall.liquor.MallApplication
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.adapter.CitySelectAdapter
import com.solrarix.mall.liquor.adapter.ReceiveAddressAdapter
import com.solrarix.mall.liquor.adapter.SearchAddressAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.base.RxBusObserver
import com.solrarix.mall.liquor.model.AddressListEntity
import com.solrarix.mall.liquor.model.CityDataEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.event.UpAddressEvent
import com.solrarix.mall.liquor.model.event.UpLocationEvent
import com.solrarix.mall.liquor.widget.ListViewSidebar
import com.solrarix.mall.liquor.widget.RecycleViewDivider
import com.solrarix.mall.liquor.widget.StickyHeaderDecoration

import java.util.ArrayList

/**
 * 定位城市、选择城市、添加地址
 */
class SelectCityFragment : MVVMFragment<AddressViewModel>() {

    /**
     * The same list instance is handed to ReceiveAddressAdapter and read by the sticky-header
     * decoration, so it is cleared and refilled in place rather than replaced.
     */
    private val mList = ArrayList<AddressListEntity>()
    private var mAdapter: ReceiveAddressAdapter? = null
    /**
     * Adds one header row in front of the address items, so wrapper positions are one higher than
     * indexes into mList.
     */
    private var mHeaderFooterWrapper: HeaderFooterWrapper? = null
    /**
     * Nothing in this class changes it, so only the first page is ever requested.
     */
    private var pageNo = 1
    /**
     * 重新定位城市显示的控件
     */
    private var tvLocationCity: TextView? = null
    private var tvAgainLocation: TextView? = null
    /**
     * False while a relocation request is outstanding; an UpLocationEvent or "location_failed"
     * sets it back to true.
     */
    private var canAgainLocation = true
    private var mCityAdapter: CitySelectAdapter? = null
    /**
     * Shared with SearchAddressAdapter and refilled in place, like mList.
     */
    private var mTipList: ArrayList<Tip> = ArrayList()
    private var mSearchAdapter: SearchAddressAdapter? = null

    override fun createViewModel(): AddressViewModel {
        // Needs the fragment to be attached, because context!! throws otherwise.
        return AddressViewModel(context!!)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_select_city
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        view!!.findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener {
            pop()
        }
        view!!.findViewById<AppTitleBar>(R.id.title_bar).setRightTitleClickListener {
            //跳转添加新地址界面
            start(MyAddressFragment())
        }
        // The arrow's selected state records which panel is showing. When unselected, a tap takes
        // the else branch and shows the city list, then marks the arrow selected. The next tap
        // returns to the address list.
        view!!.findViewById<LinearLayout>(R.id.ll_select_city).setOnClickListener {
            if (view!!.findViewById<ImageView>(R.id.iv_select_arrow).isSelected) {
                //显示我的地址列表
                view!!.findViewById<EditText>(R.id.et_search_city).hint = "查找小区/大厦/学校等"
                view!!.findViewById<RecyclerView>(R.id.rv_my_address).visibility = View.VISIBLE
                view!!.findViewById<FrameLayout>(R.id.fl_select_city).visibility = View.GONE
                view!!.findViewById<RecyclerView>(R.id.rv_search_address).visibility = View.GONE
            } else {
                //显示城市选择列表
                view!!.findViewById<EditText>(R.id.et_search_city).hint = "搜索城市/行政区"
                view!!.findViewById<RecyclerView>(R.id.rv_my_address).visibility = View.GONE
                view!!.findViewById<FrameLayout>(R.id.fl_select_city).visibility = View.VISIBLE
                view!!.findViewById<RecyclerView>(R.id.rv_search_address).visibility = View.GONE
            }
            view!!.findViewById<ImageView>(R.id.iv_select_arrow).isSelected = !view!!.findViewById<ImageView>(R.id.iv_select_arrow).isSelected
        }
        // Every edit is routed by which panel is visible: the city panel filters the city adapter,
        // and otherwise the text drives the address search.
        RxTextView.textChanges(view!!.findViewById(R.id.et_search_city)).subscribe { input ->
            if (view!!.findViewById<FrameLayout>(R.id.fl_select_city).visibility == View.VISIBLE) {
                //实现列表搜索功能
                mCityAdapter?.filter?.filter(input)
            } else {
                // A non-empty query searches within whatever city tv_select_city currently shows.
                // An empty query drops old results and shows the saved-address list again.
                if (input.isNotEmpty()) {
                    val cityName = view!!.findViewById<TextView>(R.id.tv_select_city).text.toString()
                    mViewModel?.searchAddressByArea(input.toString(), cityName)
                } else {
                    mSearchAdapter?.clear()
                    view!!.findViewById<RecyclerView>(R.id.rv_my_address).visibility = View.VISIBLE
                    view!!.findViewById<RecyclerView>(R.id.rv_search_address).visibility = View.GONE
                }
            }
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        //获取用户收货地址列表
        val lat = MallApplication.instance?.latitude ?: 0.0
        val lon = MallApplication.instance?.longitude ?: 0.0
        mViewModel?.getReceiveAddressList(UserDataUtil.getUserId(), pageNo, lat, lon)
        //显示当前定位城市
        var locationCity = MallApplication.instance?.userCity
        // Shows a placeholder until an UpLocationEvent supplies the real city.
        if (locationCity == null) {
            locationCity = "定位中"
        }
        view!!.findViewById<TextView>(R.id.tv_select_city).text = locationCity
        //当前定位城市
        val headerHome = UIUtils.getXmlView(context, R.layout.header_select_city)
        AutoUtils.auto(headerHome)
        tvLocationCity = headerHome.findViewById(R.id.tv_location_city)
        tvAgainLocation = headerHome.findViewById(R.id.tv_again_location)
        tvLocationCity?.text = locationCity
        tvAgainLocation?.text = "重新定位"
        tvAgainLocation?.setOnClickListener {
            // This blocks repeated "again_location" posts until an UpLocationEvent or
            // "location_failed" arrives and sets canAgainLocation back to true.
            if (canAgainLocation) {
                tvAgainLocation?.text = "定位中..."
                canAgainLocation = false
                //请求刷新定位地址
                RxBus.getDefault().post("again_location")
            }
        }
        // Added here, before showCityList sets the adapter once the city data arrives.
        view!!.findViewById<ListView>(R.id.lv_select_city).addHeaderView(headerHome)
        //获取城市列表
        mViewModel?.getCityList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops both RxBus subscriptions that onSubscribeEvent registered under this fragment as
        // the key.
        RxBus.getDefault().unregister(this)
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.addressListData, object : com.solrarix.mall.liquor.base.Observer<MultiPageEntity<AddressListEntity>> {
            override fun onChange(data: MultiPageEntity<AddressListEntity>) {
                // A null or empty page leaves mList empty, but showAddressList still runs, so the
                // list and its header are still built.
                mList.clear()
                val list: List<AddressListEntity>? = data.list
                if (list != null) {
                    if (list.isNotEmpty()) {
                        mList.addAll(list)
                    }
                }
                showAddressList(mList)
            }
        })
        registerObserver(mViewModel?.cityListData, object : com.solrarix.mall.liquor.base.Observer<CityDataEntity?> {
            override fun onChange(data: CityDataEntity?) {
                // Returns without drawing anything when the data or its cityList is null.
                showCityList(data?.cityList ?: return)
            }
        })
        registerObserver(mViewModel?.searchAddressData, object : com.solrarix.mall.liquor.base.Observer<List<Tip>> {
            override fun onChange(data: List<Tip>?) {
                // A reply that arrives after the box was cleared is dropped.
                if (view!!.findViewById<EditText>(R.id.et_search_city).text.isEmpty()) return
                // Refilled in place so the existing SearchAddressAdapter sees the new tips on
                // notifyDataSetChanged.
                mTipList.clear()
                if (data != null) {
                    if (data.isNotEmpty()) {
                        mTipList.addAll(data)
                    }
                }
                view!!.findViewById<RecyclerView>(R.id.rv_my_address).visibility = View.GONE
                view!!.findViewById<RecyclerView>(R.id.rv_search_address).visibility = View.VISIBLE
                showSearchAddress(mTipList)
            }
        })
        registerObserver(mViewModel?.errorData, object : com.solrarix.mall.liquor.base.Observer<String> {
            override fun onChange(data: String) {
                // Any error text from the view model is shown as a toast.
                UIUtils.showToast(context,data)
            }
        })
    }

    /**
     * The first call builds the adapter, the divider, the sticky headers, the header wrapper and
     * the click handling. Later calls only notify the wrapper, because the same list object was
     * already refilled. The parameter shadows the field but is the same instance.
     */
    private fun showAddressList(mList: ArrayList<AddressListEntity>) {
        if (mAdapter == null) {
            mAdapter = ReceiveAddressAdapter(context!!, mList, R.layout.recycler_item_receive_address)
            initLinearLayoutManager(view!!.findViewById(R.id.rv_my_address), RecyclerView.VERTICAL)
            view!!.findViewById<RecyclerView>(R.id.rv_my_address).addItemDecoration(RecycleViewDivider(mActivity, LinearLayoutManager.HORIZONTAL,
                    1, mActivity!!.resources.getColor(R.color.line_color)))
            val sectionItemDecoration = object : StickyHeaderDecoration() {
                // pos counts the wrapper header as 0, so item i of mList is at pos i+1. The first
                // item gets a label from its own flag, and later items get "附近地址" only where the
                // flag changes from not-nearby to nearby. Example: flags [0,0,1,1] give "我的收货地址"
                // at pos 1, "附近地址" at pos 3, and no label at pos 4.
                override fun getHeaderName(pos: Int): String? {
                    if (pos == 0) {
                        return null
                    }
                    val result = mList[pos - 1]
                    if (pos == 1) {
                        return if (result.isAroundAddress == 1) {
                            "附近地址"
                        } else {
                            "我的收货地址"
                        }
                    } else if (result.isAroundAddress == 1) {
                        return if (mList[pos - 2].isAroundAddress == 1) {
                            null
                        } else {
                            "附近地址"
                        }
                    }
                    return null
                }
            }
            sectionItemDecoration.setOnDecorationHeadDraw(object : StickyHeaderDecoration.OnDecorationHeadDraw {
                override fun getHeaderView(pos: Int): View? {
                    // Chooses the header layout by the same flag; pos 0 and any non-1 flag get the
                    // my-address layout.
                    val result = if (pos == 0) {
                        null
                    } else {
                        mList[pos - 1].isAroundAddress
                    }
                    val headerView: View = if (result != null && result == 1) {
                        UIUtils.getXmlView(context, R.layout.header_sticky_around_address)
                    } else {
                        UIUtils.getXmlView(context, R.layout.header_sticky_my_address)
                    }
                    AutoUtils.auto(headerView)
                    return headerView
                }
            })
            view!!.findViewById<RecyclerView>(R.id.rv_my_address).addItemDecoration(sectionItemDecoration)
            // Must wrap mAdapter after it exists, and the wrapper, not mAdapter, is what the
            // RecyclerView is given.
            mHeaderFooterWrapper = HeaderFooterWrapper(context, mAdapter)
            val headView = UIUtils.getXmlView(context, R.layout.header_select_address)
            // Lets the address adapter fill in the header view before the wrapper shows it.
            mAdapter?.convertHeaderView(headView)
            mHeaderFooterWrapper?.addHeaderView(headView)
            view!!.findViewById<RecyclerView>(R.id.rv_my_address).adapter = mHeaderFooterWrapper
            mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, pos: Int) {
                    // pos is treated as counted with the header row, so one is subtracted. The
                    // event carries the city currently shown, the item's map address, and its
                    // coordinates, with 0.0 for missing ones.
                    val item = mAdapter?.getItem(pos - 1)
                    //发送地址信息
                    RxBus.getDefault().post(UpAddressEvent(this@SelectCityFragment.view!!.findViewById<TextView>(R.id.tv_select_city).text.toString(),
                            item?.mapAddress.toString(), item?.latitude ?: 0.0, item?.longitude ?: 0.0))
                    //返回上一界面
                    pop()
                }
            })
        } else {
            // Only a refresh is needed, since mList was refilled in place.
            mHeaderFooterWrapper?.notifyDataSetChanged()
        }
    }

    /**
     * 城市选择
     */

    private fun showCityList(cityList: ArrayList<CityDataEntity.CityListBean>) {
        // A new adapter is built each time city data arrives, which replaces the one the search
        // box filters.
        mCityAdapter = CitySelectAdapter(context!!, cityList, R.layout.list_item_select_city)
        // Connects the index sidebar to the city ListView so it can scroll the list.
        view!!.findViewById<ListViewSidebar>(R.id.lv_sidebar).setListView(view!!.findViewById(R.id.lv_select_city))
        view!!.findViewById<ListView>(R.id.lv_select_city).adapter = mCityAdapter
        // Position 0 is the relocation header and is skipped. Other rows map to position-1 in the
        // adapter. A pick switches back to the address panel and stores the city that later
        // searches use.
        view!!.findViewById<ListView>(R.id.lv_select_city).setOnItemClickListener { _, _, position, _ ->
            if (position == 0) {
                return@setOnItemClickListener
            }
            val item = mCityAdapter?.getItem(position - 1)
            view!!.findViewById<RecyclerView>(R.id.rv_my_address).visibility = View.VISIBLE
            view!!.findViewById<FrameLayout>(R.id.fl_select_city).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tv_select_city).text = item?.name
            view!!.findViewById<ImageView>(R.id.iv_select_arrow).isSelected = false
            // Clearing fires the text watcher. fl_select_city is already GONE at that point, so
            // the watcher takes its empty-query branch and clears old search results.
            view!!.findViewById<EditText>(R.id.et_search_city).text.clear()
            view!!.findViewById<EditText>(R.id.et_search_city).hint = "查找小区/大厦/学校等"
            hideSoftKeyboard()
        }
    }

    /**
     * 搜索地址结果
     */

    private fun showSearchAddress(mTipList: ArrayList<Tip>) {
        // Same pattern as showAddressList: build once, then only notify after mTipList is
        // refilled.
        if (mSearchAdapter == null) {
            mSearchAdapter = SearchAddressAdapter(context!!, mTipList, R.layout.recycler_item_search_address)
            initLinearLayoutManager(view!!.findViewById(R.id.rv_search_address), RecyclerView.VERTICAL)
            view!!.findViewById<RecyclerView>(R.id.rv_search_address).addItemDecoration(RecycleViewDivider(mActivity, LinearLayoutManager.HORIZONTAL,
                    1, mActivity!!.resources.getColor(R.color.line_color)))
            view!!.findViewById<RecyclerView>(R.id.rv_search_address).adapter = mSearchAdapter
            mSearchAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, pos: Int) {
                    // This list has no header row, so pos indexes the tips directly. A tip without
                    // a point sends 0.0 coordinates.
                    val item = mSearchAdapter?.getItem(pos)
                    RxBus.getDefault().post(UpAddressEvent(this@SelectCityFragment.view!!.findViewById<TextView>(R.id.tv_select_city).text.toString(),
                            item?.name, item?.point?.latitude ?: 0.0, item?.point?.longitude ?: 0.0))
                    //返回上一界面
                    pop()
                }
            })
            // Touching the results hides the keyboard. Returning false leaves the touch to the
            // RecyclerView, so scrolling and clicks still work.
            view!!.findViewById<RecyclerView>(R.id.rv_search_address).setOnTouchListener { _, _ ->
                hideSoftKeyboard()
                false
            }
        } else {
            mSearchAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Both subscriptions are keyed by this fragment, so onDestroyView can remove them together.
     */
    override fun onSubscribeEvent() {
        super.onSubscribeEvent()
        //定位成功，更新定位城市
        RxBus.getDefault().register(this, RxBus.getDefault().toObservable(UpLocationEvent::class.java).subscribeWith(
                object : RxBusObserver<UpLocationEvent>() {
                    override fun onEvent(t: UpLocationEvent?) {
                        // Updates both city labels, restores the relocate button and tells the
                        // address adapter the location changed.
                        view!!.findViewById<TextView>(R.id.tv_select_city).text = t?.city
                        tvLocationCity?.text = t?.city
                        tvAgainLocation?.text = "重新定位"
                        canAgainLocation = true
                        mAdapter?.onUpLocation()
                    }
                }
        ))
        //定位失败（定位权限被拒绝）
        RxBus.getDefault().register(this, RxBus.getDefault().toObservable(String::class.java).subscribeWith(
                object : RxBusObserver<String>() {
                    override fun onEvent(t: String?) {
                        // The String channel carries other messages too, such as the
                        // "again_location" request this class posts, so every other value is
                        // ignored.
                        if ("location_failed" != t) return
                        tvAgainLocation?.text = "定位失败"
                        // Re-enables the relocate button, so the user can try again after a
                        // failure.
                        canAgainLocation = true
                        mAdapter?.onLocationFailed()
                    }
                }
        ))
    }
}
