/*
 * Shows a store's bargain goods as a paged list, with pull-to-refresh and load-more. Both actions
 * call the view model's getBargainGoods. Results come back through an observer on
 * bargainGoodsListData, which uses the isLoadMore flag to decide whether to append to mList or
 * replace it, and saves the next page from the result. The adapter chain (list adapter inside an
 * empty-state wrapper inside a load-more wrapper) is built on the first result and only notified
 * after that. Tapping an item opens the goods detail screen, or the login screen when the user is
 * not logged in.
 */
package com.solrarix.mall.liquor.ui.mall

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.MallUserSPUtil
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.BargainListAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.BargainGoodsEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.ui.LoginActivity
import com.solrarix.mall.liquor.ui.web.WebViewFragment
import com.solrarix.mall.liquor.widget.RecycleViewDivider
import kotlinx.android.synthetic.main.fragment_bargain_list.*

class BargainListFragment : MVVMFragment<MallViewModel>() {
    companion object {
        const val EXTRA_STORE_ID = "store_id"

        /**
         * The fragment needs non-null arguments, because viewCreate reads them with arguments!!.
         */
        fun newInstance(args: Bundle): BargainListFragment {
            with(BargainListFragment()) {
                arguments = args
                return this
            }
        }
    }

    // Backs the adapter by reference, so the observer edits this list in place and showData only
    // has to notify the wrapper.
    private val mList: ArrayList<BargainGoodsEntity> = arrayListOf()
    private var storeId = 0
    // The page that the next load-more asks for. It is set from entity.loadMorePage on each
    // non-empty result and goes back to 1 when a refresh returns nothing.
    private var pageNo = 1
    // Set just before each request, so the shared observer can tell whether its result belongs to
    // a refresh or to a load-more.
    private var isLoadMore = false
    private var mAdapter: BargainListAdapter? = null
    private var mLoadMoreWrapper: LoadMoreWrapper? = null

    override fun createViewModel(): MallViewModel {
        return MallViewModel(context)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })
        title_bar.setRightTitleClickListener(View.OnClickListener {
            val bundle = Bundle()
            bundle.putString("url", "http://203.0.113.54:8080/h5/index.html#/rule?ruleType=8")
            start(WebViewFragment.newInstance(bundle))
        })
        // A missing key gives 0 from getInt. This runs before the first request, which
        // onEnterAnimationEnd starts.
        storeId = arguments!!.getInt(EXTRA_STORE_ID)

        pr_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_layout.setOnRefreshListener {
            onPullRefresh()
        }
    }

    // The first load waits for the enter animation. The spinner is turned on by hand because no
    // pull gesture started this load.
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        pr_layout.isRefreshing = true
        onPullRefresh()
    }

    // Asks for page 1 and clears the load-more flag, so the next result replaces mList instead of
    // appending.
    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        mViewModel?.getBargainGoods(storeId, 1)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        // Example: after page 1 returns loadMorePage 2, this call asks for page 2.
        mViewModel?.getBargainGoods(storeId, pageNo)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bargain_list
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.bargainGoodsListData, object : Observer<MultiPageEntity<BargainGoodsEntity>> {
            override fun onChange(entity: MultiPageEntity<BargainGoodsEntity>) {
                // Only a non-cached result stops the spinner; a cached one leaves it running.
                if (!entity.isCache) {
                    pr_layout.isRefreshing = false
                }
                if (entity.list != null && !entity.list!!.isEmpty()) {
                    pageNo = entity.loadMorePage
                    if (isLoadMore) {
                        mList.addAll(entity.list!!)
                    } else {
                        mList.clear()
                        mList.addAll(entity.list!!)
                        // A refresh replaces the list and resets the load-more footer, so paging
                        // can start again.
                        resetListLoadMore(mLoadMoreWrapper)
                    }
                    showData(mList)
                } else {
                    // An empty load-more result keeps the current rows and shows the no-more
                    // footer.
                    if (isLoadMore) {
                        showListEmptyMore(mLoadMoreWrapper)
                    } else {
                        // An empty refresh clears the list, so the EmptyWrapper's empty view can
                        // show.
                        pageNo = 1
                        mList.clear()
                        showData(mList)
                    }
                }
            }
        })
        // Refresh and load-more share errorData. Any error stops the spinner and puts the footer
        // in its failed state, even when the refresh was the request that failed.
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(s: String) {
                pr_layout.isRefreshing = false
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, s)
            }
        })
    }

    // The first call sets up the layout manager, the divider and the adapter chain. Later calls
    // only notify, because mAdapter already holds mList.
    private fun showData(list: ArrayList<BargainGoodsEntity>) {
        if (mAdapter == null) {
            mAdapter = BargainListAdapter(context, list, R.layout.recycler_item_bargain_goods)
            initLinearLayoutManager(rv_bargain_list, RecyclerView.VERTICAL)
            rv_bargain_list.addItemDecoration(RecycleViewDivider(mActivity, 0, 1, mActivity.resources.getColor(R.color.line_color)))

            // When mList is empty, the wrapper shows view_loading_data_empty with this screen's
            // own title.
            var delegate =  mAdapter.run {
                object : EmptyWrapper(context, mAdapter) {
                    override fun convertEmptyView(emptyView: View) {
                        super.convertEmptyView(emptyView)
                        emptyView.run {
                            findViewById<TextView>(R.id.tv_empty_title).text = "暂无砍价商品"
                        }
                    }
                }.apply { setEmptyView(R.layout.view_loading_data_empty) }
            }

            // The load-more wrapper is the outermost adapter on the RecyclerView, so all change
            // notifications go through it.
            mLoadMoreWrapper = delegate.run { createLoadMoreWrapper(this, rv_bargain_list) }
            rv_bargain_list.adapter = mLoadMoreWrapper

            mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // The test is != true, so a null util also counts as logged out.
                    if (MallUserSPUtil.getUtil()?.isUserLogin() != true) {
                        startActivity(Intent(context, LoginActivity::class.java))
                        mActivity.overridePendingTransition(R.anim.activity_open_pop_enter, R.anim.activity_open_pop_exit)
                        return
                    }

                    var item = mAdapter?.getItem(position)
                    val bundle = Bundle()
                    // If the item or its ids are missing, 0 is sent for the store id and for the
                    // bargain id.
                    bundle.putInt("store_id", item?.storeId ?: 0)
                    bundle.putInt("goods_type", 4)
                    bundle.putInt("bargain_id", item?.bargainingActivityId ?: 0)
                    start(GoodsDetailFragment.newInstance(bundle))
                }
            })
        } else {
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }
}
