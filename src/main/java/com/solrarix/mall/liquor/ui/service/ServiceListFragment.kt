/*
 * Shows a vertical list of service users inside a pull-to-refresh layout, used as a child page of
 * a parent BaseFragment. The "type" argument read in viewCreate is handed to the adapter and
 * decides whether dividers are drawn. The list is built in onLazyInitView and passed to showData,
 * which creates the adapter only on its first call. Tapping any row asks the parent fragment to
 * open ServiceInfoFragment.
 */
package com.solrarix.mall.liquor.ui.service

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.fragmentation.anim.DefaultNoAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.ServiceListAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.model.ServiceUserEntity
import com.solrarix.mall.liquor.widget.RecycleViewDivider

class ServiceListFragment: MVVMFragment<ServiceViewModel>(){
    override fun createViewModel(): ServiceViewModel {
        return ServiceViewModel(context!!)
    }
    companion object{
        fun newInstance(args: Bundle): ServiceListFragment {
            val fragment = ServiceListFragment()
            fragment.arguments = args
            return fragment
        }

    }
    /**
     * Stays 1 until viewCreate reads the argument. getInt returns 0 if the "type" key is absent,
     * and arguments!! throws if no bundle was set.
     */
    private var type = 1
    override fun getLayoutId(): Int {
        return R.layout.fragment_service_list
    }
    override fun viewCreate(savedInstanceState: Bundle?) {
        type = arguments!!.getInt("type")
        requireView().findViewById<SwipeRefreshLayout>(R.id.pr_layout).run {
            setColorSchemeResources(R.color.colorPrimary)
            setOnRefreshListener {onPullRefresh() }
        }

    }

    /**
     * Pages switch with no transition animation.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultNoAnimator()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        val list = ArrayList<ServiceUserEntity>().apply {
            repeat(10) {
                // Ten identical users whose ratings alternate: index 0 gives (0+1)%2 = 1, so 5.0;
                // index 1 gives 2%2 = 0, so 4.5.
                add(ServiceUserEntity("http://imgmini.dfshurufa.com/mobile/20160311073103_f3f910bea67bbc5b203e498db49e26f3_14.jpeg",
                        "传统中式SPA传统中式SPA", if ((it + 1) % 2 == 0) 4.5 else 5.0))
            }
        }
        showData(list)
    }

    private var mAdapter: ServiceListAdapter? = null
    override fun onPullRefresh() {
        super.onPullRefresh()
        requireView().findViewById<SwipeRefreshLayout>(R.id.pr_layout).run {
            postDelayed({
                isRefreshing = false
            },3000)
        }
    }
    private fun showData(list: ArrayList<ServiceUserEntity>) {
        // The first call builds the adapter around the given list. Later calls only notify it, so
        // their list argument is not used and changes must be made to the original list.
        if(mAdapter ==null){
            mAdapter = ServiceListAdapter(context!!,list,R.layout.recycler_item_service_user)
            requireView().findViewById<RecyclerView>(R.id.rv_service_user).run {
                initLinearLayoutManager(this,RecyclerView.VERTICAL)
                // Only type 2 gets a 1-pixel divider in line_color between rows.
                if(type==2){
                    addItemDecoration(RecycleViewDivider(mActivity, LinearLayoutManager.HORIZONTAL, 1, mActivity.resources.getColor(R.color.line_color)))
                }
            }
            mAdapter?.type = type
            requireView().findViewById<RecyclerView>(R.id.rv_service_user).adapter = mAdapter
            mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener{
                // The clicked position is not used, and every row opens ServiceInfoFragment with
                // an empty Bundle. The cast throws if the parent is not a BaseFragment.
                override fun onItemClick(view: View, position: Int) {
                    (parentFragment as BaseFragment).start(ServiceInfoFragment.newInstance(Bundle()))
                }

            })
        }else{
            mAdapter!!.notifyDataSetChanged()
        }
    }
}
