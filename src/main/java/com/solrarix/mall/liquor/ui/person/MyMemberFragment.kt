/*
 * Shows a member page: a two-column grid of goods under a member header, plus the member-recharge
 * payment flow. Work starts when the enter animation ends: the adapter is built on an empty list,
 * then goods, member info and member price are requested from the view model. Results come back
 * through the observers registered in dataObserver, which update the shared list and page counter
 * and refresh the view. Recharge goes from dialog to view model, then to WeChat or Alipay by pay
 * type, and on success to MemberPayFragment and a user-info refresh.
 */
package com.solrarix.mall.liquor.ui.person

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.wrapper.HeaderFooterWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.utils.AutoUtils
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UIUtils
import com.renvafen.widget.AppTitleBar
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.MemberGoodsAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.GoodsListEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.OrderPayEntity
import com.solrarix.mall.liquor.model.OrderPayModel
import com.solrarix.mall.liquor.model.UserInfoEntity
import com.solrarix.mall.liquor.ui.mall.GoodsDetailFragment
import com.solrarix.mall.liquor.ui.pay.MemberPayFragment
import com.solrarix.mall.liquor.widget.WalletRechargeDialog

/**
 *    desc   : 我的会员
 */
class MyMemberFragment : MVVMFragment<MyMemberViewModel>() {
    /**
     * Set to true by onLoadMore and never cleared here. After the first page-turn, every later
     * goods result is appended rather than replacing the list.
     */
    private var isLoadMore = false
    /**
     * Page to request next. It starts at 1 and is replaced by loadMorePage only when a non-empty
     * page arrives, so an empty result leaves it unchanged.
     */
    private var pageNo = 1
    private var mAdapter: MemberGoodsAdapter? = null
    private var mLoadMoreWrapper: LoadMoreWrapper? = null
    /**
     * Mutated in place by the goods observer and handed to showData each time. The adapter is
     * built only from the instance passed on the first call.
     */
    private var mList: ArrayList<GoodsListEntity> = arrayListOf()

