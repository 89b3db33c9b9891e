/*
 * Shows one product's detail pages in a ViewPager with a TabLayout, and offers a share dialog.
 * viewCreate reads the product type and ids from the arguments. After the enter animation,
 * onEnterAnimationEnd asks MallViewModel for one of four detail loads, chosen by goodsType. Each
 * result observer builds a GoodsPagerAdapter for that type, attaches it through showGoodsPager,
 * and stores goods and shareUrl for the share button. The loading indicator opened before the
 * request is closed by whichever result or error observer fires.
 */
package com.solrarix.mall.liquor.ui.mall

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.renvafen.utils.AutoUtils
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.GoodsPagerAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.BargainGoodsEntity
import com.solrarix.mall.liquor.model.GoodsListEntity
import com.solrarix.mall.liquor.model.GroupGoodsEntity
import com.solrarix.mall.liquor.model.SecKillGoodsEntity
import com.solrarix.mall.liquor.widget.CommonShareDialog
import kotlinx.android.synthetic.main.fragment_goods_detail.view.*

class GoodsDetailFragment : MVVMFragment<MallViewModel>() {
    // goods and shareUrl below stay null until a detail observer fires, so they are empty for the
    // share dialog until then.
    private var goodsId: Int = 0 // 商品id
    private var storeId: Int = 0
    // 2, 3 and 4 select the group, seckill and bargain loads. 5 hides the share button. Any other
    // value, including a missing 0, uses the plain detail load.
    private var goodsType: Int = 0
    private var groupBuyId: Int = 0 // 拼团id
    private var secKillId: Int = 0 // 秒杀id
    private var goods: GoodsListEntity? = null
    private var bargainId: Int = 0 // 砍价id
    private var shareUrl: String? = null

    override fun createViewModel(): MallViewModel {
        return MallViewModel(context)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_goods_detail
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        view!!.iv_title_back.setOnClickListener { _ -> pop() }
        // arguments!! throws if the fragment was created without a Bundle. getInt returns 0 for an
        // absent key.
        goodsType = arguments!!.getInt(EXTRA_GOODS_TYPE)
        storeId = arguments!!.getInt(EXTRA_STORE_ID)
        goodsId = arguments!!.getInt(EXTRA_GOODS_ID)
        groupBuyId = arguments!!.getInt(EXTRA_GROUP_BUY_ID)
        secKillId = arguments!!.getInt(EXTRA_SEC_KILL_ID)
        bargainId = arguments!!.getInt(EXTRA_BARGAIN_ID)
        // Type 5 only hides sharing here. It still falls to the plain detail load in
        // onEnterAnimationEnd.
        if (goodsType == 5) {
            view!!.iv_goods_share.visibility = View.GONE
        } else {
            view!!.iv_goods_share.visibility = View.VISIBLE
        }
        // The dialog reads shareUrl and goods at click time, so a click before any result arrives
        // passes nulls.
        view!!.iv_goods_share.setOnClickListener {
            CommonShareDialog(context)
                    .builder()
                    .setActionUrl(shareUrl)
                    .setShareTitle(getString(R.string.app_name))
                    .setSmallTitle(goods?.name)
                    .setPhotoUrl(goods?.image)
                    .setCanceledOnTouchOutside(false)
                    .show()
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Only the observers in dataObserver dismiss this indicator, on result or error.
        mActivity.showLoading()
        // Only the id matching the type is sent. For example, goodsType 3 calls
        // getSecKillLGoodsInfo(storeId, secKillId), and goodsId is ignored.
        when (goodsType) {
            2 -> mViewModel?.getGroupGoodsInfo(storeId, groupBuyId) // 拼团商品
            3 -> mViewModel?.getSecKillLGoodsInfo(storeId, secKillId)
            4 -> mViewModel?.getBargainGoodsInfo(storeId, bargainId)
            else -> mViewModel?.getGoodsDetail(storeId, goodsId)
        }
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.goodsDetailData,
                object : Observer<GoodsListEntity> {
                    override fun onChange(entity: GoodsListEntity) {
                        mActivity.dismissLoading()
                        // Each result builds a fresh adapter that replaces whatever the pager held
                        // before.
                        val mPagerAdapter = GoodsPagerAdapter(childFragmentManager, goodsType)
                        mPagerAdapter.goods = entity
                        showGoodsPager(mPagerAdapter)
                        goods = entity
                        shareUrl = entity.shareUrl
                    }
                })
        registerObserver(mViewModel?.groupGoodsData,
                object : Observer<GroupGoodsEntity> {
                    override fun onChange(entity: GroupGoodsEntity) {
                        mActivity.dismissLoading()
                        val mPagerAdapter = GoodsPagerAdapter(childFragmentManager, goodsType)
                        mPagerAdapter.groupGoods = entity
                        showGoodsPager(mPagerAdapter)
                        // The product is taken from the nested goods, so the share dialog reads
                        // the same fields for every type.
                        goods = entity.goods
                        shareUrl = entity.shareUrl
                    }
                })

        registerObserver(mViewModel?.secKillLGoodsData,
                object : Observer<SecKillGoodsEntity> {
                    override fun onChange(entity: SecKillGoodsEntity) {
                        mActivity.dismissLoading()
                        val mPagerAdapter = GoodsPagerAdapter(childFragmentManager, goodsType)
                        mPagerAdapter.secSkillGoods = entity
                        showGoodsPager(mPagerAdapter)
                        goods = entity.goods
                        shareUrl = entity.shareUrl
                    }
                })
        registerObserver(mViewModel?.bargainGoodsData,
                object : Observer<BargainGoodsEntity> {
                    override fun onChange(entity: BargainGoodsEntity) {
                        mActivity.dismissLoading()
                        val mPagerAdapter = GoodsPagerAdapter(childFragmentManager, goodsType)
                        mPagerAdapter.bargainGoods = entity
                        showGoodsPager(mPagerAdapter)
                        goods = entity.goods
                        shareUrl = entity.shareUrl
                    }
                })

        // An error closes the loading indicator and shows the message, but leaves the pager as it
        // was.
        registerObserver(mViewModel?.errorData,
                object : Observer<String> {
                    override fun onChange(s: String) {
                        mActivity.dismissLoading()
                        UIUtils.showToast(context, s)
                    }
                })
    }

