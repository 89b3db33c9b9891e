/*
 * Runs a store's home screen, where store detail loads first and then the store's top-level
 * categories, which fill a tabbed pager, while a search overlay lists matching goods whose plus
 * and minus buttons feed a local cart. User actions call MallViewModel methods, and results come
 * back only through the observers registered in dataObserver, which update the views and the
 * shared fields store, mSearchList and mBuyList. A listener on the collapsing app bar moves the
 * title bar between a transparent, light-icon state and an opaque, dark-icon state, and
 * isScrollTop records which one is shown. Checkout turns mBuyList into a one-store
 * ShoppingCarEntity list and opens the order submission screen.
 */
package com.solrarix.mall.liquor.ui.mall

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.jakewharton.rxbinding2.widget.RxTextView
import com.renvafen.utils.AutoUtils
import com.renvafen.utils.StatusBarUtil
import com.renvafen.utils.UIUtils
import com.renvafen.widget.AppTitleBar
import com.renvafen.widget.DividerLine
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.SuccessToastUtil
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.ValueUtil
import com.solrarix.mall.liquor.formatDouble
import com.solrarix.mall.liquor.adapter.GoodsSearchAdapter
import com.solrarix.mall.liquor.adapter.StorePagerAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.CarGoodsEntity
import com.solrarix.mall.liquor.model.GoodsClassifyEntity
import com.solrarix.mall.liquor.model.GoodsListEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.ShoppingCarEntity
import com.solrarix.mall.liquor.model.StoreListEntity
import com.solrarix.mall.liquor.ui.order.OrderSubmitFragment
import com.solrarix.mall.liquor.ui.person.DistanceScopeActivity
import com.solrarix.mall.liquor.widget.CommonShareDialog
import com.solrarix.mall.liquor.widget.FlingAppBarLayout

/**
 * Navigation uses pop and start from the base fragment, and onClick handles the three views
 * registered with this listener in viewCreate.
 */
class StoreHomeFragment : MVVMFragment<MallViewModel>(), View.OnClickListener {