    override fun createViewModel(): MyMemberViewModel = MyMemberViewModel(context)

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        requireView().findViewById<AppTitleBar>(R.id.title_bar)
                .setLeftLayoutClickListener { pop() }
    }

    override fun getLayoutId(): Int = R.layout.fragment_my_member

    /**
     * showData runs before any request so the adapter exists by the time the price, user-info and
     * goods observers call into mAdapter. Those calls are null-safe and would otherwise do
     * nothing.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        showData(mList)
        mViewModel?.getGoodsList(null, pageNo, null, null)
        mAdapter?.showMemberInfo()
        mViewModel?.getMemberPrice()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        // Requests the current pageNo, which the previous successful result has already moved
        // forward.
        mViewModel?.getGoodsList(null, pageNo, null, null)
    }

    override fun dataObserver() {
        super.dataObserver()
        val goodsList = object : Observer<MultiPageEntity<GoodsListEntity>> {
            override fun onChange(entity: MultiPageEntity<GoodsListEntity>) {
                // A null or empty list falls through to the empty branch below. A non-empty one
                // returns early after updating the view.
                entity.list?.let {
                    if (it.isNotEmpty()) {
                        pageNo = entity.loadMorePage
                        if (isLoadMore) mList.addAll(it)
                        else {
                            mList.clear()
                            mList.addAll(it)
                            resetListLoadMore(mLoadMoreWrapper)
                        }
                        showData(mList)
                        return
                    }
                }
                // While paging, the already shown items are kept and only the load-more footer is
                // told there is nothing more. Otherwise the list is cleared so the grid shows no
                // goods.
                if (isLoadMore) showListEmptyMore(mLoadMoreWrapper) else {
                    mList.clear()
                    showData(mList)
                }
            }
        }
        registerObserver(mViewModel?.goodsListData, goodsList)

        val getMemberPrice = object : Observer<String> {
            override fun onChange(money: String) {
                mAdapter?.showMemberPayMoney(money)
            }
        }
        registerObserver(mViewModel?.memberPriceData, getMemberPrice)

        val memberRecharge = object : Observer<OrderPayModel> {
            override fun onChange(model: OrderPayModel) {
                memberRechargeSuccess(model.data, model.payType)
            }
        }
        registerObserver(mViewModel?.memberRechargeData, memberRecharge)

        // After a successful payment, user info is reloaded so the header's member info can be
        // redrawn by the userInfoData observer.
        val paySuccess = object : Observer<Any> {
            override fun onChange(o: Any) {
                showPaySuccess()
                mViewModel?.getUserInfo()
            }
        }
        registerObserver(mViewModel?.successData, paySuccess)

        val getUserInfo = object : Observer<UserInfoEntity> {
            override fun onChange(entity: UserInfoEntity) {
                mAdapter?.showMemberInfo()
            }
        }
        registerObserver(mViewModel?.userInfoData, getUserInfo)

        // Any error closes the loading dialog and marks the load-more footer failed, even if the
        // error came from a payment request.
        val errorData = object : Observer<String> {
            override fun onChange(msg: String) {
                mActivity.dismissLoading()
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, msg)
            }
        }
        registerObserver(mViewModel?.errorData, errorData)
    }

    /**
     * 会员开通成功
     */
    private fun memberRechargeSuccess(data: OrderPayEntity, payType: Int) {
        mActivity.dismissLoading()
        // Pay types other than 0 and 1 start no payment, after the loading dialog has already been
        // dismissed.
        when (payType) {
            0 -> mViewModel?.doWXPay(data.wxPay)
            1 -> mViewModel?.doAlipay(data.aliPay)
        }
    }

    /**
     * 展示数据
     */
    private fun showData(list: ArrayList<GoodsListEntity>) {
        // Only the first call builds the adapter chain: MemberGoodsAdapter inside
        // HeaderFooterWrapper inside the load-more wrapper set on the RecyclerView. Later calls
        // just notify the outermost wrapper.
        if (mAdapter == null) {
            mAdapter = MemberGoodsAdapter(context, list, R.layout.recycler_item_home_goods)
            val gridLayoutManager = GridLayoutManager(context, 2)
            requireView().findViewById<RecyclerView>(R.id.rv_goods_list).layoutManager = gridLayoutManager
            val screenWidth = ScreenUtils.getScreenWidth(context)
            requireView().findViewById<RecyclerView>(R.id.rv_goods_list)
                    .addItemDecoration(object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                            val layoutWidth = view.layoutParams.width
                            // MATCH_PARENT and WRAP_CONTENT are negative, so views without a fixed
                            // pixel width get no offsets.
                            if (layoutWidth <= 0) return
                            val itemPosition = parent.getChildLayoutPosition(view)
                            val fred = AutoUtils.getDisplayWidthValue(30)
                            if (itemPosition % 2 != 0) { //右边
                                outRect.left = fred
                            } else { //左边
                                // Even positions get a left margin that centres the pair. For
                                // example, screen 1080, item 480 and gap 30 give (1080 - (480 +
                                // 30) * 2) / 2 = 30.
                                outRect.left = (screenWidth - (layoutWidth + fred) * 2) / 2
                            }
                            outRect.bottom = AutoUtils.getDisplayHeightValue(40)
                        }
                    })
            val header = HeaderFooterWrapper(context, mAdapter)
            val viewHeader = UIUtils.getXmlView(context, R.layout.header_my_member)
            mAdapter?.convertMemberHeaderView(viewHeader)
            header.addHeaderView(viewHeader)
            mLoadMoreWrapper = createLoadMoreWrapper(header, requireView().findViewById<RecyclerView>(R.id.rv_goods_list))
            requireView().findViewById<RecyclerView>(R.id.rv_goods_list).adapter = mLoadMoreWrapper
            //item点击
            mAdapter?.apply {
                setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // Adapter positions count the single header view added below as position
                        // 0, so one is subtracted to index the goods. A missing entity yields ids
                        // of 0.
                        val entity = mAdapter?.getItem(position - 1)
                        val args = Bundle()
                        args.putInt("store_id", entity?.storeId ?: 0)
                        args.putInt("goods_id", entity?.goodsId ?: 0)
                        start(GoodsDetailFragment.newInstance(args))
                    }
                })

                setOnMemberActionListener(object : MemberGoodsAdapter.MemberActionListener {
                    override fun onMemberRecharge() {
                        WalletRechargeDialog(this@MyMemberFragment.context).builder()
                                .setWalletRechargeListener(object : WalletRechargeDialog.WalletRechargeListener {
                                    override fun onPayType(payType: Int) {
                                        // dialog choice 2 pays by WeChat (0), anything else by Alipay (1)
                                        val type = when (payType) {
                                            1 -> 1
                                            2 -> 0
                                            else -> 1
                                        }
                                        mActivity.showLoading()
                                        mViewModel?.memberRecharge(type)
                                    }
                                })
                                .setCanceledOnTouchOutside(false)
                                .show()
                    }
                })
            }
        } else mLoadMoreWrapper?.notifyDataSetChanged()
    }

    /**
     * 支付成功页面导向
     */
    private fun showPaySuccess() {
        // The 400 ms delay postpones navigation to MemberPayFragment, which is opened with type 2.
        requireView().findViewById<RecyclerView>(R.id.rv_goods_list).postDelayed({
            val args = Bundle()
            args.putInt("type", 2)
            start(MemberPayFragment.newInstance(args))
        }, 400)
    }
}
