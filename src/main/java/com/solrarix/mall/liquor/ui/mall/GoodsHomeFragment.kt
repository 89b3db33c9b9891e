/*
 * Shows one store category's goods as two linked lists: a column of sub-categories and one flat
 * list of all their goods. onLazyInitView sets the default sort and calls onPullRefresh, which
 * asks the view model for the sub-categories with their goods. The observer flattens them into
 * mGoodsList and records in mPositionList where each category's goods begin. Tapping a category
 * scrolls the goods list to that start, and scrolling the goods list moves the category highlight
 * back. Sort buttons change the sort code and reload; goods taps and cart buttons are handed to
 * the parent fragment.
 */
package com.solrarix.mall.liquor.ui.mall

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.fragmentation.anim.DefaultNoAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.GoodsClassifyAdapter
import com.solrarix.mall.liquor.adapter.GoodsListAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.GoodsClassifyEntity
import com.solrarix.mall.liquor.model.GoodsListEntity
import kotlinx.android.synthetic.main.fragment_goods_home.*

class GoodsHomeFragment:MVVMFragment<MallViewModel>(),View.OnClickListener{

    // Category passed in the arguments; its storeId and categoryId go with each request, and both
    // go as null when it is absent.
    private var classify:GoodsClassifyEntity? = null
    // Sort code sent with each request: "1" for sales, "3" or "4" for price with the up or down
    // arrow lit, and "5" for comments.
    private var sort:String? = null
    // Index of the highlighted category row, shared by the category tap handler and the scroll
    // listener so that each can clear the previous highlight.
    private var mCurrentPosition = 0
    private val mClassifyList = ArrayList<GoodsClassifyEntity>()
    private var mGoodsList = ArrayList<GoodsListEntity>()
    // For each category, the index in mGoodsList where its goods begin; e.g. categories holding 3,
    // 0 and 2 goods give [0, 3, 3] over a 5-item list, so an empty category shares its start with
    // the next one.
    private var mPositionList = ArrayList<Int>()
    private var mClassifyAdapter:GoodsClassifyAdapter? = null
    private var mGoodsAdapter:GoodsListAdapter? = null
    private var mGoodsScrollListener:GoodsScrollListener? = null
    companion object {

        const val EXTRA_GOODS_CLASSIFY = "goods_classify"

        /**
         * Callers should put the category under EXTRA_GOODS_CLASSIFY, since viewCreate reads
         * arguments with a non-null assertion and throws if none were set.
         */
        fun newInstance(args:Bundle):GoodsHomeFragment{
            val fragment = GoodsHomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun createViewModel(): MallViewModel {
        return MallViewModel(context)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        // A Bundle without this key leaves classify null, and the requests then go out with null
        // store and category ids.
        classify = arguments!!.getParcelable(EXTRA_GOODS_CLASSIFY)
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultNoAnimator()
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_goods_home
    }

    // The first load runs from this lazy-init callback rather than viewCreate, with sales
    // preselected to match the initial sort code.
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        tv_sort_sales.setOnClickListener(this)
        ll_sort_price.setOnClickListener(this)
        tv_sort_comment.setOnClickListener(this)

        tv_sort_sales.isSelected = true
        sort = "1"

        onPullRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mGoodsScrollListener?.let { rv_goods_list.removeOnScrollListener(it) }
        // Drop the adapters so the next view gets its own adapters and listener.
        mGoodsScrollListener = null
        mClassifyAdapter = null
        mGoodsAdapter = null
    }

    // Sales and comments ignore a tap on the option already selected, but price never does: each
    // tap flips its arrows and reloads. Coming from another option the up arrow is off, so the
    // first price tap lights up with code "3" and the next lights down with "4".
    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_sort_sales -> {
                if (tv_sort_sales.isSelected)
                    return
                tv_sort_sales.isSelected = true
                tv_sort_price.isSelected = false
                tv_sort_comment.isSelected = false
                iv_sort_price_up.isSelected = false
                iv_sort_price_down.isSelected = false
                sort = "1"
                onPullRefresh()
            }
            R.id.ll_sort_price ->{
                if (iv_sort_price_up.isSelected) {
                    iv_sort_price_up.isSelected = false
                    iv_sort_price_down.isSelected = true
                    sort = "4"
                }else {
                    iv_sort_price_up.isSelected = true
                    iv_sort_price_down.isSelected = false
                    sort = "3"
                }
                tv_sort_sales.isSelected = false
                tv_sort_price.isSelected = true
                tv_sort_comment.isSelected = false
                onPullRefresh()
            }
            R.id.tv_sort_comment -> {
                if (tv_sort_comment.isSelected)
                    return
                tv_sort_sales.isSelected = false
                tv_sort_price.isSelected = false
                tv_sort_comment.isSelected = true
                iv_sort_price_up.isSelected = false
                iv_sort_price_down.isSelected = false
                sort = "5"
                onPullRefresh()
            }
        }
    }

    // The loading indicator shown here is dismissed by whichever observer answers, the category
    // data or the error message.
    override fun onPullRefresh() {
        super.onPullRefresh()
        mActivity.showLoading()
        if (mViewModel != null) {
            mViewModel!!.getGoodsSmallClassify(classify?.storeId,classify?.categoryId,sort)
        }
    }

    override fun dataObserver() {
        super.dataObserver()
        // Each result replaces the categories, highlights the first one and rebuilds the flat
        // goods list and its start offsets in one pass before both lists redraw.
        registerObserver(mViewModel?.goodsSmallClassifyData,object :Observer<List<GoodsClassifyEntity>>{
            override fun onChange(list: List<GoodsClassifyEntity>?) {
                mClassifyList.clear()
                if (list != null && !list.isEmpty()) {
                    list[0].isSelected = true
                    mCurrentPosition = 0
                    mClassifyList.addAll(list)

                }
                showGoodsClassify(mClassifyList)
                mPositionList.clear()
                mGoodsList.clear()
                for (entity in mClassifyList) {
                    val goodsList = entity.goodsList
                    // The offset is recorded before adding, so it is this category's first index
                    // even when it has no goods.
                    mPositionList.add(mGoodsList.size)
                    if (goodsList != null && !goodsList.isEmpty()) {
                        mGoodsList.addAll(goodsList)
                    }
                }
                mActivity.dismissLoading()
                showGoodsList(mGoodsList)
            }
        })

        registerObserver(mViewModel?.errorData,object :Observer<String>{
            override fun onChange(message: String?) {
                mActivity.dismissLoading()
                UIUtils.showToast(context,message)
            }
        })

    }

    // Keeps the highlighted category in step with the goods list as it scrolls.
    inner class GoodsScrollListener :RecyclerView.OnScrollListener(){
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val manager = recyclerView.layoutManager as LinearLayoutManager
            val findFirstVisibleItemPosition = manager.findFirstVisibleItemPosition()
            val findLastVisibleItemPosition = manager.findLastVisibleItemPosition()
            // Every category whose start is at or before the first visible item passes, and each
            // pass moves the highlight, so the last passing index wins: with [0, 3, 3] and first
            // visible item 4, rows 0, 1 and 2 all pass and row 2 stays lit. When more than 4 goods
            // exist and the last one is visible, every row passes, lighting the final category.
            for (i in mPositionList.indices) {
                if (findFirstVisibleItemPosition >= mPositionList[i] || (mGoodsList.size > 4 && findLastVisibleItemPosition == mGoodsList.size - 1)) {
                    mClassifyAdapter?.getItem(mCurrentPosition)?.isSelected = false
                    mClassifyAdapter?.getItem(i)?.isSelected = true
                    mClassifyAdapter?.notifyDataSetChanged()
                    mCurrentPosition = i
                }
            }
        }
    }


    // Builds the adapter, layout manager and tap handler only on the first call after the view is
    // created; later calls just redraw, and the list argument is used only for that first build.
    private fun showGoodsClassify(list:ArrayList<GoodsClassifyEntity>){
        if (mClassifyAdapter == null) {
            mClassifyAdapter = GoodsClassifyAdapter(context, list, R.layout.recycler_item_goods_classify)
            rv_goods_classify.layoutManager = LinearLayoutManager(context)
            rv_goods_classify.adapter = mClassifyAdapter

            // 商品分类点击事件
            mClassifyAdapter?.setOnItemClickListener(object :MultiItemTypeAdapter.OnItemClickListener{
                override fun onItemClick(view: View, position: Int) {
                    // Tapping a category moves the highlight and scrolls the goods list so the
                    // category's first goods sit at the top; with [0, 3, 3], tapping row 1 jumps
                    // to item 3, which is also where row 2 starts.
                    if (mCurrentPosition == position)
                        return
                    mClassifyAdapter?.getItem(mCurrentPosition)?.isSelected = false
                    mClassifyAdapter?.getItem(position)?.isSelected = true
                    mClassifyAdapter?.notifyDataSetChanged()
                    mCurrentPosition = position
                    val scrollTop = mPositionList[position]
                    val manager = rv_goods_list.layoutManager as LinearLayoutManager
                    manager.scrollToPositionWithOffset(scrollTop, 0)
                }
            })
        }else {
            mClassifyAdapter?.notifyDataSetChanged()
        }
    }

    // Same first-call setup as showGoodsClassify, plus the scroll listener, which is kept in a
    // field so onDestroyView can remove it.
    private fun showGoodsList(list:ArrayList<GoodsListEntity>){
        if (mGoodsAdapter == null) {
            mGoodsAdapter = GoodsListAdapter(context, list, R.layout.recycler_item_goods_content)
            rv_goods_list.layoutManager = LinearLayoutManager(context)
            rv_goods_list.adapter = mGoodsAdapter

            mGoodsScrollListener = GoodsScrollListener()
            rv_goods_list.addOnScrollListener(mGoodsScrollListener!!)

            // Details are opened through parentFragment cast to BaseFragment, so this fragment
            // must be hosted in such a parent.
            mGoodsAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val goods = mGoodsAdapter?.getItem(position)
                    val args = Bundle()
                    // 商品类型(0普通, 1预售商品)
                    args.putInt("goods_type", if (goods?.presellTime == null) 0 else 1)
                    // Missing store or goods ids are sent as 0.
                    args.putInt("store_id", goods?.storeId ?: 0)
                    args.putInt("goods_id", goods?.goodsId ?: 0)
                    (parentFragment as BaseFragment).start(GoodsDetailFragment.newInstance(args) as BaseFragment)
                }
            })

            // Cart changes go to the parent only when it is a StoreHomeFragment, with true for add
            // and false for minus; with any other parent these taps do nothing.
            mGoodsAdapter?.setOnViewClickListener(object :GoodsListAdapter.ViewClickListener{
                override fun onGoodsMinus(goods: GoodsListEntity) {
                    if (parentFragment is StoreHomeFragment) {
                        (parentFragment as StoreHomeFragment).refreshShoppingCar(goods, false)
                    }
                }

                override fun onGoodsAdd(goods: GoodsListEntity) {
                    if (parentFragment is StoreHomeFragment) {
                        (parentFragment as StoreHomeFragment).refreshShoppingCar(goods, true)
                    }
                }

            })

        } else {
            mGoodsAdapter?.notifyDataSetChanged()
        }
    }

}