    companion object {
        const val EXTRA_STORE_ID = "store_id"
        const val EXTRA_CATEGORY_ID = "category_id"

        /**
         * The bundle must carry store_id, category_id and "store_type" ints, because viewCreate
         * reads arguments with !!; a missing key reads as 0, the Bundle.getInt default.
         */
        fun newInstance(args: Bundle): StoreHomeFragment {
            val fragment = StoreHomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Null until storeDetailData arrives, so the share dialog, title and checkout read it through
     * safe calls; after each collect toggle the observer flips haveCollection on it locally.
     */
    private var store: StoreListEntity? = null

    private var mPagerAdapter: StorePagerAdapter? = null
    private var mSearchAdapter: GoodsSearchAdapter? = null
    /**
     * Goods picked from the search list; matched with contains (equals), and each entry's current
     * buyNum is read every time refreshShoppingCar recomputes the totals.
     */
    private var mBuyList = ArrayList<GoodsListEntity>()
    /**
     * Passed to GoodsSearchAdapter once and refilled in place on each search, so the adapter keeps
     * the same list reference and needs only notifyDataSetChanged.
     */
    private var mSearchList = ArrayList<GoodsListEntity>()

    private var storeId: Int = 0
    private var storeType: Int = 0
    private var categoryId: Int = 0
    private var sp: SharedPreferences? = null
    /**
     * True while the title bar is in its collapsed, opaque state; it makes the offset listener
     * swap icons once per transition rather than on every offset event.
     */
    private var isScrollTop: Boolean = false

    override fun createViewModel(): MallViewModel = MallViewModel(context)

    override fun viewCreate(savedInstanceState: Bundle?) {
        // The "config" preferences supply "isClub", which chooses vipPrice over price both in the
        // cart totals and at checkout.
        sp = activity!!.getSharedPreferences("config", Context.MODE_PRIVATE)
        storeType = arguments!!.getInt("store_type")
        storeId = arguments!!.getInt(EXTRA_STORE_ID)
        categoryId = arguments!!.getInt(EXTRA_CATEGORY_ID)

        val statusBarHeight = StatusBarUtil.getStatusBarHeight(context)
        val lp1 = findViewById<FrameLayout>(R.id.fl_store_info).layoutParams as LinearLayout.LayoutParams
        // On API 19 and above the status bar height is added to the header: the info frame and
        // cover grow by it, the divider spacer becomes exactly that high, and the search bar is
        // pushed down by it.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            lp1.height = lp1.height + statusBarHeight
        }
        val lp2 = findViewById<ImageView>(R.id.iv_store_cover).layoutParams as FrameLayout.LayoutParams
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            lp2.height = lp2.height + statusBarHeight
        }
        val lp3 = findViewById<DividerLine>(R.id.dl_header).layoutParams as LinearLayout.LayoutParams
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            lp3.height = statusBarHeight
        }
        val lp4 = findViewById<LinearLayout>(R.id.ll_search_bar).layoutParams as LinearLayout.LayoutParams
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            lp4.topMargin = statusBarHeight
        }
        // Posted so it runs after layout, when the divider and title bar have real heights; their
        // sum becomes the minimum height, and the offset listener treats the frame height minus
        // this minimum as the collapse range.
        findViewById<FrameLayout>(R.id.fl_store_info).post {
            findViewById<FrameLayout>(R.id.fl_store_info).minimumHeight =
                    findViewById<DividerLine>(R.id.dl_header).height + findViewById<AppTitleBar>(R.id.title_bar).height
        }

        findViewById<AppTitleBar>(R.id.title_bar).run {
            setLeftLayoutClickListener {
                pop()
            }
            setRightImageClickListener {
                showGoodsSearch()
            }
            setRightImage2ClickListener {
                // The loading indicator shown here is dismissed by the addAndCancelCollectData or
                // errorData observer.
                mActivity.showLoading()
                mViewModel?.addAndCancelCollect(storeId, null, 2)
            }
            setRightImage3ClickListener {
                CommonShareDialog(this@StoreHomeFragment.context).builder()
                        .setActionUrl("http://203.0.113.10:8080/h5/index.html#/register?shareMemberId=" + UserDataUtil.getUserId())
                        .setShareTitle(getString(R.string.app_name))
                        .setSmallTitle(store?.name)
                        .setPhotoUrl(store?.image)
                        .setCanceledOnTouchOutside(false)
                        .show()
            }
        }
        findViewById<ImageView>(R.id.iv_title_back).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_shopping_car).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_to_buy).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_delivery_fee).setOnClickListener { startActivity(Intent(context, DistanceScopeActivity::class.java)) }

        // Example: an info frame 600px high with a 200px minimum gives a range of 400; an offset
        // of -100 gives fraction 0.25, so the colours are a quarter of the way from transparent to
        // the target, and at |offset| of 400 or more the collapsed branch runs.
        findViewById<FlingAppBarLayout>(R.id.appbar_layout).addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            val totalScrollRange = findViewById<FrameLayout>(R.id.fl_store_info).height - findViewById<FrameLayout>(R.id.fl_store_info).minimumHeight
            val offsetAbs = Math.abs(verticalOffset)
            val defaultColor = R.color.status_bar_color
            val darkColor = R.color.title_bar_color
            // Runs once per collapse, because isScrollTop blocks it until the bar has scrolled
            // back below the range.
            if (offsetAbs >= totalScrollRange && !isScrollTop) {
                //折叠栏
                findViewById<DividerLine>(R.id.dl_header).setBackgroundColor(resources.getColor(
                        if (mActivity.isUseDarkMode) darkColor else defaultColor))
                findViewById<AppTitleBar>(R.id.title_bar).setBackgroundColor(resources.getColor(darkColor))
                findViewById<AppTitleBar>(R.id.title_bar).setLeftImageResource(R.drawable.titlebar_back_dark_selector)
                findViewById<AppTitleBar>(R.id.title_bar).setTitle(store?.name)
                findViewById<AppTitleBar>(R.id.title_bar).setRightImageResource(R.drawable.ic_title_bar_search_black)
                // The collect icon follows store.haveCollection; with no store yet the unselected
                // black icon is shown.
                if (store?.haveCollection == 1) {
                    findViewById<AppTitleBar>(R.id.title_bar).setRightImage2Resource(R.drawable.ic_title_bar_collect_selected)
                } else {
                    findViewById<AppTitleBar>(R.id.title_bar).setRightImage2Resource(R.drawable.ic_title_bar_collect_black)
                }
                findViewById<AppTitleBar>(R.id.title_bar).setRightImage3Resource(R.drawable.ic_title_bar_share_black)
                isScrollTop = true
            } else if (offsetAbs < totalScrollRange) {
                //滚动栏
                val fraction = offsetAbs / totalScrollRange.toFloat()
                // The divider spacer blends toward the title bar colour in dark mode and toward
                // the status bar colour otherwise.
                if (mActivity.isUseDarkMode) {
                    val area = ValueUtil.evaluateColor(fraction,
                            resources.getColor(R.color.transparent),
                            resources.getColor(darkColor)) as Int
                    findViewById<DividerLine>(R.id.dl_header).setBackgroundColor(area)
                } else {
                    val area = ValueUtil.evaluateColor(fraction,
                            resources.getColor(R.color.transparent),
                            resources.getColor(defaultColor)) as Int
                    findViewById<DividerLine>(R.id.dl_header).setBackgroundColor(area)
                }

                // The title bar always blends toward darkColor, so at fraction 0 it is fully
                // transparent over the cover image.
                val titleBgColor = ValueUtil.evaluateColor(fraction,
                        resources.getColor(R.color.transparent),
                        resources.getColor(darkColor)) as Int
                findViewById<AppTitleBar>(R.id.title_bar).setBackgroundColor(titleBgColor)

                // Only on the way back from the collapsed state are the light icons restored and
                // the title cleared, so partial scrolls do not reset the resources each time.
                if (isScrollTop) {
                    findViewById<AppTitleBar>(R.id.title_bar).setLeftImageResource(R.drawable.titlebar_back_light_selector)
                    findViewById<AppTitleBar>(R.id.title_bar).setTitle("")
                    findViewById<AppTitleBar>(R.id.title_bar).setRightImageResource(R.drawable.ic_title_bar_search_white)
                    if (store != null && store!!.haveCollection == 1) {
                        findViewById<AppTitleBar>(R.id.title_bar).setRightImage2Resource(R.drawable.ic_title_bar_collect_selected)
                    } else {
                        findViewById<AppTitleBar>(R.id.title_bar).setRightImage2Resource(R.drawable.ic_title_bar_collect_white)
                    }
                    findViewById<AppTitleBar>(R.id.title_bar).setRightImage3Resource(R.drawable.ic_title_bar_share_white)
                    isScrollTop = false
                }
            }
        }
        // The IME search action starts a keyword search for page 1 of this store; input that is
        // empty after trimming is ignored and the keyboard stays open.
        RxTextView.editorActionEvents(findViewById<EditText>(R.id.et_search_goods))
                .subscribe {
                    if (it.actionId() == EditorInfo.IME_ACTION_SEARCH) {
                        val search = findViewById<EditText>(R.id.et_search_goods).text.toString().trim()
                        if (search.isNotEmpty()) {
                            mActivity.showLoading()
                            mViewModel?.getGoodsList(storeId, 1, search, null, null)
                            hideSoftKeyboard()
                        }
                    }
                }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Store loading starts only after the enter animation ends; the loading indicator stays up
        // through the chained category request.
        UserDataUtil.addClickLoginView(context, findViewById<TextView>(R.id.tv_to_buy))
        mActivity.showLoading()
        mViewModel?.getStoreDetail(storeId)
    }

    override fun onBackPressedSupport(): Boolean {
        // Back first closes the search overlay when it is visible and consumes the event;
        // otherwise the default back handling runs.
        if (findViewById<LinearLayout>(R.id.ll_search_goods).visibility == View.VISIBLE) {
            hideGoodsSearch()
            return true
        }
        return super.onBackPressedSupport()
    }

    override fun dataObserver() {
        super.dataObserver()
        // After filling the header, this chains getGoodsBigClassify with the loaded store's id,
        // and the loading indicator is dismissed only when categories or an error arrive.
        registerObserver(mViewModel?.storeDetailData, object : Observer<StoreListEntity> {
            override fun onChange(data: StoreListEntity?) {
                store = data
                if (store != null && store!!.haveCollection == 1)
                //已收藏
                    findViewById<AppTitleBar>(R.id.title_bar).setRightImage2Resource(R.drawable.ic_title_bar_collect_selected)
                UIUtils.showImgFromUrl(context, findViewById<ImageView>(R.id.iv_store_cover), store?.bgImage, R.drawable.list_item_place_photo)
                UIUtils.showRoundImage(context, findViewById<ImageView>(R.id.iv_store_avatar), store?.image, R.drawable.list_item_place_photo, 8)
                findViewById<TextView>(R.id.tv_store_name).text = store?.name
                findViewById<TextView>(R.id.tv_store_address).text = String.format("地址：%1\$s", store?.address)
                findViewById<TextView>(R.id.tv_discount_money).text = String.format("%1\$s减%2\$s", formatDouble(store?.fullMoney), formatDouble(store?.reduceMoney))
                // Example: a discount of 85.0 is shown as 8.5; a null discount falls back to 100.0
                // and shows 10.
                findViewById<TextView>(R.id.tv_discount_value).text = String.format("%1\$s折", formatDouble((store?.discount ?: 100.0) / 10))
                // A supportSelfTake of 0 selects the self-pickup text; any other value or null
                // selects the delivery text.
                findViewById<TextView>(R.id.tv_delivery_fee).text = if (store?.supportSelfTake == 0) "支持自取" else "需要配送"
                mViewModel?.getGoodsBigClassify(store?.storeId)
            }
        })
        registerObserver(mViewModel?.goodsBigClassifyData, object : Observer<List<GoodsClassifyEntity>> {
            override fun onChange(data: List<GoodsClassifyEntity>?) {
                mActivity.dismissLoading()
                // A null or empty category list leaves the pager as it was.
                if (!data.isNullOrEmpty()) {
                    showClassifyPager(data!!)
                }
            }
        })
        registerObserver(mViewModel?.goodsListData, object : Observer<MultiPageEntity<GoodsListEntity>> {
            override fun onChange(data: MultiPageEntity<GoodsListEntity>?) {
                mActivity.dismissLoading()
                // A null page or null list still clears the old results, so the overlay shows an
                // empty list.
                val searchList = data?.list
                mSearchList.clear()
                if (searchList.isNullOrEmpty().not()) {
                    mSearchList.addAll(searchList!!)
                }
                showSearchResult(mSearchList)
            }
        })
        registerObserver(mViewModel?.addAndCancelCollectData, object : Observer<Any> {
            override fun onChange(data: Any?) {
                mActivity.dismissLoading()
                // The request's outcome is inferred from the current flag: when haveCollection is
                // 1 the toggle is treated as a cancel, otherwise as a collect, and the flag is
                // then flipped to match. The cancel icon is black on the opaque bar (isScrollTop)
                // and white on the transparent one.
                if (store != null && store!!.haveCollection == 1) {
                    if (isScrollTop)
                        findViewById<AppTitleBar>(R.id.title_bar).setRightImage2Resource(R.drawable.ic_title_bar_collect_black)
                    else
                        findViewById<AppTitleBar>(R.id.title_bar).setRightImage2Resource(R.drawable.ic_title_bar_collect_white)
                    SuccessToastUtil.showToast(context, "已取消收藏")
                    if(null != store){
                        store!!.haveCollection = 0 //取消收藏
                    }

                } else {
                    findViewById<AppTitleBar>(R.id.title_bar).setRightImage2Resource(R.drawable.ic_title_bar_collect_selected)
                    SuccessToastUtil.showToast(context, "收藏成功")
                    if(null != store){
                        store!!.haveCollection = 1 //已收藏
                    }

                }
            }
        })
        // Errors from any request end the loading state and show the message as a toast.
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(data: String?) {
                mActivity.dismissLoading()
                UIUtils.showToast(context, data)
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.fragment_store_home

    /**
     * 大分类列表
     * @param data List<GoodsClassifyEntity>
     */
    private fun showClassifyPager(data: List<GoodsClassifyEntity>) {
        // The first call creates the adapter with storeType and attaches it; later calls replace
        // its category list in place and notify it, so the pager keeps the same adapter.
        if (mPagerAdapter == null) {
            mPagerAdapter = StorePagerAdapter(childFragmentManager, storeType)
            mPagerAdapter?.mClassifyList?.addAll(data)
            findViewById<ViewPager>(R.id.vp_store_home).adapter = mPagerAdapter
        } else {
            mPagerAdapter?.mClassifyList?.clear()
            mPagerAdapter?.mClassifyList?.addAll(data)
            mPagerAdapter?.notifyDataSetChanged()
        }
        // Called on every refresh so the tabs are rebuilt from the adapter's current pages.
        findViewById<TabLayout>(R.id.tab_store_home).setupWithViewPager(findViewById<ViewPager>(R.id.vp_store_home))


        // Posted so the tab views exist and have been laid out. Each tab's private mTextView field
        // is read by reflection from the tab strip, TabLayout's first child; the tab loses its
        // padding, takes its text's width and gets 30 design units of margin on each side. Any
        // failure, such as a missing field or a different child type, is caught and printed, and
        // the default tab sizing stays.
        findViewById<TabLayout>(R.id.tab_store_home).post {
            try {
                val slidingTabStrip = findViewById<TabLayout>(R.id.tab_store_home).getChildAt(0) as LinearLayout
                for (i in 0 until slidingTabStrip.childCount) {
                    val tabView = slidingTabStrip.getChildAt(i)
                    val mTextViewField = tabView.javaClass.getDeclaredField("mTextView")
                    mTextViewField.isAccessible = true
                    val mTextView = mTextViewField.get(tabView) as TextView
                    //消除padding
                    tabView.setPadding(0, 0, 0, 0)
                    //消除margin，自适应Text的宽度，设置间距（30px）
                    var width = mTextView.width
                    // A width of 0 means the text has not been laid out yet; measure(0, 0) passes
                    // UNSPECIFIED specs to get its natural width.
                    if (width == 0) {
                        mTextView.measure(0, 0)
                        width = mTextView.measuredWidth
                    }
                    val params = tabView.layoutParams as LinearLayout.LayoutParams
                    val padding = AutoUtils.getDisplayWidthValue(30)
                    params.width = width
                    params.leftMargin = padding
                    params.rightMargin = padding
                    tabView.layoutParams = params
                    tabView.invalidate()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 显示超市商品搜索
     */
    private fun showGoodsSearch() {
        // The overlay becomes visible at once, receives its entrance animation, and the keyboard
        // opens on the search field.
        findViewById<LinearLayout>(R.id.ll_search_goods).visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(context, R.anim.goods_search_in)
        findViewById<LinearLayout>(R.id.ll_search_goods).animation = animation
        showSoftInput(findViewById<EditText>(R.id.et_search_goods))
    }

    /**
     * 加载商品搜索列表
     * @param data ArrayList<GoodsListEntity>
     */
    private fun showSearchResult(data: ArrayList<GoodsListEntity>) {
        // The first result creates the adapter over mSearchList and wires its plus and minus
        // callbacks into refreshShoppingCar; later results only refresh it.
        if (mSearchAdapter == null) {
            mSearchAdapter = GoodsSearchAdapter(context, data, R.layout.recycler_item_goods_search)
            findViewById<RecyclerView>(R.id.rv_goods_search).layoutManager = LinearLayoutManager(context)
            findViewById<RecyclerView>(R.id.rv_goods_search).adapter = mSearchAdapter
            mSearchAdapter?.setOnViewClickListener(object : GoodsSearchAdapter.ViewClickListener {
                override fun onGoodsMinus(goods: GoodsListEntity) {
                    refreshShoppingCar(goods, false)
                }

                override fun onGoodsAdd(goods: GoodsListEntity) {
                    refreshShoppingCar(goods, true)
                }
            })
        } else {
            mSearchAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 关闭超市商品搜索
     */
    private fun hideGoodsSearch() {
        // The overlay is set to GONE only when the exit animation ends, so the animation plays on
        // a view that is still visible; clearAnimation then detaches it.
        val animation = AnimationUtils.loadAnimation(context, R.anim.goods_search_out)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                findViewById<LinearLayout>(R.id.ll_search_goods).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_search_goods).clearAnimation()
            }
        })
        findViewById<LinearLayout>(R.id.ll_search_goods).startAnimation(animation)
        hideSoftKeyboard()
    }

    /**
     * 刷新购物车
     * @param goods GoodsListEntity 选购商品
     * @param isAdd Boolean 是否添加商品
     */
    fun refreshShoppingCar(goods: GoodsListEntity, isAdd: Boolean) {
        // Goods not yet in the list are added on any callback, minus included; goods already there
        // are removed only on a minus whose buyNum is now 0. Example: an item at buyNum 0 after a
        // minus is dropped, while a plus on an item already listed changes nothing here. The
        // totals are always recomputed from scratch.
        if (mBuyList.contains(goods)) {
            if (!isAdd && goods.buyNum == 0)
                mBuyList.remove(goods)
        } else {
            mBuyList.add(goods)
        }
        var totalMoney = 0.0
        var totalNum = 0
        mBuyList.forEach {
            // Totals use vipPrice when the "isClub" preference is 1, otherwise price. For example,
            // 2 × 12.5 + 1 × 30 = 55.0.
            totalMoney += it.buyNum * (if (sp!!.getInt("isClub", 0) == 1) it.vipPrice else it.price)
            totalNum += it.buyNum
        }
        findViewById<TextView>(R.id.tv_total_money).text = String.format("合计:¥%1\$s", formatDouble(totalMoney))
        // The badge count is hidden when the cart sums to zero items.
        if (totalNum > 0) {
            findViewById<TextView>(R.id.tv_car_amount).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_car_amount).text = totalNum.toString()
        } else {
            findViewById<TextView>(R.id.tv_car_amount).visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The back arrow inside the search overlay closes it just as the back key does.
            R.id.iv_title_back -> {
                hideGoodsSearch()
            }
            R.id.tv_to_buy -> {
                //结算
                if (mBuyList.isNotEmpty()) {
                    val payList = ArrayList<ShoppingCarEntity>()
                    val goodsList = ArrayList<CarGoodsEntity>()
                    mBuyList.forEach {
                        val name = store?.name
                        if (sp!!.getInt("isClub", 0) == 1) {
                            goodsList.add(CarGoodsEntity(0, it.storeId, name, it.goodsId,
                                    it.name, it.buyNum, it.image, it.vipPrice, null, true
                            ))
                        } else {
                            goodsList.add(CarGoodsEntity(0, it.storeId, name, it.goodsId,
                                    it.name, it.buyNum, it.image, it.price, null, true
                            ))
                        }
                    }
                    payList.add(ShoppingCarEntity(storeId, store?.name, goodsList, true,
                            store?.fullMoney?: 0.0, store?.reduceMoney?: 0.0, store?.supportSelfTake,
                            UserDataUtil.getAppConfig()?.freight?: 0.0, 0, 0.0, ""))
                    val extras = Bundle()
                    extras.putInt("order_type", 0)
                    extras.putParcelableArrayList("pay_list", payList)
                    start(OrderSubmitFragment.newInstance(extras))
                } else {
                    // An empty cart only shows a toast and does not open the order screen.
                    UIUtils.showToast(context, "请选择结算商品")
                }
            }
        }
    }
}
