/*
 * Builds a service-browsing screen with an auto-scrolling banner pager and dot indicator, a paged
 * grid of service menu entries, three sort tabs and a list of service users. viewCreate only wires
 * listeners and pull-to-refresh. onLazyInitView builds the data and hands it to showLoopBanner,
 * showLifeService and showData in that order. The banner loop is started and stopped as the
 * fragment becomes visible or hidden. Navigation from the list and the discover row is requested
 * by posting a StartBrotherEvent on RxBus rather than by starting fragments directly.
 */
package com.solrarix.mall.liquor.ui.friend

import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup

import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.wrapper.HeaderFooterWrapper
import com.renvafen.fragmentation.anim.DefaultNoAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.renvafen.utils.AutoUtils
import com.renvafen.utils.LogUtil
import com.renvafen.widget.DividerLine
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.FriendOrderAdapter
import com.solrarix.mall.liquor.adapter.LifeBannerAdapter
import com.solrarix.mall.liquor.adapter.LifePagerAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.model.LifeBannerEntity
import com.solrarix.mall.liquor.model.LifeServiceEntity
import com.solrarix.mall.liquor.model.ServiceUserEntity
import com.solrarix.mall.liquor.model.event.StartBrotherEvent
import com.solrarix.mall.liquor.ui.service.ServiceAroundFragment
import com.solrarix.mall.liquor.ui.service.ServiceInfoFragment
import com.solrarix.mall.liquor.widget.ViewPagerScroller
import kotlinx.android.synthetic.main.fragment_friend_order.*

class FriendOrderFragment : MVVMFragment<FriendViewModel>(), View.OnClickListener {

    // Set once by showData; while it is non-null, later showData calls skip setup and only notify
    // the existing adapter.
    private var mAdapter: FriendOrderAdapter? = null
    // Non-null means the banner pager is already configured, so showLoopBanner only replaces the
    // banner list instead of rebuilding the pager.
    private var mBannerAdapter: LifeBannerAdapter? = null

    override fun createViewModel(): FriendViewModel {
        return FriendViewModel(context)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_friend_order
    }


    override fun onCreateFragmentAnimator(): FragmentAnimator {
        // 设置无动画
        return DefaultNoAnimator()
    }

