/*
 * Lists the user's addresses with paging and pull-to-refresh, and lets each row be set as default,
 * edited or deleted; a button adds a new address. List loading follows the same path as in
 * AddressSelectFragment. isLoadMore is set before each getAddressList call, and the
 * addressListData observer reads it to append to mList or replace it. Default and delete actions
 * show a loading dialog that the successData or errorData observer hides, and after a success the
 * list reloads from page 1. The row callbacks are attached when the adapter chain is first built.
 */
package com.solrarix.mall.liquor.ui.address

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.adapter.AddressListAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.AddressListEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import kotlinx.android.synthetic.main.fragment_my_address.*

class MyAddressFragment : MVVMFragment<AddressViewModel>() {

    // Page to request next. It starts at 1, is reset to 1 when a refresh returns no data, and
    // after each non-empty result takes the page the response reports.
    private var pageNo = 1

    /*是否加载更多*/
    private var isLoadMore = false

    /*列表数据*/
    private val mList = ArrayList<AddressListEntity>()
    private var mAdapter: AddressListAdapter? = null
    private var mLoadMoreWrapper: LoadMoreWrapper? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_address
    }

    override fun createViewModel(): AddressViewModel {
        return AddressViewModel(context!!)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })

        pr_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_layout.setOnRefreshListener { onPullRefresh() }

        tv_address_add.setOnClickListener {
            // An empty bundle opens the edit page without an address, while startAddressEditPage
            // passes the row's address.
            start(AddressEditFragment.newInstance(Bundle()))
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        mViewModel?.getAddressList(UserDataUtil.getUserId(), pageNo)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // mAdapter is null until the first result, so only a return to this screen, e.g. from the
        // edit page, triggers the reload from page 1.
        if (mAdapter != null) {
            pr_layout.isRefreshing = true
            onPullRefresh()
        }
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        // This always asks for page 1; the observer then replaces mList and sets pageNo from the
        // response.
        mViewModel?.getAddressList(UserDataUtil.getUserId(), 1)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        mViewModel?.getAddressList(UserDataUtil.getUserId(), pageNo)
    }

    override fun dataObserver() {
        super.dataObserver()

        registerObserver(mViewModel?.addressListData, Observer<MultiPageEntity<AddressListEntity>> { entity ->
            if (!entity.isCache) {
                // A cached page keeps the spinner running; only a non-cached one stops it.
                pr_layout.isRefreshing = false
            }

            if (entity.list == null || entity.list!!.isEmpty()) {
                if (isLoadMore) {
                    // An empty load-more page keeps mList and only updates the footer, while an
                    // empty refresh clears the list and resets pageNo to 1.
                    showListEmptyMore(mLoadMoreWrapper)
                } else {
                    pageNo = 1
                    mList.clear()
                    showData(mList)
                }
                return@Observer
            }

            // For example, a response reporting loadMorePage 3 makes the next onLoadMore request
            // page 3.
            pageNo = entity.loadMorePage

            /*加载更多*/
            if (isLoadMore) {
                mList.addAll(entity.list!!)
            } else {
                mList.clear()
                mList.addAll(entity.list!!)
                // A fresh refresh clears any earlier "no more data" or failed state of the footer; a
                // cached page leaves it, so no load-more overtakes the fresh page.
                if (!entity.isCache) resetListLoadMore(mLoadMoreWrapper)
            }
            showData(mList)
        })

        // After a success the loading dialog closes and the list reloads from page 1 with the
        // spinner shown, so a new default or a deleted row shows up.
        registerObserver(mViewModel?.successData, Observer<Any> {
            mActivity.dismissLoading()
            pr_layout.isRefreshing = true
            onPullRefresh()
        })

        // Errors also close the loading dialog opened by a default or delete action, then stop the
        // spinner, mark the footer failed and show the message as a toast.
        registerObserver(mViewModel?.errorData, Observer<String> { s ->
            mActivity.dismissLoading()
            pr_layout.isRefreshing = false
            showLoadMoreFailed(mLoadMoreWrapper)
            UIUtils.showToast(context, s)
        })
    }

    /**
     * 展示列表数据
     */
    private fun showData(list: ArrayList<AddressListEntity>) {
        if (mAdapter == null) {
            // The adapter is built once with mList itself, so later changes to mList need only a
            // notify on the outer wrapper.
            mAdapter = AddressListAdapter(context!!, list, R.layout.recycler_item_my_address)
            rv_my_address.layoutManager = LinearLayoutManager(context)

            var wrapperAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = mAdapter

            // 添加空布局
            val emptyWrapper = object : EmptyWrapper(context, wrapperAdapter) {
                override fun convertEmptyView(emptyView: View) {
                    super.convertEmptyView(emptyView)
                    val tvImg = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvImg.text = "暂无收货地址"
                }
            }
            emptyWrapper.setEmptyView(R.layout.view_loading_data_empty)
            wrapperAdapter = emptyWrapper

            /*加载更多*/
            mLoadMoreWrapper = createLoadMoreWrapper(wrapperAdapter, rv_my_address)

            // 设置Adapter
            rv_my_address.adapter = mLoadMoreWrapper

            // Row callbacks are set on the inner adapter once, when the chain is first built.
            mAdapter?.setOnViewClickListener(object : AddressListAdapter.ViewClickListener {
                override fun setDefaultAddress(item: AddressListEntity) {
                    mActivity.showLoading()
                    // The loading dialog is shown before the request; the successData or errorData
                    // observer hides it.
                    mViewModel?.setDefaultAddress(item.addressId, 1)
                }

                override fun startAddressEditPage(item: AddressListEntity) {
                    val bundle = Bundle()
                    // This is the same key as AddressSelectFragment.EXTRA_ADDRESS_DATA, written as
                    // a literal.
                    bundle.putParcelable("address_data", item)
                    start(AddressEditFragment.newInstance(bundle))
                }

                override fun deleteAddress(item: AddressListEntity) {
                    mActivity.showLoading()
                    // Here addressId is passed as a string, while setDefaultAddress takes it
                    // unconverted.
                    mViewModel?.deleteAddress(item.addressId.toString())
                }

            })

        } else {
            // Later results reuse the existing chain and only refresh it.
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }

}