    private fun showGoodsPager(pagerAdapter: GoodsPagerAdapter) {
        view!!.vp_goods_detail.adapter = pagerAdapter
        // The tabs are created from the adapter's pages, and a tab click switches the pager.
        view!!.tab_goods_detail.setupWithViewPager(view!!.vp_goods_detail)
        // Posting waits until the new tabs are laid out, so their text views may already report a
        // real width.
        view!!.tab_goods_detail.post {
            // 通过反射让每个tab的宽度与文字宽度一致
            try {
                // The first child of the TabLayout is assumed to be the LinearLayout that holds
                // the tab views. A failed cast is caught below.
                val tabLayout = view!!.tab_goods_detail.getChildAt(0) as LinearLayout
                val count = tabLayout.childCount
                for (i in 0 until count) {
                    val tabView = tabLayout.getChildAt(i)
                    // The private field mTextView is read by reflection. If it is absent, the
                    // exception skips the remaining tabs, and tabs already changed keep their new
                    // size.
                    val mTextViewField = tabView.javaClass.getDeclaredField("mTextView")
                    mTextViewField.isAccessible = true
                    val textView = mTextViewField.get(tabView) as TextView
                    tabView.setPadding(0, 0, 0, 0)
                    var width = textView.width
                    // A text view that has not been laid out reports 0. measure(0, 0) passes
                    // UNSPECIFIED specs, giving the width the text naturally needs.
                    if (width == 0) {
                        textView.measure(0, 0)
                        width = textView.measuredWidth
                    }
                    val params = tabView.layoutParams as LinearLayout.LayoutParams
                    // The same value derived from 32 is used on both sides. A label 120 wide then
                    // takes 120 plus that margin left and right.
                    val rightMargin = AutoUtils.getDisplayWidthValue(32)
                    params.width = width
                    params.leftMargin = rightMargin
                    params.rightMargin = rightMargin
                    tabView.layoutParams = params
                    tabView.invalidate()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // view!! throws when the fragment has no view. position should be a page index of the current
    // adapter.
    fun switchDetailPage(position: Int) {
        view!!.vp_goods_detail.currentItem = position
    }

    companion object {
        const val EXTRA_GOODS_TYPE = "goods_type"
        const val EXTRA_STORE_ID = "store_id"
        const val EXTRA_GOODS_ID = "goods_id"
        const val EXTRA_GROUP_BUY_ID = "group_buy_id" // group_buy 拼团商品的id
        const val EXTRA_SEC_KILL_ID = "sec_kill_id" // sec_kill 秒杀商品的id
        const val EXTRA_BARGAIN_ID = "bargain_id" // bargain 砍价商品的id

        /**
         * The Bundle becomes the arguments that viewCreate reads, keyed by the EXTRA constants
         * above.
         */
        fun newInstance(args: Bundle): GoodsDetailFragment {
            val fragment = GoodsDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
