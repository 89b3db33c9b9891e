/*
 * Builds and refreshes the header block of a store list: a banner carousel, a menu grid, several
 * product grids, a store-activity list and a seconds-kill countdown. Every screen change is
 * requested by posting a StartBrotherEvent with a new fragment on RxBus, except one menu entry,
 * which starts an activity directly. The host must call convertHeaderView first, then feed each
 * get*Success callback, which refills an owned list and hands it to the matching show* method.
 * Each show* method builds its adapter and RecyclerView setup on the first call and only calls
 * notifyDataSetChanged after that. onSupportVisible and onSupportInvisible start and stop the
 * carousel.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.base.RxSchedulers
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
import com.solrarix.mall.liquor.ui.home.LimitedTimeSecondsKillActivity
import com.solrarix.mall.liquor.ui.home.details.BookingCommodityDetailsFragment
import com.solrarix.mall.liquor.ui.home.details.CrazyBargainingDetailsFragment
import com.solrarix.mall.liquor.ui.home.details.SecondKillDetailsFragment
import com.solrarix.mall.liquor.ui.home.details.SpellGroupDetailsFragment
import com.solrarix.mall.liquor.ui.mall.ChoiceGoodsFragment
import com.solrarix.mall.liquor.ui.mall.GoodsDetailFragment
import com.solrarix.mall.liquor.ui.mall.StoreHomeFragment
import com.solrarix.mall.liquor.ui.mall.StoreListFragment
import com.solrarix.mall.liquor.ui.mall.StoreMapFragment
import com.solrarix.mall.liquor.ui.web.WebViewFragment
import com.solrarix.mall.liquor.widget.CarouselViewPager
import com.solrarix.mall.liquor.widget.IndicatorDotView
import com.solrarix.mall.liquor.widget.ViewPagerScroller

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

/**
 * Extends StoreListAdapter with header-only state and acts as the click listener for every header
 * view it binds. Header views stay null until convertHeaderView runs, and each later use goes
 * through a safe call.
 */
