/*
 * Shows the user's points balance and a short list of coin bill entries, with links to a rules web
 * page and to the full bill screen. Once the enter animation ends, the balance is read from the
 * stored user and the view model is asked for bills. Results arrive through the observers
 * registered in dataObserver, which refill mList and pass it to showData. The adapter is built on
 * the first result and keeps the same mList instance, so later results only need a change
 * notification.
 */
package com.solrarix.mall.liquor.ui.wallet

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.adapter.CoinBillAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.formatDouble
import com.solrarix.mall.liquor.model.CoinBillEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.ui.web.WebViewFragment
import com.solrarix.mall.liquor.widget.RecycleViewDivider
import kotlinx.android.synthetic.main.fragment_my_coin.*

class MyCoinFragment : MVVMFragment<WalletViewModel>() {

    private var mAdapter: CoinBillAdapter? = null
    // Shared by reference with the adapter, so it is cleared and refilled in place rather than
    // replaced; a new list would never reach the adapter after its first creation.
    private val mList = arrayListOf<CoinBillEntity>()
    override fun createViewModel(): WalletViewModel {
        return WalletViewModel(context)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_coin
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.colorPrimary)
        title_bar.setLeftLayoutClickListener {
            pop()
        }
        title_bar.setRightTitleClickListener {
            val bundle = Bundle()
            // Opens the rules page in a web view fragment, passing the address under the "url" key
            // of the arguments bundle.
            bundle.putString("url", "http://203.0.113.10:8080/h5/index.html#/rule?ruleType=3")
            start(WebViewFragment.newInstance(bundle))
        }
        tv_wallet_bill.setOnClickListener {
            start(CoinBillFragment())
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Loading waits for the enter animation to finish, and the balance shown comes from the
        // locally stored user, not from the bill request.
        val user = UserDataUtil.getUser()
        tv_user_coin.text = user.points.formatDouble()
        // Requests bills with the arguments 5 and 1; the answer arrives later through
        // coinBillData, not as a return value.
        mViewModel?.getCoinBill(5,1)
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.coinBillData, object : Observer<MultiPageEntity<CoinBillEntity>> {
            override fun onChange(entity: MultiPageEntity<CoinBillEntity>) {
                // A null or empty list leaves mList empty, but showData still runs, so earlier
                // rows are removed rather than kept on screen.
                mList.clear()
                entity.list?.let {
                    if (!it.isEmpty()) mList.addAll(it)
                }
                showData(mList)
            }
        })
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(s: String) {
                UIUtils.showToast(context, s)
            }
        })
    }

    private fun showData(list: ArrayList<CoinBillEntity>) {
        // The first call sets up the layout manager, the divider and the adapter; later calls only
        // notify, since the adapter already holds mList, and adding the decoration on every call
        // would stack dividers.
        if (mAdapter == null) {
            mAdapter = CoinBillAdapter(context, list, R.layout.recycler_item_coin_bill)
            rv_wallet_bill.layoutManager = LinearLayoutManager(context)
            rv_wallet_bill.addItemDecoration(RecycleViewDivider(mActivity, 0, 1,
                    mActivity.resources.getColor(R.color.line_color)))
            rv_wallet_bill.adapter = mAdapter
        } else mAdapter?.notifyDataSetChanged()
    }
}
