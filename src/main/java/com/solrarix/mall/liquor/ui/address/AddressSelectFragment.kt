/*
 * Shows the user's addresses as a paged, pull-to-refresh list, and when one is tapped hands it
 * back as a fragment result and closes. Each load calls AddressViewModel.getAddressList, and the
 * addressListData observer takes the results. Just before each request, isLoadMore is set, and the
 * observer reads it to decide whether to append to mList or replace it. pageNo is written only in
 * that observer and read by the first load and by load-more. showData builds the adapter chain on
 * the first result and afterwards only notifies it.
 */
package com.solrarix.mall.liquor.ui.address

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.adapter.AddressSelectAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.AddressListEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.widget.RecycleViewDivider
import kotlinx.android.synthetic.main.fragment_address_select.*

class AddressSelectFragment : MVVMFragment<AddressViewModel>() {

    // Page to request next. It starts at 1, is reset to 1 when a refresh returns no data, and
    // after each non-empty result takes the page the response reports.
    private var pageNo = 1

    /*是否加载更多*/
    private var isLoadMore = false

    /*列表数据*/
    private val mList = ArrayList<AddressListEntity>()
    private var mAdapter: AddressSelectAdapter? = null
    private var mLoadMoreWrapper: LoadMoreWrapper? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_address_select
    }

    override fun createViewModel(): AddressViewModel {
        return AddressViewModel(context!!)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })
        // The right title opens MyAddressFragment; when this screen shows again, onSupportVisible
        // reloads the list so changes made there appear here.
        title_bar.setRightTitleClickListener(View.OnClickListener { start(MyAddressFragment()) })

        pr_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_layout.setOnRefreshListener { onPullRefresh() }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        mViewModel?.getAddressList(UserDataUtil.getUserId(), pageNo)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()

        // mAdapter stays null until the first result is shown, so on first entry only
        // onEnterAnimationEnd loads; on later returns the list is reloaded from page 1 with the
        // spinner shown.
        if (mAdapter != null) {
            pr_layout.isRefreshing = true
            onPullRefresh()
        }
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        // A refresh always asks for page 1; the observer then sets pageNo from the response.
        mViewModel?.getAddressList(UserDataUtil.getUserId(), 1)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        // pageNo holds the loadMorePage of the last non-empty response, e.g. 2 after a page-1
        // response that reported 2.
        mViewModel?.getAddressList(UserDataUtil.getUserId(), pageNo)
    }

    override fun dataObserver() {
        super.dataObserver()

        registerObserver(mViewModel?.addressListData, Observer<MultiPageEntity<AddressListEntity>> { entity ->
            if (!entity.isCache) {
                // Only a non-cached result stops the refresh spinner; a cached page leaves it
                // running.
                pr_layout.isRefreshing = false
            }

            if (entity.list == null || entity.list!!.isEmpty()) {
                if (isLoadMore) {
                    // An empty page during load-more leaves mList as it is and only calls
                    // showListEmptyMore on the footer wrapper.
                    showListEmptyMore(mLoadMoreWrapper)
                } else {
                    // An empty refresh clears the list and resets paging, so the empty layout is
                    // shown instead of stale rows.
                    pageNo = 1
                    mList.clear()
                    showData(mList)
                }
                return@Observer
            }

            pageNo = entity.loadMorePage

            /*加载更多*/
            if (isLoadMore) {
                // Rows are appended as received; a page delivered twice is not filtered, so its
                // rows would appear twice.
                mList.addAll(entity.list!!)
            } else {
                mList.clear()
                mList.addAll(entity.list!!)
                // A fresh refresh clears any earlier "no more data" or failed state of the load-more
                // footer; a cached page leaves it, so no load-more overtakes the fresh page.
                if (!entity.isCache) resetListLoadMore(mLoadMoreWrapper)
            }
            showData(mList)
        })

        // Any error stops the spinner, marks the load-more footer failed and shows the message as
        // a toast.
        registerObserver(mViewModel?.errorData, Observer<String> { s ->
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
            // The adapter is given mList itself, so a later clear or addAll on mList plus a notify
            // on the outer wrapper updates the rows.
            mAdapter = AddressSelectAdapter(context!!, list, R.layout.recycler_item_address_select)
            rv_my_address.layoutManager = LinearLayoutManager(context)

            // Added only in this one-time branch, since each addItemDecoration call would stack
            // another divider.
            rv_my_address.addItemDecoration(
                RecycleViewDivider(mActivity, LinearLayoutManager.HORIZONTAL, 1, mActivity.resources.getColor(R.color.line_color))
            )

            // The chain runs from the item adapter to EmptyWrapper for the empty layout and then
            // to LoadMoreWrapper, which is the adapter set on the RecyclerView.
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
            mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // The tapped item goes back as a Parcelable under EXTRA_ADDRESS_DATA with
                    // RESULT_OK, then this fragment pops.
                    val item = mAdapter?.getItem(position)
                    val bundle = Bundle()
                    bundle.putParcelable(EXTRA_ADDRESS_DATA, item)
                    setFragmentResult(Activity.RESULT_OK, bundle)
                    pop()
                }
            })

        } else {
            // Later results only notify the outermost wrapper, which still holds the same mList.
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * This is the bundle key for the chosen address; MyAddressFragment writes the same literal
         * when it opens the edit page.
         */
        const val EXTRA_ADDRESS_DATA = "address_data"
    }

}