class HomeStoreAdapter(context: Context, data: ArrayList<StoreListEntity>?, layoutId: Int)
    : StoreListAdapter(context, data, layoutId), View.OnClickListener {

    /**
     * Holds the first ad from the latest non-empty getHomeADSuccess result. The iv_home_ad branch
     * of onClick reads it, and while it is null a tap on the ad does nothing.
     */
    private var homeAD: HomeAdEntity? = null

    /**
     * These and the fields down to the countdown views are filled by findViewById in
     * convertHeaderView. If a show* method runs before that, it builds its adapter but never
     * attaches it, and later calls only notify, so that section stays empty.
     */
    private var ivHomeAd: ImageView? = null
    private var tvChoiceGoods: TextView? = null
    private var tvMoreBookingCommodity: TextView? = null
    private var tvStoreMap: ImageView? = null
    private var tvStoreMore: TextView? = null

    /**
     * 轮播广告
     */
    private var vpIndexLoop: CarouselViewPager? = null

    /**
     * 广告轮播圆点
     */
    private var llDotGroup: IndicatorDotView? = null
    /**
     * 广告轮播图片
     */
    private var mHomeBannerAdapter: HomeBannerAdapter? = null

    /**
     * 首页功能导航适配器
     */
    private var mHomeMenuAdapter: HomeMenuAdapter? = null

    private var rvHomeMenu: RecyclerView? = null
    private var rvGoodsList: RecyclerView? = null
    private var rvBookingCommodityList: RecyclerView? = null
    private var bookingCommodityDetails: RelativeLayout? = null
    private var rvWineSpellGroupList: RecyclerView? = null
    private var spellGroupDetails: RelativeLayout? = null
    private var rvSecondsKillList: RecyclerView? = null
    private var limitedTimeSecondsKill: RelativeLayout? = null
    private var rvCrazyBargainingList: RecyclerView? = null
    private var crazyBargaining: RelativeLayout? = null
    private var rvActiveList: RecyclerView? = null
    private var wineList: ImageView? = null
    private var todaySale: ImageView? = null
    private var stockUpBeer: ImageView? = null
    private var todayGoodShop: ImageView? = null
    private var liquorPub: ImageView? = null
    private var grapePub: ImageView? = null
    private var comprehensivePub: ImageView? = null
    private var featuresPub: ImageView? = null
    private var killHour: TextView? = null
    private var killMinus: TextView? = null
    private var killSecond: TextView? = null
    private var killStart: LinearLayout? = null
    private var killFinish: LinearLayout? = null

    /**
     * Created lazily by the matching show* method. A null value is the only signal that the
     * section has not been set up yet.
     */
    private var mGoodsAdapter: HomeGoodsAdapter? = null
    private var mBookingCommodityAdapter: HomeBookingCommodityAdapter? = null
    private var mWineSpellGroupAdapter: HomeWineSpellGroupAdapter? = null
    private var mSecondsKillAdapter: HomeSecondsKillAdapter? = null
    private var mCrazyBargainingAdapter: HomeCrazyBargainingAdapter? = null
    private var mActiveAdapter: HomeActiveAdapter? = null

    /**
     * 商品列表
     */
    private val mGoodsList: ArrayList<GoodsListEntity> = arrayListOf()

    /**
     * 预定商品列表
     */
    private val mBookingCommodityList: ArrayList<BookingCommodityBean> = arrayListOf()

    /**
     * 拼酒团列表
     */
    private val mWineSpellGroupList: ArrayList<GroupGoodsEntity> = arrayListOf()


    /**
     * 限时秒杀列表
     */
    private val mSecondsKillList: ArrayList<KillListBean> = arrayListOf()

    /**
     * 疯狂砍价列表
     */
    private val mCrazyBargainingList: ArrayList<CrazyListBean> = arrayListOf()

    /**
     * 店铺活动列表
     */
    private val mActiveList: ArrayList<ArrayList<ActiveListEntity>> = arrayListOf()

    /**
     * 首页导航菜单列表
     */
    private val mHomeMenuList: ArrayList<HomeMenuEntity> = arrayListOf()

    /**
     * Uses reflection to replace ViewPager's private mScroller field with a ViewPagerScroller. Any
     * exception is only printed, including the case where vpIndexLoop is still null or the field
     * cannot be found, and then the pager keeps its default scroller.
     */
    private fun initViewPagerScroll() {
        try {
            val mScroller = ViewPager::class.java.getDeclaredField("mScroller")
            mScroller.isAccessible = true
            val scroller = ViewPagerScroller(mContext)
            mScroller.set(vpIndexLoop, scroller)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 启动广告轮播
     */
    private fun startAdvertiseLoop() {
        // Passes 0 to setLifeCycle, while stopAdvertiseLoop passes 1. Both do nothing when the
        // pager has not been bound yet.
        vpIndexLoop?.let {
            it.setLifeCycle(0)
            LogUtil.i("开启广告轮播.................")
        }

    }

    /**
     * 停止广告轮播
     */
    private fun stopAdvertiseLoop() {
        vpIndexLoop?.let {
            it.setLifeCycle(1)
            LogUtil.i("停止广告轮播.................")
        }
    }

    /**
     * 展示轮播广告图片
     *
     * @param bannerList 广告图片
     */
    private fun showLoopBanner(bannerList: ArrayList<HomeBannerEntity>) {
        // First call: swaps the scroller before the adapter is attached, then registers the page
        // listener once. Later calls only replace the banner list on the existing adapter and
        // notify it.
        if (null == mHomeBannerAdapter) {
            initViewPagerScroll()
            mHomeBannerAdapter = HomeBannerAdapter(mContext, vpIndexLoop)
            mHomeBannerAdapter?.setBannerList(bannerList)
            vpIndexLoop?.adapter = mHomeBannerAdapter
            vpIndexLoop?.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)

                    // Folds the pager position onto a dot index. For example, with countOfVisual
                    // 4, position 9 selects dot 1. If the adapter were null, the fallback divisor
                    // 1 always gives 0.
                    val json = position % (mHomeBannerAdapter?.countOfVisual ?: 1)

                    llDotGroup?.setSelectPosition(json)
                }
            })
        } else {
            mHomeBannerAdapter?.setBannerList(bannerList)
            mHomeBannerAdapter?.notifyDataSetChanged()
        }


        // Runs after both branches, so every update resets the dot count to countOfVisual and
        // moves the selection back to dot 0.
        llDotGroup?.setCount(mHomeBannerAdapter?.countOfVisual ?: 1, 0)
    }

    /**
     * 展示首页导航
     *
     * @param menuList 菜单列表
     */
    private fun showHomeMenu(menuList: ArrayList<HomeMenuEntity>) {
        // Lays the menu out in five columns. Later calls rely on the list passed on the first
        // call, which is always mHomeMenuList, refilled in place by getHomeMenuSuccess.
        if (null == mHomeMenuAdapter) {
            mHomeMenuAdapter = HomeMenuAdapter(mContext, menuList, R.layout.recycler_item_home_menu)
            val gridLayoutManager = GridLayoutManager(mContext, 5)
            rvHomeMenu?.let {
                it.layoutManager = gridLayoutManager
                it.adapter = mHomeMenuAdapter
            }
            mHomeMenuAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // Compares the item title with a literal. Only that one entry opens
                    // LimitedTimeSecondsKillActivity, and taps on every other menu item do
                    // nothing.
                    if (menuList[position].title == "限时秒杀") mContext.startActivity(Intent(mContext, LimitedTimeSecondsKillActivity::class.java))
                }
            })
        } else {
            mHomeMenuAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Two-column goods grid. The spacing decoration and the click listener are added only on the
     * first call, so they are never stacked twice.
     */
    private fun showGoodsList(goodsList: ArrayList<GoodsListEntity>) {
        if (null == mGoodsAdapter) {
            mGoodsAdapter = HomeGoodsAdapter(mContext, goodsList, R.layout.recycler_item_home_goods)
            val gridLayoutManager = GridLayoutManager(mContext, 2)

            rvGoodsList?.let {
                it.layoutManager = gridLayoutManager
                val screenWidth = ScreenUtils.getScreenWidth(mContext)
                // 两列商品之间按屏幕宽度留出间距
                it.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        super.getItemOffsets(outRect, view, parent, state)
                        // The gap is one sixtieth of the screen width. On a 1080 px screen it is
                        // 18 px, so the two columns are 36 px apart and each item gets 18 px below
                        // it. Using position parity to tell left from right holds only while every
                        // item spans one of the two columns.
                        val space = screenWidth / 60
                        if (parent.getChildAdapterPosition(view) % 2 == 0) {
                            outRect.right = space
                        } else {
                            outRect.left = space
                        }
                        outRect.bottom = space
                    }
                })
                it.adapter = mGoodsAdapter
            }
            mGoodsAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // Missing fields fall back to 0. This grid posts goods_type 6 with goods_id;
                    // the other grids post 1 to 4, each with its own id key.
                    val bean: GoodsListEntity? = mGoodsAdapter?.getItem(position)

                    val bundle = Bundle()
                    bundle.putInt("store_id", bean?.storeId ?: 0)
                    bundle.putInt("goods_id", bean?.goodsId ?: 0)
                    bundle.putInt("goods_type", 6)
                    RxBus.getDefault().post(StartBrotherEvent(GoodsDetailFragment.newInstance(bundle)))

                }
            })


        } else {
            mGoodsAdapter?.notifyDataSetChanged()
        }
    }

    private fun showBookingCommodityList(bookingCommodityList: ArrayList<BookingCommodityBean>) {
        if (null == mBookingCommodityAdapter) {
            mBookingCommodityAdapter = HomeBookingCommodityAdapter(mContext, bookingCommodityList, R.layout.recycler_item_home_booking_commodity)
            // Three-column grid for booking goods. The same fixed-offset pattern repeats for the
            // group, kill and bargain grids.
            val gridLayoutManager = GridLayoutManager(mContext, 3)

            rvBookingCommodityList?.let {
                it.layoutManager = gridLayoutManager
                ScreenUtils.getScreenWidth(mContext)
                it.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        super.getItemOffsets(outRect, view, parent, state)
                        // Fixed 10 px on both sides of every item, so neighbours are 20 px apart
                        // and the outer items are inset by 10 px as well.
                        outRect.left = 10
                        outRect.right = 10
                    }
                })
                it.adapter = mBookingCommodityAdapter
            }
            mBookingCommodityAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val bean: BookingCommodityBean? = mBookingCommodityAdapter?.getItem(position)

                    val bundle = Bundle()
                    bundle.putInt("store_id", bean?.storeId ?: 0)
                    // Booking items send commodityId under goods_id with goods_type 1.
                    bundle.putInt("goods_id", bean?.commodityId ?: 0)
                    bundle.putInt("goods_type", 1)
                    RxBus.getDefault().post(StartBrotherEvent(GoodsDetailFragment.newInstance(bundle)))

                }
            })


        } else {
            mBookingCommodityAdapter?.notifyDataSetChanged()
        }
    }

    private fun showWineSpellGroupList(wineSpellGroupList: ArrayList<GroupGoodsEntity>) {
        if (null == mWineSpellGroupAdapter) {
            // Group-buy grid. Its click sends groupActivityId under group_buy_id instead of
            // goods_id, with goods_type 2.
            mWineSpellGroupAdapter = HomeWineSpellGroupAdapter(mContext, wineSpellGroupList, R.layout.recycler_item_home_wine_spell)
            val gridLayoutManager = GridLayoutManager(mContext, 3)

            rvWineSpellGroupList?.let {
                it.layoutManager = gridLayoutManager
                ScreenUtils.getScreenWidth(mContext)
                it.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        super.getItemOffsets(outRect, view, parent, state)
                        outRect.left = 10
                        outRect.right = 10
                    }
                })
                it.adapter = mWineSpellGroupAdapter
            }
            mWineSpellGroupAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val bean: GroupGoodsEntity? = mWineSpellGroupAdapter?.getItem(position)

                    val bundle = Bundle()
                    bundle.putInt("store_id", bean?.storeId ?: 0)
                    bundle.putInt("group_buy_id", bean?.groupActivityId ?: 0)
                    bundle.putInt("goods_type", 2)
                    RxBus.getDefault().post(StartBrotherEvent(GoodsDetailFragment.newInstance(bundle)))

                }
            })


        } else {
            mWineSpellGroupAdapter?.notifyDataSetChanged()
        }
    }


    private fun showSecondsKillList(secondsKillList: ArrayList<KillListBean>) {
        // The countdown is set up only on this first call. Later refreshes leave the running timer
        // and the start/finish views as they were.
        if (null == mSecondsKillAdapter) {

            // An empty first list skips the timer and shows the finished layout at once.
            if (secondsKillList.size > 0) {
                killStart?.visibility = View.VISIBLE
                killFinish?.visibility = View.GONE
                // Only the first item's timeRemaining drives the countdown. It is read as
                // milliseconds, and a negative value is clamped to 0.
                var time: Long = secondsKillList[0].timeRemaining

                if (time < 0) {
                    time = 0
                }

                // Integer division drops the partial second. For example, 125900 ms becomes 125 s.
                var countDownSecond = time / 1000

                // interval emits 0, 1, 2 and so on, starting immediately and then once per second.
                // take(countDownSecond + 1) keeps ticks 0 through countDownSecond, so the
                // remaining time counts down to 0 and the last tick is exactly 0. With time 0, a
                // single tick shows the finished layout.
                Observable.interval(0, 1, TimeUnit.SECONDS)
                        .take(countDownSecond + 1)
                        .compose(RxSchedulers.computation_main())//渲染到主线程
                        .subscribe { increaseTime ->
                            var seconds = countDownSecond - increaseTime
                            LogUtil.i("倒计时>>>$seconds" + "s")
                            // Only the final tick swaps to killFinish. Every earlier tick forces
                            // killStart to be visible.
                            if (seconds == 0L) {
                                killStart?.visibility = View.GONE
                                killFinish?.visibility = View.VISIBLE
                            } else {
                                killStart?.visibility = View.VISIBLE
                                killFinish?.visibility = View.GONE
                            }

                            // Splits the remaining seconds into hours, minutes and seconds. For
                            // example, 3725 s gives hour 1, min (3725 - 3600) / 60 = 2, second 5,
                            // shown as 01, 02, 05.
                            var hour = seconds / 3600

                            var min = (seconds - hour * 3600) / 60

                            var second = seconds - hour * 3600 - min * 60

                            // Zero hours print as "00", hours from 1 to 9 get a leading zero, and
                            // larger values print in full, so 100 hours show as "100".
                            killHour?.text = if (hour > 0) String.format("%1\$s", if (hour < 10) "0$hour" else hour) else "00"
                            killMinus?.text = String.format("%1\$s", if (min < 10) "0$min" else min)
                            killSecond?.text = String.format("%1\$s", if (second < 10) "0$second" else second)
                        }
            } else {
                killStart?.visibility = View.GONE
                killFinish?.visibility = View.VISIBLE
            }

            mSecondsKillAdapter = HomeSecondsKillAdapter(mContext, secondsKillList, R.layout.recycler_item_home_kills)
            val gridLayoutManager = GridLayoutManager(mContext, 3)

            rvSecondsKillList?.let {
                it.layoutManager = gridLayoutManager
                ScreenUtils.getScreenWidth(mContext)
                it.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        super.getItemOffsets(outRect, view, parent, state)
                        outRect.left = 10
                        outRect.right = 10
                    }
                })
                it.adapter = mSecondsKillAdapter
            }
            mSecondsKillAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // Kill items send killActivityId under sec_kill_id with goods_type 3.
                    val bean: KillListBean? = mSecondsKillAdapter?.getItem(position)

                    val bundle = Bundle()
                    bundle.putInt("store_id", bean?.storeId ?: 0)
                    bundle.putInt("sec_kill_id", bean?.killActivityId ?: 0)
                    bundle.putInt("goods_type", 3)
                    RxBus.getDefault().post(StartBrotherEvent(GoodsDetailFragment.newInstance(bundle)))

                }
            })


        } else {
            mSecondsKillAdapter?.notifyDataSetChanged()
        }
    }


    private fun showCrazyBargainingList(crazyBargainingList: ArrayList<CrazyListBean>) {
        if (null == mCrazyBargainingAdapter) {
            // Bargain grid. Its click sends bargainingActivityId under bargain_id with goods_type
            // 4.
            mCrazyBargainingAdapter = HomeCrazyBargainingAdapter(mContext, crazyBargainingList, R.layout.recycler_item_home_crazy_bargain)
            val gridLayoutManager = GridLayoutManager(mContext, 3)

            rvCrazyBargainingList?.let {
                it.layoutManager = gridLayoutManager
                ScreenUtils.getScreenWidth(mContext)
                it.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        super.getItemOffsets(outRect, view, parent, state)
                        outRect.left = 10
                        outRect.right = 10
                    }
                })
                it.adapter = mCrazyBargainingAdapter
            }
            mCrazyBargainingAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val bean: CrazyListBean? = mCrazyBargainingAdapter?.getItem(position)

                    val bundle = Bundle()
                    bundle.putInt("store_id", bean?.storeId ?: 0)
                    bundle.putInt("bargain_id", bean?.bargainingActivityId ?: 0)
                    bundle.putInt("goods_type", 4)
                    RxBus.getDefault().post(StartBrotherEvent(GoodsDetailFragment.newInstance(bundle)))
                }
            })


        } else {
            mCrazyBargainingAdapter?.notifyDataSetChanged()
        }
    }


    /**
     * 展示店铺活动
     *
     * @param activeList 店铺活动
     */
    private fun showActiveList(activeList: ArrayList<ArrayList<ActiveListEntity>>) {
        // A single-column vertical list, where each adapter item is one group of activities built
        // by getHomeActiveSuccess.
        if (null == mActiveAdapter) {
            mActiveAdapter = HomeActiveAdapter(mContext, activeList, R.layout.recycler_item_home_active)
            rvActiveList?.let {
                it.layoutManager = LinearLayoutManager(mContext)
                it.adapter = mActiveAdapter
            }
        } else {
            mActiveAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Must run before any data callback. It looks up every header view by id and registers this
     * adapter as the click listener for the ad, the links, the section headers and the eight
     * store-type images.
     */
    fun convertHeaderView(headerView: View) {
        ivHomeAd = headerView.findViewById(R.id.iv_home_ad)
        tvChoiceGoods = headerView.findViewById(R.id.tv_choice_goods)
        tvMoreBookingCommodity = headerView.findViewById(R.id.tv_more_booking_commodity)
        tvStoreMap = headerView.findViewById(R.id.tv_store_map)
        vpIndexLoop = headerView.findViewById(R.id.vp_index_loop)
        llDotGroup = headerView.findViewById(R.id.ll_dot_group)
        rvHomeMenu = headerView.findViewById(R.id.rv_home_menu)
        rvGoodsList = headerView.findViewById(R.id.rv_goods_list)
        rvBookingCommodityList = headerView.findViewById(R.id.rv_booking_commodity_list)
        bookingCommodityDetails = headerView.findViewById(R.id.bookingCommodityDetails)
        rvWineSpellGroupList = headerView.findViewById(R.id.rv_wine_spell_group_list)
        spellGroupDetails = headerView.findViewById(R.id.spellGroupDetails)
        rvSecondsKillList = headerView.findViewById(R.id.rv_seconds_kill_list)
        limitedTimeSecondsKill = headerView.findViewById(R.id.limitedTimeSecondsKill)
        rvCrazyBargainingList = headerView.findViewById(R.id.rv_crazy_bargaining_list)
        crazyBargaining = headerView.findViewById(R.id.crazyBargaining)
        rvActiveList = headerView.findViewById(R.id.rv_active_list)
        wineList = headerView.findViewById(R.id.wineList)
        todaySale = headerView.findViewById(R.id.todaySale)
        stockUpBeer = headerView.findViewById(R.id.stockUpBeer)
        todayGoodShop = headerView.findViewById(R.id.todayGoodShop)
        liquorPub = headerView.findViewById(R.id.liquorPub)
        grapePub = headerView.findViewById(R.id.grapePub)
        comprehensivePub = headerView.findViewById(R.id.comprehensivePub)
        featuresPub = headerView.findViewById(R.id.featuresPub)
        killHour = headerView.findViewById(R.id.killHour)
        killMinus = headerView.findViewById(R.id.killMinus)
        killSecond = headerView.findViewById(R.id.killSecond)
        killStart = headerView.findViewById(R.id.killStart)
        killFinish = headerView.findViewById(R.id.killFinish)

        ivHomeAd?.setOnClickListener(this)
        tvChoiceGoods?.setOnClickListener(this)
        tvMoreBookingCommodity?.setOnClickListener(this)
        tvStoreMap?.setOnClickListener(this)
        tvStoreMap?.setOnClickListener(this)
        spellGroupDetails?.setOnClickListener(this)
        limitedTimeSecondsKill?.setOnClickListener(this)
        crazyBargaining?.setOnClickListener(this)
        wineList?.setOnClickListener(this)
        todaySale?.setOnClickListener(this)
        stockUpBeer?.setOnClickListener(this)
        todayGoodShop?.setOnClickListener(this)
        liquorPub?.setOnClickListener(this)
        grapePub?.setOnClickListener(this)
        comprehensivePub?.setOnClickListener(this)
        featuresPub?.setOnClickListener(this)
        bookingCommodityDetails?.setOnClickListener(this)
    }


    /**
     * Forwarded from the host's visibility callbacks to resume the carousel.
     */
    fun onSupportVisible() {
        startAdvertiseLoop()
    }

    /**
     * Stops the carousel while the host is not visible.
     */
    fun onSupportInvisible() {
        stopAdvertiseLoop()
    }

    /**
     * Dispatches by view id. Each branch builds its arguments and posts a StartBrotherEvent, and
     * ids not listed are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_home_ad //广告
            -> homeAD?.let {
                // Type 1 opens a web view with the ad url, or an empty string if the url is null.
                // Type 2 opens the store home, and type 3 opens goods detail with store_id and
                // goods_id. Any other type does nothing.
                var type = it.type
                when (type) {
                    1 -> {
                        var bundle = Bundle()
                        bundle.putString("url", it.url ?: "")
                        RxBus.getDefault().post(StartBrotherEvent(WebViewFragment.newInstance(bundle)))

                    }
                    2 -> {
                        var bundle = Bundle()
                        bundle.putInt("store_id", it.storeId)
                        RxBus.getDefault().post(StartBrotherEvent(StoreHomeFragment.newInstance(bundle)))
                    }

                    3 -> {
                        var bundle = Bundle()
                        bundle.putInt("store_id", it.storeId)
                        bundle.putInt("goods_id", it.goodsId)
                        RxBus.getDefault().post(StartBrotherEvent(GoodsDetailFragment.newInstance(bundle)))
                    }
                }

            }

            R.id.tv_choice_goods    //商家推荐
            -> RxBus.getDefault().post(StartBrotherEvent(ChoiceGoodsFragment()))
            R.id.tv_store_map       //店铺地图
            -> RxBus.getDefault().post(StartBrotherEvent(StoreMapFragment()))

            // Both the section header and the "more" text open the same booking list.
            R.id.bookingCommodityDetails, R.id.tv_more_booking_commodity //更多预售
            -> RxBus.getDefault().post(StartBrotherEvent(BookingCommodityDetailsFragment()))
            R.id.spellGroupDetails //更多拼酒团
            -> RxBus.getDefault().post(StartBrotherEvent(SpellGroupDetailsFragment()))

            R.id.limitedTimeSecondsKill //限时秒杀
            -> RxBus.getDefault().post(StartBrotherEvent(SecondKillDetailsFragment()))

            R.id.crazyBargaining //疯狂砍价
            -> RxBus.getDefault().post(StartBrotherEvent(CrazyBargainingDetailsFragment()))

            R.id.wineList //超值酒单
            -> {
                var bundle = Bundle()
                // Each of the eight entry images opens StoreListFragment with its own store_type
                // value, 10 here and then up to 17 for featuresPub.
                bundle.putInt("store_type", 10)
                RxBus.getDefault().post(StartBrotherEvent(StoreListFragment.newInstance(bundle)))
            }
            R.id.todaySale //今日特价
            -> {
                var bundle = Bundle()
                bundle.putInt("store_type", 11)
                RxBus.getDefault().post(StartBrotherEvent(StoreListFragment.newInstance(bundle)))
            }
            R.id.stockUpBeer //囤啤必选
            -> {
                var bundle = Bundle()
                bundle.putInt("store_type", 12)
                RxBus.getDefault().post(StartBrotherEvent(StoreListFragment.newInstance(bundle)))
            }
            R.id.todayGoodShop //今日好店
            -> {
                var bundle = Bundle()
                bundle.putInt("store_type", 13)
                RxBus.getDefault().post(StartBrotherEvent(StoreListFragment.newInstance(bundle)))
            }
            R.id.liquorPub //白酒小馆
            -> {
                var bundle = Bundle()
                bundle.putInt("store_type", 14)
                RxBus.getDefault().post(StartBrotherEvent(StoreListFragment.newInstance(bundle)))
            }
            R.id.grapePub //葡萄酒小馆
            -> {
                var bundle = Bundle()
                bundle.putInt("store_type", 15)
                RxBus.getDefault().post(StartBrotherEvent(StoreListFragment.newInstance(bundle)))
            }
            R.id.comprehensivePub //综合小馆
            -> {
                var bundle = Bundle()
                bundle.putInt("store_type", 16)
                RxBus.getDefault().post(StartBrotherEvent(StoreListFragment.newInstance(bundle)))
            }
            R.id.featuresPub //特色小馆
            -> {
                var bundle = Bundle()
                bundle.putInt("store_type", 17)
                RxBus.getDefault().post(StartBrotherEvent(StoreListFragment.newInstance(bundle)))
            }


        }
    }

    /**
     * A null list is ignored, and the previously shown banners stay in place.
     */
    fun getHomeBannerSuccess(data: ArrayList<HomeBannerEntity>?) {
        data?.let {
            showLoopBanner(it)
        }

    }

    fun getHomeMenuSuccess(data: ArrayList<HomeMenuEntity>) {
        // Copies into the owned list instead of keeping the caller's list, so the adapter always
        // sees the same list object.
        mHomeMenuList.clear()
        mHomeMenuList.addAll(data)
        showHomeMenu(mHomeMenuList)
    }

    fun getHomeADSuccess(data: MultiPageEntity<HomeAdEntity>) {
        var list = data.list
        // Only the first ad is used. A null or empty result keeps the previous homeAD and image.
        if (null != list && !list.isEmpty()) {
            homeAD = list[0]
            UIUtils.showImgFromUrl(mContext, ivHomeAd, homeAD?.image, R.drawable.coin_share)
        }
    }

    fun getGoodsListSuccess(data: List<GoodsListEntity>?) {
        // Clears before adding, so null or empty data empties the grid. The show call still runs,
        // which builds the section on first use or refreshes it otherwise.
        mGoodsList.clear()
        data?.let {
            if (!data.isEmpty()) {
                mGoodsList.addAll(it)
            }
        }
        showGoodsList(mGoodsList)
    }


    fun getBookingCommodityListSuccess(data: List<BookingCommodityBean>?) {
        // Same clear-then-fill rule as the goods list: null or empty data leaves the booking grid
        // empty.
        mBookingCommodityList.clear()
        data?.let {
            if (!data.isEmpty()) {
                mBookingCommodityList.addAll(it)
            }
        }
        showBookingCommodityList(mBookingCommodityList)
    }

    fun getWineSpellGroupListDataListSuccess(data: List<GroupGoodsEntity>?) {
        // Same clear-then-fill rule: null or empty data leaves the group grid empty.
        mWineSpellGroupList.clear()
        data?.let {
            if (!data.isEmpty()) {
                mWineSpellGroupList.addAll(it)
            }
        }

        showWineSpellGroupList(mWineSpellGroupList)
    }


    fun getSecondsKillListDataListSuccess(data: List<KillListBean>?) {
        // Clears and refills the kill list. Because the countdown starts only on the first show
        // call, an empty first result means later data never starts a timer.
        mSecondsKillList.clear()
        data?.let {
            if (!data.isEmpty()) {
                mSecondsKillList.addAll(it)
            }
        }

        showSecondsKillList(mSecondsKillList)
    }


    fun getCrazyBargainingListDataListSuccess(data: List<CrazyListBean>?) {
        // Same clear-then-fill rule: null or empty data leaves the bargain grid empty.
        mCrazyBargainingList.clear()
        data?.let {
            if (!data.isEmpty()) {
                mCrazyBargainingList.addAll(it)
            }
        }

        showCrazyBargainingList(mCrazyBargainingList)
    }


    fun getHomeActiveSuccess(data: MultiPageEntity<ActiveListEntity>) {
        // Cleared first, so a null or empty result leaves the activity list with no groups.
        mActiveList.clear()
        var activeList = data.list

        if (null != activeList && !activeList.isEmpty()) {
            when {
                // More than two activities are split into two groups: the first two, then all the
                // rest. For example, 5 items become [0, 1] and [2, 3, 4]. One or two items form a
                // single group.
                activeList.size > 2 -> {
                    val partOne = ArrayList<ActiveListEntity>()
                    // Copies the subList contents into new lists, so the groups do not stay linked
                    // to data.list.
                    partOne.addAll(activeList.subList(0, 2))
                    val partTwo = ArrayList<ActiveListEntity>()
                    partTwo.addAll(activeList.subList(2, activeList.size))
                    mActiveList.add(partOne)
                    mActiveList.add(partTwo)
                }
                else -> {
                    val partOne = ArrayList<ActiveListEntity>()
                    partOne.addAll(activeList.subList(0, activeList.size))
                    mActiveList.add(partOne)
                }
            }
        }

        showActiveList(mActiveList)
    }
}
