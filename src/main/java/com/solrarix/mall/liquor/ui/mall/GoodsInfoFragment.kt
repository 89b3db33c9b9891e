/*
 * Shows the detail tab of one goods item and drives buying from it. viewCreate reads the goods
 * type and the matching entities from the arguments and attaches a WebView. onLazyInitView then
 * asks MallViewModel for store, coupon, comment and cart-count data, styles the header for the
 * goods type and loads the detail HTML. The observers in dataObserver write each result into views
 * and into shared fields (store, couponList, bargainFinalPrice, bargainMemberId), which the click
 * handlers read later. A purchase ends either in gotoBuy or, for type 5 goods, in a coin order;
 * both are started on the parent fragment, which the code casts to BaseFragment.
 */
package com.solrarix.mall.liquor.ui.mall

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.fragmentation.anim.DefaultNoAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.renvafen.images.preview.ZoomPreviewBuilder
import com.renvafen.images.preview.impl.DefaultViewInfo
import com.renvafen.utils.AutoUtils
import com.renvafen.utils.GsonUtil
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UIUtils
import com.renvafen.widget.IosAlertDialog
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.SuccessToastUtil
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.adapter.BargainRecordAdapter
import com.solrarix.mall.liquor.adapter.GoodsCommentImageAdapter
import com.solrarix.mall.liquor.adapter.GoodsCommentMarkAdapter
import com.solrarix.mall.liquor.adapter.GoodsImagePagerAdapter
import com.solrarix.mall.liquor.adapter.GoodsTagAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.base.RxSchedulers
import com.solrarix.mall.liquor.model.BargainGoodsEntity
import com.solrarix.mall.liquor.model.BargainInfoEntity
import com.solrarix.mall.liquor.model.BargainRecordEntity
import com.solrarix.mall.liquor.model.CarGoodsEntity
import com.solrarix.mall.liquor.model.CommonMarkEntity
import com.solrarix.mall.liquor.model.CouponListEntity
import com.solrarix.mall.liquor.model.GoodsCommentEntity
import com.solrarix.mall.liquor.model.GoodsListEntity
import com.solrarix.mall.liquor.model.GroupGoodsEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.SecKillGoodsEntity
import com.solrarix.mall.liquor.model.ShoppingCarEntity
import com.solrarix.mall.liquor.model.StoreListEntity
import com.solrarix.mall.liquor.ui.order.OrderCoinAddFragment
import com.solrarix.mall.liquor.ui.order.OrderSubmitFragment
import com.solrarix.mall.liquor.widget.CommonShareDialog
import com.solrarix.mall.liquor.widget.GoodsBargainDialog
import com.solrarix.mall.liquor.widget.GoodsCouponDialog
import com.solrarix.mall.liquor.widget.ShoppingCarAddDialog
import com.solrarix.mall.liquor.formatDouble
import com.solrarix.mall.liquor.getTimeFormat6
import com.solrarix.mall.liquor.getTimeStamp
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_goods_info.view.*
import java.util.concurrent.TimeUnit

/**
 * 商品详情-详情
 */
class GoodsInfoFragment : MVVMFragment<MallViewModel>(), View.OnClickListener {

    companion object {

        /**
         * These are argument keys for the parcelable entities. The goods type is read under the
         * literal key "goods_type", which has no constant here.
         */
        const val EXTRA_GOODS_DATA: String = "goods_data"
        const val EXTRA_GROUP_GOODS: String = "group_goods"
        const val EXTRA_SEC_KILL_GOODS: String = "sec_kill_goods"
        const val EXTRA_BARGAIN_GOODS: String = "bargain_goods"

        /**
         * The caller must pass a Bundle, because viewCreate dereferences arguments with !!. If
         * "goods_type" is missing, getInt returns 0 and onLazyInitView takes its else branch.
         */
        fun newInstance(args: Bundle): GoodsInfoFragment {
            val goodsInfoFragment = GoodsInfoFragment()
            goodsInfoFragment.arguments = args
            return goodsInfoFragment
        }
    }

    override fun createViewModel(): MallViewModel {
        return MallViewModel(context)
    }

    /**
     * The WebView is built in code rather than inflated. So it has to be added to ll_goods_info by
     * hand in viewCreate and removed by hand in onDestroyView.
     */
    private var mWebView: WebView? = null
    /**
     * These are the "config" preferences. gotoBuy reads isClub from them through sp!!, so it
     * relies on viewCreate having run first.
     */
    private var sp: SharedPreferences? = null
    private var goodsType: Int = 0//1预售商品 2拼团商品 3秒杀商品 4砍价商品 5兑换商品 6精选商品
    /**
     * Cached by the storeDetailData observer. gotoBuy takes the full-reduction amounts and the
     * self-take flag from it, and falls back to 0.0 and null if the user buys before the store has
     * arrived.
     */
    private var store: StoreListEntity? = null
    private var goods: GoodsListEntity? = null
    private var groupGoods: GroupGoodsEntity? = null
    private var secSkillGoods: SecKillGoodsEntity? = null
    private var bargainGoods: BargainGoodsEntity? = null
    /**
     * Stays null until storeCouponData delivers. While it is null, tapping the coupon row returns
     * without doing anything.
     */
    private var couponList: List<CouponListEntity>? = null
    private var mCouponDialog: GoodsCouponDialog? = null
    /**
     * The coupon whose receive request is in flight. The receiveStoreCouponData observer marks it
     * as received.
     */
    private var mSelectCoupon: CouponListEntity? = null
    /**
     * The current bargained price, taken from bargainInfoData. 0.0 means no info has arrived yet;
     * in that case gotoBuy uses the bargain's initial price, and the below-lowest-price check in
     * onClick passes.
     */
    private var bargainFinalPrice: Double = 0.0
    /**
     * The bargain member id from bargainInfoData. It is used for cuts, record queries, the "more
     * records" page and the order arguments, and is 0 until loaded.
     */
    private var bargainMemberId: Int = 0
    /**
     * One list instance is handed to the record adapter. Clearing and refilling this same list,
     * then calling notifyDataSetChanged, is enough to refresh the rows.
     */
    private val mBargainRecordList = ArrayList<BargainRecordEntity>()
    private var mBargainRecordAdapter: BargainRecordAdapter? = null

