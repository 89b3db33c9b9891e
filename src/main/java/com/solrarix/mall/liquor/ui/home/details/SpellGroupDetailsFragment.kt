/*
 * Shows the paged list from getWineGroupList in a pull-to-refresh RecyclerView with a load-more
 * footer. The first load starts when the enter animation ends. A refresh resets pageNo to 1, while
 * a footer load-more requests the stored pageNo and sets isLoadMore so the observer knows whether
 * to append. The wineGroupListData observer merges each answer into mList, records the next page
 * and calls showData, which builds the adapter, spacing and wrapper once and later only notifies.
 * Tapping an item opens the goods detail page, and the rules button opens a web page; the
 * adapter's countDowns are cleared when the view is destroyed.
 */
package com.solrarix.mall.liquor.ui.home.details

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.utils.AutoUtils
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.more.WineSpellGroupMoreAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.model.GroupGoodsEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.ui.mall.GoodsDetailFragment
import com.solrarix.mall.liquor.ui.web.WebViewFragment
import kotlinx.android.synthetic.main.activity_spell_group_details.*

class SpellGroupDetailsFragment: MVVMFragment<HomeDetailsViewModel>(), View.OnClickListener {

    private var mWineSpellGroupAdapter: WineSpellGroupMoreAdapter? = null
    private var mLoadMoreWrapper: LoadMoreWrapper? = null
    // Next page a load-more asks for; it changes only when a non-empty answer sets it from
    // loadMorePage.
    private var pageNo = 1
    // Tells the shared observer whether the latest request came from the footer rather than a
    // refresh.
    private var isLoadMore = false
    // Passed to the adapter on the first showData call and changed in place afterwards.
    private val mList: ArrayList<GroupGoodsEntity> = ArrayList()

    override fun createViewModel(): HomeDetailsViewModel {
        return HomeDetailsViewModel(context)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_spell_group_details
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        bt_back.setOnClickListener(this)
        spellGroupRules.setOnClickListener(this)
        pr_spell_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_spell_layout.setOnRefreshListener {
            onPullRefresh()
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The refresh listener is not called when isRefreshing is set in code, so onPullRefresh is
        // called directly.
        pr_spell_layout.isRefreshing = true
        onPullRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter outlives the view in its field, so its countDowns collection is emptied
        // here.
        mWineSpellGroupAdapter?.countDowns?.clear()
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        pageNo = 1
        mViewModel?.getWineGroupList(null, pageNo)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        // pageNo is unchanged until an answer comes, so a retry after an error requests the same
        // page.
        mViewModel?.getWineGroupList(null, pageNo)
    }

    override fun dataObserver() {
        super.dataObserver()
        // One error handler serves both refresh and load-more: it stops the spinner, fails the
        // footer and shows the message.
        registerObserver(mViewModel?.errorData, object : com.solrarix.mall.liquor.base.Observer<String> {
            override fun onChange(msg: String?) {
                pr_spell_layout.isRefreshing = false
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, msg)
            }
        })
        registerObserver(mViewModel?.wineGroupListData,
                object : com.solrarix.mall.liquor.base.Observer<MultiPageEntity<GroupGoodsEntity>> {
                    override fun onChange(entity: MultiPageEntity<GroupGoodsEntity>) {
                        // Cached answers keep the spinner turning while the network answer is
                        // still pending.
                        if (!entity.isCache) {
                            pr_spell_layout.isRefreshing = false
                        }
                        // A page-1 answer is the refresh's, even when the footer has asked for
                        // more since.
                        val more = isLoadMore && entity.loadMorePage > 2

                        if (entity.list.isNullOrEmpty()) {
                            if (more) {
                                showListEmptyMore(mLoadMoreWrapper)
                            } else {
                                mList.clear()
                                showData(mList)
                            }
                            return
                        }

                        // An empty answer returns before this line, so pageNo never moves past the
                        // last page.
                        pageNo = entity.loadMorePage

                        val newDataList = entity.list
                        if (more) {
                            // newDataList is known to be non-empty here, so the !! cannot fail.
                            mList.addAll(newDataList!!)
                        } else {
                            mList.clear()
                            mList.addAll(newDataList!!)

                            //只有在刷新数据后改变FooterView的状态
                            // A cached page leaves it, so no load-more overtakes the fresh page.
                            if (!entity.isCache) resetListLoadMore(mLoadMoreWrapper)
                        }
                        // Both branches end here, so a cached first page is shown at once and is
                        // replaced when the fresh answer comes.
                        showData(mList)
                    }
                })
    }

    private fun showData(list: ArrayList<GroupGoodsEntity>) {
        // Setup runs only when the adapter is null, so the decoration is added once per adapter.
        if (null == mWineSpellGroupAdapter) {
            mWineSpellGroupAdapter = WineSpellGroupMoreAdapter(activity, list, R.layout.item_wine_spell_more_layout)
            //创建默认的线性LayoutManager,并设置为 Vertical 模式
            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            rv_spell_group.layoutManager = linearLayoutManager

            //设置Item之间间隔距离
            val screenWidth = ScreenUtils.getScreenWidth(context)
            rv_spell_group.addItemDecoration(object : RecyclerView.ItemDecoration() {

                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
                    // Uses the width from the layout params, not the measured width, so only items
                    // with a fixed width get offsets.
                    val width = view.layoutParams.width
                    //没有布局好的view不显示分割线
                    if (width <= 0) return
                    // 获取item的位置
                    val curPosition = parent.getChildLayoutPosition(view)
                    // 转换dp的单位
                    val marginLeft = AutoUtils.getDisplayWidthValue(30)
                    // 偶数位置的item使用固定左边距
                    if (curPosition % 2 == 0) {
                        outRect.left = marginLeft
                    } else {
                        // 奇数位置的item左边距取屏幕剩余宽度的一半
                        val right = (screenWidth - (width + marginLeft) * 2) / 2
                        outRect.left = right
                    }
                    outRect.bottom = AutoUtils.getDisplayHeightValue(40)
                }
            })
            // Footer states and data notifications go through this wrapper, which is what the
            // RecyclerView uses as its adapter.
            mLoadMoreWrapper = createLoadMoreWrapper(mWineSpellGroupAdapter, rv_spell_group)
            rv_spell_group.adapter = mLoadMoreWrapper
            mWineSpellGroupAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener{
                override fun onItemClick(view: View?, position: Int) {
                    val groupGoodsEntity = mWineSpellGroupAdapter?.getItem(position)
                    val bundle = Bundle()
                    // A null item or null id falls back to 0.
                    bundle.putInt("store_id", groupGoodsEntity?.storeId ?: 0)
                    bundle.putInt("group_buy_id", groupGoodsEntity?.groupActivityId?:  0)
                    bundle.putInt("goods_type", 2)
                    start(GoodsDetailFragment.newInstance(bundle))
                }
            })
        } else {
            // mList was already changed in place, so notifying the wrapper is enough.
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.bt_back -> pop()
            R.id.spellGroupRules -> {
                val bundle = Bundle()
                bundle.putString("url", "http://203.0.113.10:8080/h5/index.html#/rule?ruleType=8")
                start(WebViewFragment.newInstance(bundle))
            }
        }
    }

}
