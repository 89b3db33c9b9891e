/*
 * Lists service offerings as one page of the service pager and opens a detail page when a row is
 * tapped. onLazyInitView builds ten fixed entries that share one image and title, with the rating
 * alternating by index, and hands them to showData. showData sets up the RecyclerView and the
 * click listener once. Navigation starts through the parent fragment, so the detail page is pushed
 * on the parent's stack rather than inside the pager.
 */
package com.solrarix.mall.liquor.ui.service

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.fragmentation.anim.DefaultNoAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.ServiceContentAdapter
import com.solrarix.mall.liquor.model.ServiceUserEntity

class ServiceContentFragment : BaseFragment() {
    /**
     * Null until showData first runs; after that it marks the list as set up.
     */
    private var mAdapter: ServiceContentAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_service_content
    }

    companion object {
        fun newInstance(args: Bundle): ServiceContentFragment {
            val fragment = ServiceContentFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultNoAnimator()
    }

    override fun viewCreate(savedInstanceState: Bundle?) {

    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        val mData = ArrayList<ServiceUserEntity>()
        var avg: Double

        // i runs from 1 to 10 inclusive, so odd i (1, 3, ... 9) gets 5.0 and even i gets 4.5; the
        // first row shows 5.0.
        for (i in 1..10) {
            if (i % 2 == 0) {
                avg = 4.5
            } else {
                avg = 5.0
            }
            mData.add(ServiceUserEntity("http://imgmini.dfshurufa.com/mobile/20160311073103_f3f910bea67bbc5b203e498db49e26f3_14.jpeg",
                    "传统中式SPA传统中式SPA", avg))
        }

        showData(mData)
    }

    private fun showData(data: ArrayList<ServiceUserEntity>?) {
        if (mAdapter == null) {
            mAdapter = ServiceContentAdapter(context, data,
                    R.layout.recycler_item_service_content)
            view!!.findViewById<RecyclerView>(R.id.rv_service_content)
                    .layoutManager = LinearLayoutManager(context)
            view!!.findViewById<RecyclerView>(R.id.rv_service_content)
                    .adapter = mAdapter
            // The listener is attached only when the adapter is created, so each fragment instance
            // registers it once.
            mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // Every row sends the same address under the key url, whatever its position;
                    // parentFragment must be a BaseFragment or the cast throws.
                    val mBundle = Bundle()
                    mBundle.putString("url", "https://www.baidu.com/")
                    (parentFragment as BaseFragment).start(ServiceDetailFragment.newInstance(mBundle))
                }
            })
        } else if (mAdapter != null) {
            // Repeat calls refresh the existing adapter without giving it the new data.
            mAdapter!!.notifyDataSetChanged()
        }
    }
}