    // No data is touched here; content is filled later in onLazyInitView, so this only needs the
    // views to exist.
    override fun viewCreate(savedInstanceState: Bundle?) {
        // Do some initialization behavior
        tv_sort_comment.setOnClickListener(this)
        tv_sort_distance.setOnClickListener(this)
        tv_sort_sales.setOnClickListener(this)
        ll_discover_user.setOnClickListener(this)
        pr_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_layout.setOnRefreshListener { onPullRefresh() }
        // verticalOffset is 0 when the app bar is fully expanded and negative once it collapses,
        // so the refresh gesture works only at the top; without this, swiping down while collapsed
        // would start a refresh instead of expanding the bar.
        appbar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            pr_layout.isEnabled = verticalOffset >= 0
        })
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // TODO Test
        val list = ArrayList<LifeBannerEntity>()
        // 0..4 is inclusive, giving five banner entries.
        for (i in 0..4) {
            val entity = LifeBannerEntity("http://5b0988e595225.cdn.sohucs.com/images/20180104/ed6e961962634fd9b96d8fc6b0a5b0c9.jpeg",
                    "http://image.baidu.com")
            list.add(entity)
        }
        showLoopBanner(list)

        val menuList = ArrayList<LifeServiceEntity>()
        menuList.add(LifeServiceEntity(R.drawable.list_item_place_photo, "SPA按摩"))
        menuList.add(LifeServiceEntity(R.drawable.list_item_place_photo, "足浴理疗"))
        menuList.add(LifeServiceEntity(R.drawable.list_item_place_photo, "美容美甲"))
        menuList.add(LifeServiceEntity(R.drawable.list_item_place_photo, "医疗陪护"))
        menuList.add(LifeServiceEntity(R.drawable.list_item_place_photo, "休闲娱乐"))
        menuList.add(LifeServiceEntity(R.drawable.list_item_place_photo, "保洁月嫂"))
        menuList.add(LifeServiceEntity(R.drawable.list_item_place_photo, "鲜花水果"))
        menuList.add(LifeServiceEntity(R.drawable.list_item_place_photo, "洗衣洗护"))
        menuList.add(LifeServiceEntity(R.drawable.list_item_place_photo, "安装维修"))
        menuList.add(LifeServiceEntity(R.drawable.list_item_place_photo, "水电技工"))

        menuList.add(LifeServiceEntity(R.drawable.list_item_place_photo, "SPA按摩"))
        menuList.add(LifeServiceEntity(R.drawable.list_item_place_photo, "足浴理疗"))
        menuList.add(LifeServiceEntity(R.drawable.list_item_place_photo, "美容美甲"))
        menuList.add(LifeServiceEntity(R.drawable.list_item_place_photo, "医疗陪护"))
        menuList.add(LifeServiceEntity(R.drawable.list_item_place_photo, "休闲娱乐"))
        menuList.add(LifeServiceEntity(R.drawable.list_item_place_photo, "保洁月嫂"))
        menuList.add(LifeServiceEntity(R.drawable.list_item_place_photo, "鲜花水果"))
        menuList.add(LifeServiceEntity(R.drawable.list_item_place_photo, "洗衣洗护"))
        menuList.add(LifeServiceEntity(R.drawable.list_item_place_photo, "安装维修"))
        menuList.add(LifeServiceEntity(R.drawable.list_item_place_photo, "水电技工"))
        // Splits the flat menu into pages of ten, starting a new page at every index that is a
        // multiple of ten; with 20 entries, index 0 starts page one, index 10 stores page one and
        // starts page two, and the add after the loop stores page two.
        val menuLists = ArrayList<ArrayList<LifeServiceEntity>>()
        var tempList: ArrayList<LifeServiceEntity> = ArrayList()
        val size = menuList.size
        for (i in 0 until size) {
            if (i % 10 == 0) {
                // Skips storing the still-empty initial list when i is 0.
                if (!tempList.isEmpty()) {
                    menuLists.add(tempList)
                }
                tempList = ArrayList<LifeServiceEntity>()
                tempList.add(menuList[i])
            } else {
                tempList.add(menuList[i])
            }
        }
        // The last page is never stored inside the loop, so it is added here; an empty menuList
        // would still produce one empty page.
        menuLists.add(tempList)
        showLifeService(menuLists)

        // Starts with the comment tab selected, which makes onClick ignore taps on it until
        // another tab is chosen.
        tv_sort_comment.isSelected = true
        val userList = ArrayList<ServiceUserEntity>()
        // Ten users; even i gets a 4.5 rating and odd i gets 5.0.
        for (i in 1..10) {
            val serviceUser = ServiceUserEntity("http://imgmini.dfshurufa.com/mobile/20160311073103_f3f910bea67bbc5b203e498db49e26f3_14.jpeg", "名称名称名称名称", if (i % 2 == 0) 4.5 else 5.0)
            userList.add(serviceUser)
        }
        showData(userList)
    }

    // Only hides the spinner after 3000 ms; the safe call covers the synthetic view lookup
    // returning null if the view is gone before the delay ends.
    override fun onPullRefresh() {
        super.onPullRefresh()
        pr_layout.postDelayed({
            pr_layout?.isRefreshing = false
        }, 3000)
    }

    // Paired with onSupportInvisible, so the banner runs only while the fragment is shown: 0 is
    // passed on show, 1 on hide.
    override fun onSupportVisible() {
        super.onSupportVisible()
        startAdvertiseLoop()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        stopAdvertiseLoop()
    }

    // A tab that is already selected returns early; otherwise it selects itself and clears the
    // other two, so exactly one tab stays selected. Only the selection state changes here.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_sort_comment -> { // 综合
                if (tv_sort_comment.isSelected) {
                    return
                }
                tv_sort_comment.isSelected = true
                tv_sort_distance.isSelected = false
                tv_sort_sales.isSelected = false
            }
            R.id.tv_sort_sales -> { // 销量
                if (tv_sort_sales.isSelected) {
                    return
                }
                tv_sort_comment.isSelected = false
                tv_sort_distance.isSelected = false
                tv_sort_sales.isSelected = true
            }
            R.id.tv_sort_distance -> { // 距离
                if (tv_sort_distance.isSelected) {
                    return
                }
                tv_sort_comment.isSelected = false
                tv_sort_distance.isSelected = true
                tv_sort_sales.isSelected = false
            }
            // Requests navigation through RxBus with a fresh ServiceAroundFragment instance.
            R.id.ll_discover_user -> {
                // TODO 测试代码
                RxBus.getDefault().post(StartBrotherEvent(ServiceAroundFragment()))
            }
        }

    }

    /**
     * 设置广告循环滚动的时间
     */
    private fun initViewPagerScroll() {
        // Swaps ViewPager's private mScroller field for a ViewPagerScroller through reflection,
        // which changes how page transitions scroll; on any exception the trace is printed and the
        // default scroller stays.
        try {
            val mScroller = ViewPager::class.java!!.getDeclaredField("mScroller")
            mScroller.isAccessible = true
            val scroller = ViewPagerScroller(context)
            mScroller.set(vp_order_loop, scroller)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // The null check covers calls made before the view exists or after it is destroyed.
    private fun startAdvertiseLoop() {
        if (vp_order_loop != null) {
            vp_order_loop!!.setLifeCycle(0)
            LogUtil.i("开启广告轮播.................")
        }
    }

    private fun stopAdvertiseLoop() {
        if (vp_order_loop != null) {
            vp_order_loop!!.setLifeCycle(1)
            LogUtil.i("停止广告轮播.................")
        }
    }


    companion object {
        /**
         * Attaches the given bundle as arguments before the fragment is used.
         */
        fun newInstance(args: Bundle): FriendOrderFragment {
            val fragment = FriendOrderFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // On the first call the custom scroller is installed before the adapter is attached, then the
    // adapter and page listener are set up; later calls only replace the banner list.
    private fun showLoopBanner(data: ArrayList<LifeBannerEntity>) {
        if (mBannerAdapter == null) {
            initViewPagerScroll()
            mBannerAdapter = LifeBannerAdapter(context, vp_order_loop as ViewPager)
            mBannerAdapter?.setBannerList(data)
            vp_order_loop.adapter = mBannerAdapter
            vp_order_loop.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Maps the raw pager position onto the real banner count, so with 5 banners
                    // position 12 lights dot 2; the fallback of 1 avoids a modulo by zero when the
                    // adapter is null.
                    val selectPos = position % (mBannerAdapter?.getCountOfVisual() ?: 1)
                    ll_dot_group.setSelectPosition(selectPos)
                }
            })
        } else if (mBannerAdapter != null) {
            mBannerAdapter!!.setBannerList(data)
        }
        // Resets the dot count on every call so the indicator matches the current list, with dot 0
        // selected.
        ll_dot_group.setCount(mBannerAdapter?.getCountOfVisual() ?: 1, 0)
    }

    /**
     * 显示生活服务栏目
     */
    private fun showLifeService(menuList: ArrayList<ArrayList<LifeServiceEntity>>) {
        // Unlike the banner and the user list, a new adapter and listener are created on every
        // call.
        val adapter = LifePagerAdapter(context)
        adapter.menuList = menuList
        vp_life_service.adapter = adapter
        vp_life_service.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The page index is used directly as the dot index because this pager does not
                // loop.
                ll_dot_life.setSelectPosition(position)
            }
        })
        // count is the number of pages, so 20 menu entries give 2 dots.
        ll_dot_life.setCount(adapter.count, 0)
    }

    // The first call builds the adapter from userList; later calls only call notifyDataSetChanged
    // on the existing adapter.
    private fun showData(userList: ArrayList<ServiceUserEntity>) {
        if (mAdapter == null) {
            mAdapter = FriendOrderAdapter(context, userList, R.layout.recycler_item_friend_order)
            rv_friend_order.layoutManager = LinearLayoutManager(context)
            // The wrapper puts a divider header above the items, so it occupies position 0 of the
            // RecyclerView ahead of the first user.
            val wrapAdapter = HeaderFooterWrapper(context, mAdapter!!)
            val line = DividerLine(context)
            // The 36 is passed through AutoUtils.getDisplayHeightValue to scale the divider height
            // to the screen.
            line.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AutoUtils.getDisplayHeightValue(36))
            wrapAdapter.addHeaderView(line)
            rv_friend_order.adapter = wrapAdapter
            // The listener sits on the inner adapter; every item opens ServiceInfoFragment with an
            // empty bundle, and position is not used.
            mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val bundle = Bundle()
                    RxBus.getDefault().post(StartBrotherEvent(ServiceInfoFragment.newInstance(bundle)))
                }

            })
        } else if (mAdapter != null) {
            mAdapter!!.notifyDataSetChanged()
        }
    }
}