    /**
     * Only the parcelable that matches the goods type has to be present. The other parcelables
     * stay null, and every read of them falls back to 0 or 0.0.
     */
    override fun viewCreate(savedInstanceState: Bundle?) {
        sp = requireActivity().getSharedPreferences("config", Context.MODE_PRIVATE)
        goodsType = arguments!!.getInt("goods_type")
        goods = arguments!!.getParcelable(EXTRA_GOODS_DATA)
        groupGoods = arguments!!.getParcelable(EXTRA_GROUP_GOODS)
        secSkillGoods = arguments!!.getParcelable(EXTRA_SEC_KILL_GOODS)
        bargainGoods = arguments!!.getParcelable(EXTRA_BARGAIN_GOODS)
        // The WebView fills ll_goods_info. Its settings are applied and its content loaded later,
        // in onLazyInitView.
        mWebView = WebView(context)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mWebView?.layoutParams = params
        requireView().ll_goods_info.addView(mWebView)

        // Every listener here is this fragment, and onClick dispatches on the view id.
        requireView().ll_goods_coupon.setOnClickListener(this)
        requireView().ll_goods_comment.setOnClickListener(this)
        requireView().ll_custom_service.setOnClickListener(this)
        requireView().ll_goods_collect.setOnClickListener(this)
        requireView().ll_shopping_car.setOnClickListener(this)
        requireView().tv_add_shopping_car.setOnClickListener(this)
        requireView().tv_to_buy.setOnClickListener(this)
        requireView().ll_bargain_more.setOnClickListener(this)
        requireView().tv_to_bargain.setOnClickListener(this)
        requireView().tv_bargain_invite.setOnClickListener(this)
    }

    /**
     * Called from onLazyInitView before loadDataWithBaseURL, so the settings apply to the first
     * load. Automatic image loading is on only from API 19. JavaScript and DOM storage are
     * enabled, file access is allowed, and an app cache of 8 × 1024 × 1024 = 8,388,608 bytes is
     * turned on in the activity's cache directory.
     */
    private fun initWebViewSetting() {
        val settings = mWebView?.settings
        settings?.loadsImagesAutomatically = if (Build.VERSION.SDK_INT >= 19) {
            true
        } else {
            false
        }
        settings?.javaScriptEnabled = true
        settings?.domStorageEnabled = true

        settings?.setAppCacheMaxSize((8 * 1024 * 1024).toLong())
        val appCachePath: String = mActivity.cacheDir.absolutePath
        settings?.setAppCachePath(appCachePath)
        settings?.allowFileAccess = true
        settings?.setAppCacheEnabled(true)
    }

