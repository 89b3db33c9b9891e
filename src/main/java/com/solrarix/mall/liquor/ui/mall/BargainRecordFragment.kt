/*
 * Shows the bargain records of one bargain member as a paged list, with pull-to-refresh and
 * load-more. The member id comes from the fragment arguments. Both actions call getBargainRecord
 * with a fixed 15 as the second argument, plus either page 1 or the saved pageNo. Results arrive
 * through bargainRecordData, where isLoadMore decides whether they are appended to mList or
 * replace it. The adapter chain is built on the first result and only notified after that. Rows
 * have no click handling.
 */
package com.solrarix.mall.liquor.ui.mall

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.BargainRecordAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.BargainRecordEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.widget.RecycleViewDivider
import kotlinx.android.synthetic.main.fragment_bargain_record.*

class BargainRecordFragment : MVVMFragment<MallViewModel>() {
    companion object {
        /**
         * viewCreate reads this key with getInt, so a missing value becomes 0.
         */
        const val EXTRA_BARGAIN_MEMBER_ID = "bargain_member_id"

        fun newInstance(args: Bundle): BargainRecordFragment {
            with(BargainRecordFragment()) {
                arguments = args
                return this
            }
        }
    }

    private val mList: ArrayList<BargainRecordEntity> = arrayListOf()
    private var bargainMemberId = 0
    // Comes from the loadMorePage of the last non-empty result. For example, a result with
    // loadMorePage 3 makes the next load-more ask for page 3. An empty refresh sets it back to 1.
    private var pageNo = 1
    // Set just before each request, so the shared observer knows whether to append or replace.
    private var isLoadMore = false
    private var mAdapter: BargainRecordAdapter? = null
    private var mLoadMoreWrapper: LoadMoreWrapper? = null

    override fun createViewModel(): MallViewModel {
        return MallViewModel(context)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })
        bargainMemberId = arguments!!.getInt(EXTRA_BARGAIN_MEMBER_ID)

        pr_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_layout.setOnRefreshListener {
            onPullRefresh()
        }
    }

    // Starts the first load after the enter animation and turns the spinner on by hand.
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        pr_layout.isRefreshing = true
        onPullRefresh()
    }

    // Both requests pass the same arguments except the page. Refresh asks for page 1 so the result
    // replaces mList.
    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        mViewModel?.getBargainRecord(bargainMemberId, 15, 1)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        mViewModel?.getBargainRecord(bargainMemberId, 15, pageNo)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bargain_record
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.bargainRecordData, object : Observer<MultiPageEntity<BargainRecordEntity>> {
            override fun onChange(entity: MultiPageEntity<BargainRecordEntity>) {
                // Cached results leave the spinner running; only a non-cached result stops it.
                if (!entity.isCache) {
                    pr_layout.isRefreshing = false
                }
                // A non-empty result saves the next page. It then either appends to the rows or
                // replaces them and resets the footer.
                if (entity.list != null && !entity.list!!.isEmpty()) {
                    pageNo = entity.loadMorePage
                    if (isLoadMore) {
                        mList.addAll(entity.list!!)
                    } else {
                        mList.clear()
                        mList.addAll(entity.list!!)
                        resetListLoadMore(mLoadMoreWrapper)
                    }
                    showData(mList)
                } else {
                    // An empty load-more keeps the existing rows and shows the no-more footer. An
                    // empty refresh clears the rows, so the empty view appears.
                    if (isLoadMore) {
                        showListEmptyMore(mLoadMoreWrapper)
                    } else {
                        pageNo = 1
                        mList.clear()
                        showData(mList)
                    }
                }
            }
        })
        // Refresh and load-more share this error stream. Every error stops the spinner and marks
        // the footer as failed, whichever request caused it.
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(s: String) {
                pr_layout.isRefreshing = false
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, s)
            }
        })
    }

    // Builds the divider and the wrapper chain only once, because mAdapter stays non-null. Later
    // results just notify the wrapper.
    private fun showData(list: ArrayList<BargainRecordEntity>) {
        if (mAdapter == null) {
            mAdapter = BargainRecordAdapter(context, list, R.layout.recycler_item_bargain_record2)
            initLinearLayoutManager(rv_bargain_record, RecyclerView.VERTICAL)
            rv_bargain_record.addItemDecoration(RecycleViewDivider(mActivity, 0, 1, mActivity.resources.getColor(R.color.line_color)))

            var delegate =  mAdapter.run {
                object : EmptyWrapper(context, mAdapter) {
                    override fun convertEmptyView(emptyView: View) {
                        super.convertEmptyView(emptyView)
                        emptyView.run {
                            findViewById<TextView>(R.id.tv_empty_title).text = "暂无砍价记录"
                        }
                    }
                }.apply { setEmptyView(R.layout.view_loading_data_empty) }
            }

            // The load-more wrapper wraps the empty wrapper and is the adapter the RecyclerView
            // actually holds.
            mLoadMoreWrapper = delegate.run { createLoadMoreWrapper(this, rv_bargain_record) }
            rv_bargain_record.adapter = mLoadMoreWrapper
        } else {
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }
}
