/*
 * Shows a paged list of comments for one goods item, fetched through MallViewModel with the store
 * and goods ids read from the "goods_data" argument. The lazy first load, pull-to-refresh and
 * load-more all request pages the same way, and every reply arrives through the goodsCommentData
 * observer. Before each request, isLoadMore is set so the observer knows whether to append to
 * mList or replace it. showData builds the adapter chain once and only notifies it after that,
 * while errors stop the spinner, mark load-more failed and show a toast.
 */
package com.solrarix.mall.liquor.ui.mall

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.renvafen.adapter.recyclerview.wrapper.HeaderFooterWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.fragmentation.anim.DefaultNoAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.GoodsCommentAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.GoodsCommentEntity
import com.solrarix.mall.liquor.model.GoodsListEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.widget.RecycleViewDivider
import kotlinx.android.synthetic.main.fragment_goods_comment.*

class GoodsCommentFragment : MVVMFragment<MallViewModel>() {

    companion object {

        fun newInstance(args: Bundle): GoodsCommentFragment {
            val commentFragment = GoodsCommentFragment()
            commentFragment.arguments = args
            return commentFragment
        }
    }

    // Stays false for the lazy first load and for pull-to-refresh, so those replies replace the
    // list; only onLoadMore sets it true so its reply is appended.
    private var isLoadMore: Boolean = false
    // Page sent by the lazy load and by load-more; replaced by the reply's loadMorePage, and set
    // back to 1 when a replacing reply comes back empty.
    private var pageNo = 1
    // The adapter holds this same instance, so it is changed in place and never reassigned;
    // notifying the wrapper is then enough to show new rows.
    private val mList = ArrayList<GoodsCommentEntity>()
    private var mAdapter: GoodsCommentAdapter? = null
    private var mLoadMoreWrapper: LoadMoreWrapper? = null
    private var goods: GoodsListEntity? = null

    override fun createViewModel(): MallViewModel {
        return MallViewModel(context)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_goods_comment
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        // The !! throws if no arguments were set, so create the fragment through newInstance with
        // a bundle.
        goods = arguments!!.getParcelable("goods_data")
        pr_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_layout.setOnRefreshListener { onPullRefresh() }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultNoAnimator()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        mViewModel?.getGoodsComment(goods?.storeId, goods?.goodsId, pageNo)
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        // Refresh always asks for page 1 but leaves pageNo alone; pageNo changes only when the
        // reply arrives.
        mViewModel?.getGoodsComment(goods?.storeId, goods?.goodsId, 1)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        mViewModel?.getGoodsComment(goods?.storeId, goods?.goodsId, pageNo)
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.goodsCommentData, object : Observer<MultiPageEntity<GoodsCommentEntity>> {

            override fun onChange(t: MultiPageEntity<GoodsCommentEntity>) {
                // Only non-cache replies stop the refresh spinner.
                if (!t.isCache) {
                    pr_layout.isRefreshing = false
                }
                if (t.list?.isNotEmpty() == true) {
                    // the server tells which page to request on the next load-more
                    pageNo = t.loadMorePage
                    if (isLoadMore) {
                        mList.addAll(t.list!!)
                    } else {
                        mList.clear()
                        mList.addAll(t.list!!)
                        // After the first page is replaced, the load-more footer is reset so
                        // further pages can be requested again.
                        resetListLoadMore(mLoadMoreWrapper)
                    }
                    showData(mList)
                } else {
                    if (isLoadMore) {
                        // An empty load-more reply keeps the list and pageNo and shows the
                        // no-more-data footer.
                        showListEmptyMore(mLoadMoreWrapper)
                    } else {
                        pageNo = 1
                        mList.clear()
                        showData(mList)
                    }
                }
            }
        })

        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(t: String) {
                pr_layout.isRefreshing = false
                // This runs for any failed request, including refresh, so the load-more footer
                // shows failed there too.
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, t)
            }
        })
    }

    private fun showData(list: ArrayList<GoodsCommentEntity>) {
        // On the first call the chain is built as GoodsCommentAdapter over the list, then a
        // HeaderFooterWrapper whose header is filled from goods, then a LoadMoreWrapper set on the
        // RecyclerView.
        if (mAdapter == null) {
            mAdapter = GoodsCommentAdapter(context, list, R.layout.recycler_item_goods_comment)
            rv_goods_comment.layoutManager = LinearLayoutManager(context)
            rv_goods_comment.addItemDecoration(RecycleViewDivider(mActivity, LinearLayoutManager.HORIZONTAL, 1, mActivity.resources.getColor(R.color.line_color)))
            val headerFooterWrapper = HeaderFooterWrapper(context, mAdapter!!)
            val headerView = UIUtils.getXmlView(context, R.layout.header_goods_comment)
            mAdapter?.convertHeaderView(headerView, goods)
            headerFooterWrapper.addHeaderView(headerView)
            mLoadMoreWrapper = createLoadMoreWrapper(headerFooterWrapper, rv_goods_comment)
            rv_goods_comment.adapter = mLoadMoreWrapper
        } else {
            // Later calls only notify the outermost wrapper, which sees the rows already changed
            // in mList.
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }
}
