/*
 * Shows the stored-value card balance and a grid of recharge options, and runs the recharge flow
 * from them. Tapping an option opens a pay-type dialog. Type 3 asks for a card password and calls
 * cardRechargeNumber; any other type is mapped to a pay method and passed to cardRecharge. The
 * view model's LiveData results come back through dataObserver: an order payload starts the WeChat
 * or Alipay call, a success opens MemberPayFragment with the tapped amount, and an error shows a
 * toast. Each request shows the loading indicator, and each observer that ends a request dismisses
 * it.
 */
package com.solrarix.mall.liquor.ui.wallet

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.adapter.CardRechargeAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.formatDouble
import com.solrarix.mall.liquor.model.CardRechargeEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.OrderPayEntity
import com.solrarix.mall.liquor.model.OrderPayModel
import com.solrarix.mall.liquor.ui.pay.MemberPayFragment
import com.solrarix.mall.liquor.ui.web.WebViewFragment
import com.solrarix.mall.liquor.widget.CardRechargeDialog
import com.solrarix.mall.liquor.widget.StoredCardInputDialog
import kotlinx.android.synthetic.main.fragment_stored_card.*

class StoredCardFragment : MVVMFragment<WalletViewModel>() {

    // Created once, on the first list result; later results only trigger a refresh.
    private var mAdapter: CardRechargeAdapter? = null

    // The adapter holds this same instance, so it is cleared and refilled in place rather than
    // replaced, which lets notifyDataSetChanged show the new rows.
    private val mList = arrayListOf<CardRechargeEntity>()

    // Amount of the most recently tapped option, read later by showPaySuccess; each tap overwrites
    // it, so the success page gets the last tapped amount.
    private var money: String? = null

    override fun createViewModel(): WalletViewModel = WalletViewModel(context)

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener {
            pop()
        }
        title_bar.setRightTitleClickListener {
            start(CardBillFragment())
        }
        tv_card_help.setOnClickListener {
            val bundle = Bundle().apply {
                putString("url", "http://203.0.113.10:8080/h5/index.html#/rule?ruleType=1")
            }
            start(WebViewFragment.newInstance(bundle))
        }
    }

    // The balance comes from the locally stored user and is not refreshed here; the options are
    // fetched as a single page of up to 100 items.
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        val user = UserDataUtil.getUser()
        tv_card_money.text = formatDouble(user.cardBalance)
        mViewModel?.getCardRechargeList(100, 1)
    }

    override fun dataObserver() {
        super.dataObserver()
        // A null or empty list still clears mList, so the grid ends up empty rather than stale.
        registerObserver(mViewModel?.cardRechargeListData, Observer<MultiPageEntity<CardRechargeEntity>> {
            mList.clear()
            it.list?.let {list ->
                if (list.isNotEmpty()) {
                    mList.addAll(list)
                }
            }
            showRechargeList(mList)
        })
        registerObserver(mViewModel?.cardRechargeDta, Observer<OrderPayModel> {
            cardRechargeSuccess(it.data, it.payType)
        })
        // Both the card-password path and the payment path can end here, so the amount shown on
        // success is whatever money held at that moment.
        registerObserver(mViewModel?.successData, Observer<Any> {
            mActivity.dismissLoading()
            showPaySuccess()
        })
        registerObserver(mViewModel?.errorData, Observer<String> {
            mActivity.dismissLoading()
            UIUtils.showToast(context, it)
        })
    }

    /**
     * 显示充值列表
     */
    private fun showRechargeList(list: ArrayList<CardRechargeEntity>) {
        // The click listener is attached only on this first pass; it reads items through the
        // adapter, so it keeps working after later refills.
        if (mAdapter == null) {
            mAdapter = CardRechargeAdapter(context, list, R.layout.recycler_item_card_recharge)
            val gridLayoutManager = GridLayoutManager(context, 3)
            rv_card_recharge.layoutManager = gridLayoutManager
            rv_card_recharge.adapter = mAdapter
            mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val item = mAdapter?.getItem(position)
                    // Null when the position has no item or no amount, in which case the check
                    // below skips the dialog entirely.
                    money = item?.money?.toString()
                    if (money?.isNotEmpty() == true) {
                        CardRechargeDialog(context)
                                .builder()
                                .setCardRechargeListener(object : CardRechargeDialog.CardRechargeListener {
                                    override fun onPayType(payType: Int) {
                                        // Type 3 uses a password dialog instead of an online
                                        // payment; the entered text goes straight to the view
                                        // model.
                                        if (payType == 3) {
                                            StoredCardInputDialog(context)
                                                    .builder()
                                                    .setCardPwdInputListener(object : StoredCardInputDialog.CardPwdInputListener {
                                                        override fun onCardPwdInput(inputText: String) {
                                                            mActivity.showLoading()
                                                            mViewModel?.cardRechargeNumber(inputText)
                                                        }
                                                    })
                                                    .setCanceledOnTouchOutside(false)
                                                    .show()
                                        } else {
                                            // dialog choice 2 pays with WeChat (0), anything else with Alipay (1)
                                            val payMethod = when (payType) {
                                                1 -> {
                                                    1
                                                }
                                                2 -> {
                                                    0
                                                }
                                                else -> {
                                                    1
                                                }
                                            }
                                            mActivity.showLoading()
                                            // item is captured from the tap, so cardId belongs to
                                            // the tapped option; payMethod is 1 for payType 1, 0
                                            // for 2, and 1 for any other value such as 4.
                                            mViewModel?.cardRecharge(item?.cardId, payMethod)
                                        }
                                    }
                                })
                                .setCanceledOnTouchOutside(false)
                                .show()
                    }
                }

            })
        } else {
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 充值结果
     */
    private fun cardRechargeSuccess(orderPay: OrderPayEntity, payType: Int) {
        // Loading is dismissed before the payment call starts, because the order request itself
        // has finished.
        mActivity.dismissLoading()
        // The payType here comes from the response model; values other than 0 and 1 start no
        // payment.
        when(payType){
            0 -> mViewModel?.doWXPay(orderPay.wxPay)
            1 -> mViewModel?.doAlipay(orderPay.aliPay)
            else -> {}
        }
    }

    /**
     * 显示支付成功
     */
    private fun showPaySuccess() {
        // The navigation is posted 400 ms later on the main thread through the RecyclerView's
        // handler, and money is read when the runnable runs.
        rv_card_recharge.postDelayed({
            val bundle = Bundle().apply {
                putInt("type", 1)
                putString("money", money)
            }
            start(MemberPayFragment.newInstance(bundle))
        }, 400)
    }

    override fun getLayoutId(): Int = R.layout.fragment_stored_card
}
