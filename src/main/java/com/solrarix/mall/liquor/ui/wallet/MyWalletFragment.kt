/*
 * Shows the wallet balance and recent bill entries, and runs the recharge flow. RechargeFragment
 * is started for a result, and onFragmentResult stores the entered amount in money and opens a
 * payment-method dialog. The chosen method makes the view model create a recharge order, and
 * walletRechargeData then hands back payment data that goes to WeChat or Alipay. Finally,
 * successData opens MemberPayFragment with the stored amount. A loading indicator is shown when
 * the order is requested and is dismissed on order data or on any error. The bill list is
 * refreshed in place through mList, which the adapter holds from its first creation.
 */
package com.solrarix.mall.liquor.ui.wallet

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.adapter.WalletBillAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.formatDouble
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.OrderPayEntity
import com.solrarix.mall.liquor.model.OrderPayModel
import com.solrarix.mall.liquor.model.WalletBillEntity
import com.solrarix.mall.liquor.ui.pay.MemberPayFragment
import com.solrarix.mall.liquor.ui.web.WebViewFragment
import com.solrarix.mall.liquor.widget.RecycleViewDivider
import com.solrarix.mall.liquor.widget.WalletRechargeDialog
import kotlinx.android.synthetic.main.fragment_my_wallet.*

class MyWalletFragment : MVVMFragment<WalletViewModel>() {

    private var mAdapter: WalletBillAdapter? = null
    private val mList = arrayListOf<WalletBillEntity>()
    // Set from each fragment result and read later by the dialog callback and by showPaySuccess,
    // so the amount charged and the amount shown on success both come from this field at the
    // moment they run.
    private var money: String? = null

    companion object {
        const val REQUEST_CODE_WALLET_RECHARGE = 1
    }

    override fun createViewModel(): WalletViewModel {
        return WalletViewModel(context)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_wallet
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.colorPrimary)
        title_bar.setLeftLayoutClickListener { pop() }
        title_bar.setRightTitleClickListener {
            val bundle = Bundle()
            bundle.putString("url", "http://203.0.113.10:8080/h5/index.html#/rule?ruleType=2")
            start(WebViewFragment.newInstance(bundle))
        }

        ll_wallet_recharge.setOnClickListener {
            // The entered amount comes back through onFragmentResult.
            startForResult(RechargeFragment(), REQUEST_CODE_WALLET_RECHARGE)
        }
        tv_wallet_bill.setOnClickListener {
            start(WalletBillFragment())
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        val user = UserDataUtil.getUser()
        tv_user_balance.text = user.balance.formatDouble()
        // The balance comes from the stored user, and the bills are requested with the arguments 5
        // and 1.
        mViewModel?.getWalletBill(5,1)
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.walletBillData, object : Observer<MultiPageEntity<WalletBillEntity>> {
            override fun onChange(entity: MultiPageEntity<WalletBillEntity>) {
                // Refilled in place because the adapter holds this instance; a null or empty list
                // clears the rows.
                mList.clear()
                entity.list?.let {
                    if (!it.isEmpty()) mList.addAll(it)
                }
                showData(mList)
            }
        })
        registerObserver(mViewModel?.walletRechargeData, object : Observer<OrderPayModel> {
            override fun onChange(model: OrderPayModel) {
                walletRechargeSuccess(model.data, model.payType)
            }
        })
        registerObserver(mViewModel?.successData, object : Observer<Any> {
            override fun onChange(data: Any) {
                showPaySuccess()
            }
        })
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(s: String) {
                // An error may arrive instead of walletRechargeData, so the loading indicator
                // started for the recharge request is also ended here.
                mActivity.dismissLoading()
                UIUtils.showToast(context, s)
            }
        })
    }

    // payType 0: WeChat pay, 1: Alipay
    private fun walletRechargeSuccess(data: OrderPayEntity, payType: Int) {
        // Loading is dismissed first; a payType other than 0 or 1 matches neither branch and
        // starts no payment.
        mActivity.dismissLoading()
        when (payType) {
            0 -> mViewModel?.doWXPay(data.wxPay)
            1 -> mViewModel?.doAlipay(data.aliPay)
        }
    }

    private fun showData(list: ArrayList<WalletBillEntity>) {
        // Only the first call builds the adapter and divider; later calls notify, which avoids
        // stacking decorations.
        if (mAdapter == null) {
            mAdapter = WalletBillAdapter(context, list, R.layout.recycler_item_wallet_bill)
            rv_wallet_bill.layoutManager = LinearLayoutManager(context)
            rv_wallet_bill.addItemDecoration(RecycleViewDivider(mActivity, 0, 1,
                    mActivity.resources.getColor(R.color.line_color)))
            rv_wallet_bill.adapter = mAdapter
        } else mAdapter?.notifyDataSetChanged()
    }

    private fun showPaySuccess() {
        // Navigation to the success screen runs 400 ms later with "type" 1 and the stored amount,
        // so money must have been set by onFragmentResult before the payment succeeds.
        rv_wallet_bill.postDelayed({
            val bundle = Bundle()
            bundle.putInt("type", 1)
            bundle.putString("money", money)
            start(MemberPayFragment.newInstance(bundle))
        }, 400)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        money = data?.getString("money")
        // Any result with a non-empty "money" value opens the dialog; a null bundle or an empty
        // amount leads to nothing.
        money?.let { m ->
            if (m.isNotEmpty()) {
                WalletRechargeDialog(context).builder()
                        .setWalletRechargeListener(object : WalletRechargeDialog.WalletRechargeListener {
                            override fun onPayType(type: Int) {
                                // dialog type 2 maps to WeChat pay (0), anything else to Alipay (1)
                                val payType = if (type == 2) 0 else 1
                                mActivity.showLoading()
                                // Reads the field when the method is tapped rather than the
                                // captured m; the "" fallback applies only if money has been
                                // cleared in the meantime.
                                mViewModel?.walletRecharge(money ?: "", payType)
                            }
                        }).setCanceledOnTouchOutside(false).show()
            }
        }
    }

}