    /**
     * This fragment is shown without a transition animation.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultNoAnimator()
    }

    /**
     * Does the one-time requests and fills the views; the results come back through the observers
     * registered in dataObserver. goods?.storeId may be null here, and only getStoreDetail
     * replaces null with 0.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // These views are passed to UserDataUtil.addClickLoginView: coupon, service, collect,
        // cart, add-to-cart, bargain and buy. The comment row and the bargain invite and more rows
        // are not passed.
        UserDataUtil.addClickLoginView(context, requireView().ll_goods_coupon)
        UserDataUtil.addClickLoginView(context, requireView().ll_custom_service)
        UserDataUtil.addClickLoginView(context, requireView().ll_goods_collect)
        UserDataUtil.addClickLoginView(context, requireView().ll_shopping_car)
        UserDataUtil.addClickLoginView(context, requireView().tv_add_shopping_car)
        UserDataUtil.addClickLoginView(context, requireView().tv_to_bargain)
        UserDataUtil.addClickLoginView(context, requireView().tv_to_buy)

        mViewModel?.getStoreCoupon(goods?.storeId, 1)
        mViewModel?.getStoreDetail(goods?.storeId ?: 0)
        mViewModel?.getGoodsComment(goods?.storeId, goods?.goodsId, 1)
        mViewModel?.getShoppingCarCount()
        initWebViewSetting()
        showGoodsBanner()

        // Each branch styles the header for one goods type. goodsType 0, or any value not listed,
        // takes the else branch, which shows the plain price, the struck-through old price and the
        // return points.
        when (goodsType) {
            1 -> {
                requireView().tv_goods_price.text = String.format("¥%1\$s", goods?.price)
                requireView().tv_goods_name.text = goods?.name
                requireView().tv_old_price.paint.apply { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }//中间横线
                requireView().tv_old_price.text = String.format("¥%1\$s", goods?.oldPrice)
                // Presale goods show a ship date. It is made by turning presellTime into a
                // timestamp with getTimeStamp and formatting it with getTimeFormat6.
                val timeStamp = getTimeStamp(goods?.presellTime)
                requireView().tv_sale_date.visibility = View.VISIBLE
                requireView().tv_sale_date.text = String.format("%1\$s发货", getTimeFormat6(timeStamp))
                requireView().tv_return_point.text = String.format("购买可获得%1\$s酒币", formatDouble(goods?.returnPoints))
            }
            2 -> {
                requireView().ll_active_timing.visibility = View.VISIBLE
                requireView().tv_active_price.text = String.format("¥%1\$s", groupGoods?.groupPrice)
                requireView().tv_need_person.visibility = View.VISIBLE
                requireView().tv_need_person.text = String.format("还差%1\$s人拼团成功", groupGoods?.stayGroupNumber)
                // timeRemaining is in milliseconds and becomes whole seconds, with negatives
                // clamped to 0. interval(0, 1 s) emits 0, 1, 2 and so on, and take(countDownSecond
                // + 1) stops at the tick where the remainder reaches 0. For example, 3,725,000 ms
                // gives 3726 ticks counting from 3725 down to 0.
                val timeRemaining = groupGoods?.timeRemaining ?: 0L
                val countDownSecond: Long = if (timeRemaining < 0) 0 else timeRemaining / 1000
                val countDownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                        .take(countDownSecond + 1)
                        .compose(RxSchedulers.computation_main())
                        .subscribe { increaseTime ->
                            val timeSecond = countDownSecond - increaseTime
                            LogUtil.i("倒计时>>>${timeSecond}s")
                            // On the final tick the group is shown as ended, and the buy button is
                            // greyed out and disabled. When the remaining time is 0 or negative,
                            // this happens on the very first tick.
                            if (0L == timeSecond) {
                                requireView().tv_timing_status.text = "拼团已结束"
                                requireView().tv_to_buy.setBackgroundColor(resources.getColor(R.color.btn_submit_normal))
                                requireView().tv_to_buy.text = "拼团结束"
                                requireView().tv_to_buy.isEnabled = false
                            }
                            // Splits the remaining seconds into zero-padded hours, minutes and
                            // seconds. For example, 3725 gives 1 hour ("01"), leaving timeMinus
                            // 125, which gives 2 minutes ("02") and 5 seconds ("05"). Hours of 100
                            // or more print with three digits.
                            val timeHours = (timeSecond / 3600).toInt()
                            requireView().tv_timing_hours.text = if (timeHours > 0)
                                String.format("%1\$s", if (timeHours < 10) "0$timeHours" else timeHours) else "00"
                            val timeMinus = timeSecond - timeHours * 3600
                            val timeFormatMinus = (timeMinus / 60).toInt()
                            requireView().tv_timing_minus.text = String.format("%1\$s", if (timeFormatMinus < 10) "0$timeFormatMinus" else timeFormatMinus)
                            val timeFormatSecond = (timeMinus - timeFormatMinus * 60).toInt()
                            requireView().tv_timing_second.text = String.format("%1\$s", if (timeFormatSecond < 10) "0$timeFormatSecond" else timeFormatSecond)
                        }
                addSubscribe(countDownDisposable)

                requireView().iv_goods_tag.visibility = View.VISIBLE
                requireView().iv_goods_tag.setImageResource(R.drawable.ic_tag_group_buying)
                // The prefix is three characters long, and the span over 0..3 paints it
                // transparent. It therefore takes up width without being seen, leaving a gap at
                // the start of the name in the branches that also show iv_goods_tag.
                val name = "间距;${goods?.name}"
                val builder = SpannableStringBuilder(name)
                val what = ForegroundColorSpan(Color.TRANSPARENT)
                builder.setSpan(what, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                requireView().tv_goods_name.text = builder

                // The activity price replaces ll_goods_price and add-to-cart is hidden. The buy
                // button is widened to the scaled width of 400, and onClick sends this type
                // straight to gotoBuy(1).
                requireView().ll_goods_price.visibility = View.GONE
                requireView().tv_return_point.text = String.format("购买可获得%1\$s酒币", formatDouble(goods?.returnPoints))
                requireView().tv_add_shopping_car.visibility = View.GONE
                requireView().tv_to_buy.text = "我要拼团"
                val buyLayoutParams = requireView().tv_to_buy.layoutParams
                buyLayoutParams?.width = AutoUtils.getDisplayWidthValue(400)
            }
            3 -> {
                requireView().ll_active_timing.visibility = View.VISIBLE
                requireView().tv_active_price.text = String.format("¥%1\$s", secSkillGoods?.killPrice)
                requireView().tv_kill_old_price.visibility = View.VISIBLE
                requireView().tv_kill_old_price.paint.apply { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }//中间横线
                requireView().tv_kill_old_price.text = String.format("¥%1\$s", goods?.oldPrice)
                // The same countdown as the group branch, driven by the seckill entity's
                // timeRemaining. It ends with the seckill-ended texts and a disabled buy button.
                val timeRemaining = secSkillGoods?.timeRemaining ?: 0L
                val countDownSecond: Long = if (timeRemaining < 0) 0 else timeRemaining / 1000
                val countDownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                        .take(countDownSecond + 1)
                        .compose(RxSchedulers.computation_main())
                        .subscribe { increaseTime ->
                            val timeSecond = countDownSecond - increaseTime
                            LogUtil.i("倒计时>>>${timeSecond}s")
                            if (0L == timeSecond) {
                                requireView().tv_timing_status.text = "秒杀已结束"
                                requireView().tv_to_buy.setBackgroundColor(resources.getColor(R.color.btn_submit_normal))
                                requireView().tv_to_buy.text = "秒杀结束"
                                requireView().tv_to_buy.isEnabled = false
                            }
                            val timeHours = (timeSecond / 3600).toInt()
                            requireView().tv_timing_hours.text = if (timeHours > 0)
                                String.format("%1\$s", if (timeHours < 10) "0$timeHours" else timeHours) else "00"
                            val timeMinus = timeSecond - timeHours * 3600
                            val timeFormatMinus = (timeMinus / 60).toInt()
                            requireView().tv_timing_minus.text = String.format("%1\$s", if (timeFormatMinus < 10) "0$timeFormatMinus" else timeFormatMinus)
                            val timeFormatSecond = (timeMinus - timeFormatMinus * 60).toInt()
                            requireView().tv_timing_second.text = String.format("%1\$s", if (timeFormatSecond < 10) "0$timeFormatSecond" else timeFormatSecond)
                        }
                addSubscribe(countDownDisposable)

                requireView().iv_goods_tag.visibility = View.VISIBLE
                requireView().iv_goods_tag.setImageResource(R.drawable.ic_tag_sec_kill)
                val name = "间距;${goods?.name}"
                val builder = SpannableStringBuilder(name)
                val what = ForegroundColorSpan(Color.TRANSPARENT)
                builder.setSpan(what, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                requireView().tv_goods_name.text = builder

                requireView().ll_goods_price.visibility = View.GONE
                requireView().tv_return_point.text = String.format("购买可获得%1\$s酒币", formatDouble(goods?.returnPoints))
                requireView().tv_add_shopping_car.visibility = View.GONE
                requireView().tv_to_buy.text = "立即秒杀"
                val buyLayoutParams = requireView().tv_to_buy.layoutParams
                buyLayoutParams?.width = AutoUtils.getDisplayWidthValue(400)
            }
            // Exchange goods are priced in points, shown with a coin icon as the left drawable.
            // Its bounds are set to its minimum size because setCompoundDrawables draws nothing
            // without bounds. Coupons, the bottom menu and add-to-cart are hidden, and the buy
            // button spans the full screen width.
            5 -> {
                requireView().tv_goods_name.text = goods?.name
                val drawable = context.resources.getDrawable(R.drawable.ic_coin_goods_tag)
                val minimumWidth = drawable.minimumWidth
                val minimumHeight = drawable.minimumHeight
                drawable.setBounds(0, 0, minimumWidth, minimumHeight)
                requireView().tv_goods_price.setCompoundDrawables(drawable, null, null, null)
                requireView().tv_goods_price.text = String.format("%1\$s酒币", goods?.pointsPrice)
                requireView().tv_old_price.visibility = View.GONE
                requireView().ll_goods_coupon.visibility = View.GONE
                requireView().ll_bottom_menu.visibility = View.GONE
                requireView().tv_add_shopping_car.visibility = View.GONE
                val buyLayoutParams = requireView().tv_to_buy.layoutParams
                buyLayoutParams?.width = ScreenUtils.getScreenWidth(context)
            }
            6 -> {
                requireView().iv_goods_tag.visibility = View.VISIBLE
                requireView().iv_goods_tag.setImageResource(R.drawable.ic_tag_high_choice)
                val name = "间距;${goods?.name}"
                val builder = SpannableStringBuilder(name)
                val what = ForegroundColorSpan(Color.TRANSPARENT)
                builder.setSpan(what, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                requireView().tv_goods_name.text = builder

                requireView().tv_goods_price.text = String.format("¥%1\$s", goods?.price)
                requireView().tv_old_price.paint.apply { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }//中间横线
                requireView().tv_old_price.text = String.format("¥%1\$s", goods?.oldPrice)
                requireView().tv_return_point.text = String.format("购买可获得%1\$s酒币", formatDouble(goods?.returnPoints))
            }
            // Bargain goods start a chain: getBargainInfo, then bargainInfoData, then
            // getBargainRecord, then bargainRecordData. The loading shown here is dismissed by
            // bargainRecordData or by errorData.
            4 -> {
                mActivity.showLoading()
                mViewModel?.getBargainInfo(bargainGoods?.bargainingActivityId)

                requireView().iv_goods_tag.visibility = View.VISIBLE
                requireView().iv_goods_tag.setImageResource(R.drawable.ic_tag_goods_bargain)
                val name = "间距;${goods?.name}"
                val builder = SpannableStringBuilder(name)
                val what = ForegroundColorSpan(Color.TRANSPARENT)
                builder.setSpan(what, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                requireView().tv_goods_name.text = builder
                requireView().ll_goods_price.visibility = View.GONE
                requireView().ll_goods_coupon.visibility = View.GONE

                requireView().ll_bargain_record.visibility = View.VISIBLE
                // Nested scrolling is off so the record list scrolls with the page.
                // showBargainRecord gives the list its full height so no row is cut off.
                requireView().rv_bargain_record.isNestedScrollingEnabled = false

                requireView().tv_add_shopping_car.visibility = View.GONE
                requireView().tv_to_bargain.visibility = View.VISIBLE
            }
            else -> {
                requireView().tv_goods_name.text = goods?.name
                requireView().tv_goods_price.text = String.format("¥%1\$s", goods?.price)
                requireView().tv_old_price.paint.apply { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }//中间横线
                requireView().tv_old_price.text = String.format("¥%1\$s", goods?.oldPrice)
                requireView().tv_return_point.text = String.format("购买可获得%1\$s酒币", formatDouble(goods?.returnPoints))
            }
        }
        showGoodsTags()
        // haveCollection 1 means the item is collected. The collect observer flips this flag after
        // each toggle so the two stay in step.
        requireView().ll_goods_collect.isSelected = goods?.haveCollection == 1
        // Uses a placeholder text when detailHtml is null. The content is wrapped in a page whose
        // style makes every img 100% wide with auto height, so images fit the WebView's width.
        val content = goods?.detailHtml ?: "商品详情"
        val goodsContent = """<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta http-equiv="X-UA-Compatible" content="IE=edge">
<meta name="viewport" content="width=device-width, initial-scale=1.0 user-scalable=no">
<meta name="apple-mobile-web-app-capable" content="yes">
<meta name="apple-mobile-web-app-status-bar-style" content="black"><title>内容详情</title>
<meta name="viewport" content="width=device-width, user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0">
<style>
img{ width:100%;height: auto; }
</style>
</head>
<body bgcolor="#fcfcfc">
$content
</body>
</html>"""
        // Loads the page with a null base URL as text/html in UTF-8.
        mWebView?.loadDataWithBaseURL(null, goodsContent, "text/html", "UTF-8", null)
    }

    /**
     * Falls back to the single cover image when imageList is null or empty, and to an empty string
     * if the cover is null too. So the pager always has at least one page, and the counter then
     * reads "1/1". The counter starts at 1/size and follows page changes, e.g. position 2 of 4
     * shows "3/4".
     */
    private fun showGoodsBanner() {
        val imageList = goods?.imageList ?: ArrayList()
        if (imageList.isEmpty()) imageList.add(goods?.image ?: "")

        val adapter = GoodsImagePagerAdapter(context)
        adapter.imageList = imageList
        requireView().vp_goods_image.adapter = adapter
        requireView().vp_goods_image.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                requireView().tv_image_count.text = String.format("%1\$s/%2\$s", position + 1, imageList.size)
            }
        })
        requireView().tv_image_count.text = String.format("%1\$s/%2\$s", 1, imageList.size)
    }

    /**
     * Labels are shown in a three-column grid. With no labels, the RecyclerView gets neither a
     * layout manager nor an adapter.
     */
    private fun showGoodsTags() {
        val goodsTagList = goods?.labelList
        if (null != goodsTagList && goodsTagList.isNotEmpty()) {
            val adapter = GoodsTagAdapter(context, goodsTagList, R.layout.recycler_item_goods_tag)
            val layoutManager = GridLayoutManager(context, 3)
            requireView().rv_goods_tag.layoutManager = layoutManager
            requireView().rv_goods_tag.adapter = adapter
        }
    }

    /**
     * Each observer reacts to one MallViewModel result. The observers that follow a showLoading
     * call dismiss the loading, and errorData also dismisses it and toasts the message.
     */
    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.storeDetailData, object : Observer<StoreListEntity> {
            override fun onChange(entity: StoreListEntity?) {
                UIUtils.showRoundImage(context, requireView().iv_store_avatar, entity?.image,
                        R.drawable.list_item_place_photo, 8)
                requireView().tv_store_name.text = entity?.name
                requireView().tv_store_address.text = String.format("地址：%1\$s", entity?.address)
                requireView().tv_discount_money.text = String.format("%1\$s减%2\$s", formatDouble(entity?.fullMoney), formatDouble(entity?.reduceMoney))
                // discount is on a 100 scale and is divided by 10 for display. For example, 85
                // gives formatDouble(8.5) followed by 折; a missing value counts as 100, giving 10.
                requireView().tv_discount_value.text = String.format("%1\$s折", formatDouble((entity?.discount ?: 100.00) / 10))
                // Self-take support is shown only when supportSelfTake is exactly 0. Null or any
                // other value shows that delivery is needed.
                requireView().tv_delivery_fee.text = if (null == entity?.supportSelfTake || 0 != entity?.supportSelfTake) "需要配送" else "支持自取"
                store = entity
            }
        })
        registerObserver(mViewModel?.goodsCommentData, object : Observer<MultiPageEntity<GoodsCommentEntity>> {
            override fun onChange(entity: MultiPageEntity<GoodsCommentEntity>?) {
                val itemList = entity?.list
                // Only the first comment of the page is previewed. The whole comment block is
                // hidden when the list is null or empty.
                if (null != itemList && itemList.isNotEmpty()) {
                    requireView().ll_comment_info.visibility = View.VISIBLE
                    showGoodsComment(itemList[0])
                } else {
                    requireView().ll_comment_info.visibility = View.GONE
                }
            }
        })
        registerObserver(mViewModel?.storeCouponData, object : Observer<MultiPageEntity<CouponListEntity>> {
            override fun onChange(entity: MultiPageEntity<CouponListEntity>?) {
                val itemList = entity?.list
                // The first coupon's threshold and amount fill the row. couponList is stored even
                // when it is null or empty; an empty list still opens the dialog, while null keeps
                // the row inert.
                if (null != itemList && itemList.isNotEmpty()) {
                    val couponEntity = itemList[0]
                    requireView().tv_coupon_discount.text = String.format("满%1\$s减%2\$s", formatDouble(couponEntity.fullMoney),
                            formatDouble(couponEntity.money))
                }
                couponList = itemList
            }
        })
        registerObserver(mViewModel?.addShoppingCarData, object : Observer<Any> {
            override fun onChange(entity: Any?) {
                mActivity.dismissLoading()
                SuccessToastUtil.showToast(context, "加入购物成功")
            }
        })
        registerObserver(mViewModel?.receiveStoreCouponData, object : Observer<Any> {
            override fun onChange(entity: Any?) {
                mActivity.dismissLoading()
                SuccessToastUtil.showToast(context, "领取成功")
                // Marks the coupon just received with receiveState 2. It then sets couponList on
                // the dialog again and shows the dialog.
                mSelectCoupon?.run { receiveState = 2 }
                mCouponDialog?.setGoodsCoupon(couponList)
                mCouponDialog?.show()
            }
        })
        registerObserver(mViewModel?.addAndCancelCollectData, object : Observer<Any> {
            override fun onChange(entity: Any?) {
                mActivity.dismissLoading()
                // The response carries no state, so the direction comes from the local flag. If
                // haveCollection is 1, the item is uncollected and the flag set to 0; otherwise it
                // is collected and the flag set to 1.
                if (goods?.haveCollection == 1) {
                    requireView().ll_goods_collect.isSelected = false
                    SuccessToastUtil.showToast(context, "已取消收藏")
                    goods?.run { haveCollection = 0 }
                } else {
                    requireView().ll_goods_collect.isSelected = true
                    SuccessToastUtil.showToast(context, "收藏成功")
                    goods?.run { haveCollection = 1 }
                }
            }
        })
        registerObserver(mViewModel?.bargainInfoData, object : Observer<BargainInfoEntity> {
            override fun onChange(entity: BargainInfoEntity?) {
                LogUtil.i("砍价信息>>>${GsonUtil.getInstance().toJson(entity)}")
                // Missing values become 0.0 and 0. The first page of records is then requested for
                // that member.
                bargainFinalPrice = entity?.finalPrice ?: 0.0
                bargainMemberId = entity?.bargainMemberId ?: 0
                mViewModel?.getBargainRecord(bargainMemberId, 5, 1)
            }
        })
        registerObserver(mViewModel?.bargainRecordData, object : Observer<MultiPageEntity<BargainRecordEntity>> {
            override fun onChange(entity: MultiPageEntity<BargainRecordEntity>?) {
                mActivity.dismissLoading()
                // Refills the shared list in place, so the adapter, which holds the same list,
                // sees the new rows. A null or empty page leaves the list empty.
                mBargainRecordList.clear()
                val itemList = entity?.list
                if (null != itemList && itemList.isNotEmpty()) {
                    mBargainRecordList.addAll(itemList)
                }
                showBargainRecord(mBargainRecordList)
            }
        })
        registerObserver(mViewModel?.bargainSuccessData, object : Observer<BargainRecordEntity> {
            override fun onChange(entity: BargainRecordEntity?) {
                LogUtil.i("砍价成功>>>${GsonUtil.getInstance().toJson(entity)}")
                mActivity.dismissLoading()
                // cutPrice is negated before display, so a cut of 3.5 is passed as -3.5. After the
                // dialog is shown, bargain info is fetched again, which updates bargainFinalPrice
                // and reloads the records.
                val data = GoodsBargainDialog(context).builder()
                        .setBargainMoney((entity?.cutPrice ?: 0.0) * -1)
                        .setBargainShareUrl(bargainGoods?.shareUrl)
                        .setSharePhotoUrl(goods?.image)
                        .setCanceledOnTouchOutside(true)
                data.show()

                mViewModel?.getBargainInfo(bargainGoods?.bargainingActivityId)
            }
        })
        registerObserver(mViewModel?.shoppingCarCountData, object : Observer<Int> {
            override fun onChange(entity: Int?) {
                // The badge is capped at 99, so a count of 150 shows "99". A null or 0 count
                // leaves the badge as it was.
                if (null != entity && entity > 0) {
                    requireView().tv_car_count.visibility = View.VISIBLE
                    requireView().tv_car_count.text = "${if (entity > 99) 99 else entity}"
                }
            }
        })
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(entity: String?) {
                mActivity.dismissLoading()
                UIUtils.showToast(context, entity)
            }
        })
    }

    /**
     * Fills the single preview comment: avatar, name, time, five stars, text, and an optional
     * three-column image grid that opens a zoom preview.
     */
    private fun showGoodsComment(commentEntity: GoodsCommentEntity) {
        UIUtils.showCircleImage(context, requireView().iv_user_avatar, commentEntity.headImage,
                R.drawable.list_item_place_photo)
        requireView().tv_user_name.text = commentEntity.nickname
        requireView().tv_comment_time.text = commentEntity.createTime
        val commentMarkList = ArrayList<CommonMarkEntity>()
        var markStar = 0
        // The pre-increment runs the body for markStar 1 through 5, giving five stars lit wherever
        // mark >= star. For example, mark 3 gives lit, lit, lit, off, off.
        while (++markStar < 6) {
            commentMarkList.add(CommonMarkEntity(commentEntity.mark >= markStar))
        }
        val markAdapter = GoodsCommentMarkAdapter(context, commentMarkList, R.layout.recycler_item_goods_comment_mark)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        requireView().rv_comment_mark.layoutManager = layoutManager
        requireView().rv_comment_mark.adapter = markAdapter

        // Null content becomes the text "null". So both null and a literal "null" from the data
        // show the no-content placeholder.
        val commentContent = commentEntity.content ?: "null"
        requireView().tv_comment_content.text = if ("null" == commentContent) "该用户暂无评价内容" else commentContent

        val commentImageList = commentEntity.imageList
        if (null != commentImageList && commentImageList.size > 0) {
            requireView().rv_comment_image.visibility = View.VISIBLE
            val imageAdapter = GoodsCommentImageAdapter(context, commentImageList,
                    R.layout.recycler_item_goods_comment_image)
            val gridLayoutManager = GridLayoutManager(context, 3)
            requireView().rv_comment_image.layoutManager = gridLayoutManager
            requireView().rv_comment_image.adapter = imageAdapter
            imageAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val infos = ArrayList<DefaultViewInfo>()
                    // Captures the on-screen rectangle of each image's grid cell as the start
                    // point of the zoom. A cell with no attached view keeps an empty Rect.
                    for (pos in 0 until commentImageList.size) {
                        val rect = Rect()
                        gridLayoutManager.findViewByPosition(pos)?.getGlobalVisibleRect(rect)
                        val info = DefaultViewInfo(commentImageList[pos], rect)
                        infos.add(info)
                    }
                    // context is cast to Activity here to start the preview at the tapped index.
                    ZoomPreviewBuilder.from(context as Activity)
                            .setData(infos)
                            .setCurrentIndex(position)
                            .setErrorDrawableId(R.drawable.list_item_place_photo)
                            .start()
                }
            })
        } else {
            requireView().rv_comment_image.visibility = View.GONE
        }
    }

    /**
     * The height is fixed to the scaled row height of 130 times the row count. For example, 5 rows
     * give 5 × getDisplayHeightValue(130), and an empty list gives 0. The adapter is created once
     * over the shared list and only notified on later calls.
     */
    private fun showBargainRecord(dataList: ArrayList<BargainRecordEntity>) {
        requireView().rv_bargain_record.layoutParams.height = (AutoUtils.getDisplayHeightValue(130) * dataList.size)
        if (null == mBargainRecordAdapter) {
            mBargainRecordAdapter = BargainRecordAdapter(context, dataList, R.layout.recycler_item_bargain_record)
            initLinearLayoutManager(requireView().rv_bargain_record, LinearLayoutManager.VERTICAL)
            requireView().rv_bargain_record.adapter = mBargainRecordAdapter
        } else {
            mBargainRecordAdapter?.notifyDataSetChanged()
        }
    }


    /**
     * Resumes the WebView and its timers when the tab becomes visible. onSupportInvisible pauses
     * them again.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        mWebView?.onResume()
        mWebView?.resumeTimers()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        mWebView?.onPause()
        mWebView?.pauseTimers()
    }

    /**
     * Destroys the WebView, then detaches it from ll_goods_info.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mWebView?.destroy()
        requireView().ll_goods_info.removeView(mWebView)
    }

    override fun onClick(v: View) {
        when {
            v.id == R.id.ll_goods_coupon -> {
                // Returns quietly until the coupons have been loaded.
                val coupons = couponList ?: return
                // The dialog is built once and reused. Its listener shows loading, requests the
                // coupon and remembers it for the receiveStoreCouponData observer.
                if (null == mCouponDialog) {
                    mCouponDialog = GoodsCouponDialog(context).builder()
                            .setOnGoodsCouponListener(object : GoodsCouponDialog.GoodsCouponListener {
                                override fun receiveStoreCoupon(entity: CouponListEntity) {
                                    mActivity.showLoading()
                                    mViewModel?.receiveStoreCoupon(entity.couponId)
                                    mSelectCoupon = entity
                                }
                            })
                    mCouponDialog?.setCanceledOnTouchOutside(false)
                    mCouponDialog?.goods = goods
                }
                mCouponDialog?.setGoodsCoupon(coupons)
                mCouponDialog?.show()
            }
            v.id == R.id.ll_goods_collect -> {
                mActivity.showLoading()
                // The same call both adds and removes a collection. The observer decides the
                // direction from haveCollection.
                mViewModel?.addAndCancelCollect(goods?.storeId, goods?.goodsId, 1)
            }
            // Navigation here casts parentFragment to BaseFragment.
            v.id == R.id.ll_shopping_car -> {
                (parentFragment as BaseFragment).start(ShoppingCarFragment())
            }
            // Switches the parent's detail page to index 2 when the parent is a
            // GoodsDetailFragment. With any other parent, the safe cast makes this do nothing.
            v.id == R.id.ll_goods_comment -> {
                (parentFragment as? GoodsDetailFragment)?.switchDetailPage(2)
            }
            v.id == R.id.ll_custom_service -> {
                // Shows the service number and, on confirm, opens the dialer with it prefilled.
                // ACTION_DIAL does not place the call, so no call permission is involved.
                IosAlertDialog(context).builder()
                        .setMsg("000-0000-0000")
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton("呼叫", View.OnClickListener {
                            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:000-0000-0000")))
                        })
                        .show()
            }
            v.id == R.id.tv_add_shopping_car -> {
                ShoppingCarAddDialog(context).builder()
                        .setShoppingCarAddListener(object : ShoppingCarAddDialog.ShoppingCarAddListener {
                            override fun onConfirmAdd(buyAmount: Int) {
                                // Stock is checked locally, and a null stock counts as 0, so every
                                // amount is rejected. A valid amount is sent with storeId, goodsId
                                // and a trailing 0.
                                if ((goods?.stock ?: 0) < buyAmount) {
                                    UIUtils.showToast(context, "商品库存不足")
                                    return
                                }
                                mActivity.showLoading()
                                mViewModel?.addShoppingCar(goods?.storeId, goods?.goodsId, buyAmount, 0)
                            }

                        })
                        .show()
            }
            v.id == R.id.tv_to_buy -> {
                // For bargains, buying while the final price is above the lowest price asks for
                // confirmation and then buys one unit; e.g. final 58 against lowest 50 shows the
                // dialog. At or below the lowest price, or while bargainFinalPrice is still 0.0,
                // it falls through to showToBuy.
                if (4 == goodsType) {
                    if (bargainFinalPrice > (bargainGoods?.bargainingLowestPrice ?: 0.0)) {
                        IosAlertDialog(context).builder()
                                .setTitle("提示")
                                .setMsg("未砍到底价，是否确认购买")
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        gotoBuy(1)
                                    }
                                }).show()
                        return
                    }
                }
                // Group and seckill goods buy one unit directly. All other types pick a quantity
                // first.
                if (goodsType == 2 || goodsType == 3) {
                    gotoBuy(1)
                } else {
                    showToBuy()
                }
            }
            v.id == R.id.tv_to_bargain -> {
                mActivity.showLoading()
                // Cuts the price using the member id from the bargain info, which is 0 if that
                // info has not arrived.
                mViewModel?.toBargain(bargainMemberId)
            }
            v.id == R.id.tv_bargain_invite -> {
                // Shares the bargain's share URL with the goods image as the picture.
                val shareDialog = CommonShareDialog(context).builder()
                shareDialog.setActionUrl(bargainGoods?.shareUrl)
                        .setShareTitle("老王都帮我砍了，就差你一刀了")
                        .setSmallTitle("我正在参加示例商城官方活动，史上最低价等你来砍")
                        .setPhotoUrl(goods?.image)
                        .setCanceledOnTouchOutside(false)
                        .show()
            }
            // Opens the full record list for the current bargain member.
            v.id == R.id.ll_bargain_more -> {
                val args = Bundle()
                args.putInt("bargain_member_id", bargainMemberId)
                (parentFragment as BaseFragment).start(BargainRecordFragment.newInstance(args))
            }
        }
    }

    /**
     * Asks for a quantity and checks it against stock. Type 5 then starts a point order through
     * OrderCoinAddFragment; every other type passes the quantity to gotoBuy.
     */
    private fun showToBuy() {
        ShoppingCarAddDialog(context).builder()
                .setShoppingCarAddListener(object : ShoppingCarAddDialog.ShoppingCarAddListener {
                    override fun onConfirmAdd(buyAmount: Int) {
                        if ((goods?.stock ?: 0) < buyAmount) {
                            UIUtils.showToast(context, "商品库存不足")
                            return
                        }
                        if (5 == goodsType) {
                            //5兑换商品
                            val payGoods = CarGoodsEntity(0, 0, null,
                                    goods?.goodsId ?: 0, goods?.name, buyAmount,
                                    goods?.image, goods?.pointsPrice ?: 0.0, null, true)
                            // Exchange goods carry pointsPrice as their price and no store id or
                            // store name.
                            val payArgs = Bundle()
                            payArgs.putParcelable("pay_goods", payGoods)
                            (parentFragment as BaseFragment).start(OrderCoinAddFragment.newInstance(payArgs))
                            return
                        }
                        gotoBuy(buyAmount)
                    }

                })
                .show()
    }

    /**
     * Builds an order with one store and one item and starts OrderSubmitFragment with it. It
     * relies on store, the bargain fields and the activity entities already loaded.
     */
    private fun gotoBuy(buyAmount: Int) {
        val args = Bundle()
        val payList: ArrayList<ShoppingCarEntity> = ArrayList()
        val goodsList = ArrayList<CarGoodsEntity>()
        val isClub = sp!!.getInt("isClub", 0)
        // Club members (isClub 1) pay vipPrice and everyone else pays price. This only matters for
        // types without an activity price.
        val payPrice = when {
            1 == isClub -> goods?.vipPrice ?: 0.0
            else -> goods?.price ?: 0.0
        }
        val goodsPrice = when {
            2 == goodsType -> groupGoods?.groupPrice ?: 0.0
            3 == goodsType -> secSkillGoods?.killPrice ?: 0.0
            // Bargains use the current bargained price, or the initial price while
            // bargainFinalPrice is still 0.0.
            4 == goodsType -> if (0.0 == bargainFinalPrice) bargainGoods?.bargainingInitialPrice ?: 0.0 else bargainFinalPrice
            else -> payPrice
        }
        val goods1 = CarGoodsEntity(0, goods?.storeId ?: 0,
                goods?.storeName, goods?.goodsId ?: 0, goods?.name,
                buyAmount, goods?.image, goodsPrice, null, true)
        goodsList.add(goods1)
        val voucherConfig = UserDataUtil.getAppConfig()
        val fullMoney = store?.fullMoney ?: 0.0
        val reduceMoney = store?.reduceMoney ?: 0.0
        val supportSelfTake = store?.supportSelfTake
        // Types 2 to 4 (group, seckill, bargain) get zero freight. Other types use the freight
        // from the app config, or 0.0 if that is missing.
        val freight = when {
            2 <= goodsType && 4 >= goodsType -> 0.0
            else -> voucherConfig?.freight ?: 0.0
        }
        val shopping = ShoppingCarEntity(goods?.storeId ?: 0, goods?.storeName,
                goodsList, true, fullMoney, reduceMoney, supportSelfTake, freight, 0, 0.0, "")
        payList.add(shopping)
        // Maps the goods type to the order type: 2 becomes 4, 3 becomes 5, 4 becomes 6, and every
        // other type becomes 0.
        args.putInt("order_type", when (goodsType) {
            2 -> 4
            3 -> 5
            4 -> 6
            else -> 0
        })
        args.putParcelableArrayList("pay_list", payList)
        // All three activity ids are put every time. Any id that does not match the goods type is
        // 0.
        args.putInt("group_buy_id", groupGoods?.groupActivityId ?: 0)
        args.putInt("sec_kill_id", secSkillGoods?.killActivityId ?: 0)
        args.putInt("bargain_id", bargainMemberId)
        (parentFragment as BaseFragment).start(OrderSubmitFragment.newInstance(args))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_goods_info
    }

}
