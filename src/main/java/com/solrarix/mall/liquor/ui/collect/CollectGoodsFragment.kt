/*
 * Shows the user's collected goods in a pull-to-refresh list that pages in more items as the user
 * scrolls. A refresh asks the view model for page 1, and a load-more asks for pageNo. Each list
 * result arrives through the collectListData observer, which reads isLoadMore to decide whether to
 * replace or extend mList. showData then builds the adapter chain once and afterwards only
 * notifies it. Deleting an item shows loading, and the successData observer answers it with a full
 * refresh.
 */
package com.solrarix.mall.liquor.ui.collect

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.fragmentation.anim.DefaultNoAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.CollectGoodsAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.CollectListEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.ui.mall.GoodsDetailFragment
import com.solrarix.mall.liquor.widget.RecycleViewDivider
import com.solrarix.mall.liquor.widget.SwipeItemLayout
import kotlinx.android.synthetic.main.fragment_collect_goods.*

class CollectGoodsFragment : MVVMFragment<CollectViewModel>() {

    // Stays null until the first showData call, so showData uses null to tell the first build from
    // later updates.
    private var mAdapter: CollectGoodsAdapter? = null
    // Outermost adapter set on the RecyclerView; footer-state calls and notifications go through
    // it rather than mAdapter.
    private var mLoadMoreWrapper: LoadMoreWrapper? = null

    // The adapter holds this same list, so it is changed in place with clear and addAll and never
    // reassigned.
    private val mList = ArrayList<CollectListEntity>()

    // 上拉加载
    private var isLoadMore = false
    // Page for the next load-more, taken from the server's loadMorePage: after a page returning
    // loadMorePage 3, the next load-more asks for page 3. It is reset to 1 when a refresh comes
    // back empty.
    private var pageNo = 1

    override fun createViewModel() = CollectViewModel(context)

    override fun viewCreate(savedInstanceState: Bundle?) {
        pr_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_layout.setOnRefreshListener { onPullRefresh() }
    }

    override fun getLayoutId() = R.layout.fragment_collect_goods

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultNoAnimator()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        // The spinner is shown by hand before onPullRefresh is called directly for the first load.
        pr_layout.isRefreshing = true
        onPullRefresh()
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        // Clearing the flag makes the coming response replace the list instead of appending to it.
        isLoadMore = false
        mViewModel?.getCollectList(1, 1)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        // The flag is read only when the response arrives, so a refresh started in between changes
        // how this page is handled.
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        mViewModel?.getCollectList(1, pageNo)
    }

    override fun dataObserver() {
        super.dataObserver()

        registerObserver(mViewModel?.collectListData, object : Observer<MultiPageEntity<CollectListEntity>> {
            override fun onChange(entity: MultiPageEntity<CollectListEntity>) {
                // A cached result leaves the spinner running, since a fresh result is still
                // expected.
                if (!entity.isCache) {
                    pr_layout.isRefreshing = false
                }

                val list = entity.list
                if (list.isNullOrEmpty()) {
                    // An empty load-more means no more pages, so the footer changes and the shown
                    // list is kept.
                    if (isLoadMore) {
                        showListEmptyMore(mLoadMoreWrapper)
                    } else {
                        // An empty refresh clears the list so the empty view appears.
                        pageNo = 1
                        mList.clear()
                        showData(mList)
                    }
                } else {
                    pageNo = entity.loadMorePage
                    if (isLoadMore) {
                        mList.addAll(list)
                    } else {
                        mList.clear()
                        mList.addAll(list)
                        // A fresh refresh resets the footer, which may have been left in the "no
                        // more" or failed state; a cached page leaves it, so no load-more overtakes
                        // the fresh page.
                        if (!entity.isCache) resetListLoadMore(mLoadMoreWrapper)
                    }
                    showData(mList)
                }
            }
        })

        // After a delete succeeds, the list reloads from page 1 so the removed item goes away.
        registerObserver(mViewModel?.successData, object : Observer<Any> {
            override fun onChange(o: Any?) {
                mActivity.dismissLoading()
                pr_layout.isRefreshing = true
                onPullRefresh()
            }
        })

        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(s: String) {
                mActivity.dismissLoading()
                pr_layout.isRefreshing = false
                // The footer is marked failed for any error, including a failed refresh or delete.
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, s)
            }
        })
    }

    private fun showData(list: ArrayList<CollectListEntity>) {
        if (null == mAdapter) {
            val mContext = context
            mAdapter = CollectGoodsAdapter(mContext, list, R.layout.recycler_item_collect_goods)
            rv_collect_goods.layoutManager = LinearLayoutManager(mContext)
            val color = mActivity.resources.getColor(R.color.line_color)
            rv_collect_goods.addItemDecoration(RecycleViewDivider(mActivity, 0, 1, color))

            // Chain order is CollectGoodsAdapter inside EmptyWrapper inside LoadMoreWrapper; the
            // empty layout's title is set here.
            var emptyWrapper = object : EmptyWrapper(mContext, mAdapter) {
                override fun convertEmptyView(emptyView: View) {
                    super.convertEmptyView(emptyView)
                    val tvTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvTitle.text = "暂无收藏"
                }
            }
            emptyWrapper.setEmptyView(R.layout.view_loading_data_empty)
            mLoadMoreWrapper = createLoadMoreWrapper(emptyWrapper, rv_collect_goods)

            rv_collect_goods.adapter = mLoadMoreWrapper

            rv_collect_goods.addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(mContext))
            mAdapter?.setOnSwipeItemClickListener(object : CollectGoodsAdapter.SwipeItemClickListener {

                override fun onClickMain(item: CollectListEntity) {
                    val bundle = Bundle()
                    // If goods is null, both ids fall back to 0.
                    bundle.putInt("store_id", item.goods?.storeId ?: 0)
                    bundle.putInt("goods_id", item.goods?.goodsId ?: 0)
                    (parentFragment as BaseFragment).start(GoodsDetailFragment.newInstance(bundle))
                }

                override fun onClickDelete(item: CollectListEntity) {
                    mActivity.showLoading()
                    // The outcome comes back through the successData or errorData observer, and
                    // both dismiss the loading view.
                    mViewModel?.deleteCollect(item.collectId)
                }
            })

        } else {
            // Later calls only notify the outermost wrapper, because mList was already changed in
            // place.
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * The arguments are attached unchanged; this fragment's code reads none of them.
         */
        fun newInstance(args: Bundle): CollectGoodsFragment {
            val collectFragment = CollectGoodsFragment()
            collectFragment.arguments = args
            return collectFragment
        }
    }

}
