/*
 * Shows a list of service reviews as one page of a pager. viewCreate is empty, so the list is
 * built in onLazyInitView. That method creates ten fixed entries that alternate between two sets
 * of avatar, name, rating, text and time values, then passes them to showData. showData sets up
 * the RecyclerView the first time it runs and only asks for a refresh after that.
 */
package com.solrarix.mall.liquor.ui.service

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.fragmentation.anim.DefaultNoAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.ServiceCommentAdapter
import com.solrarix.mall.liquor.model.ServiceCommentEntity
import com.solrarix.mall.liquor.widget.RecycleViewDivider

class ServiceCommentFragment : BaseFragment() {
    /**
     * Null until the first showData call; a non-null value means the RecyclerView is already set
     * up.
     */
    private var mAdapter: ServiceCommentAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_service_comment
    }

    companion object {
        /**
         * Stores args as the fragment arguments; nothing in this class reads them.
         */
        fun newInstance(args: Bundle): ServiceCommentFragment {
            val fragment = ServiceCommentFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Supplies DefaultNoAnimator as this fragment's animator.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultNoAnimator()
    }

    override fun viewCreate(savedInstanceState: Bundle?) {

    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        val mData = ArrayList<ServiceCommentEntity>()

        // Index parity picks the values: even i (0, 2, ... 8) gets the 5.0 rating and the longer
        // text, odd i gets 4.5, so there are five of each.
        for (i in 0 until 10) {
            mData.add(ServiceCommentEntity(if (i % 2 == 0) "http://gss0.baidu.com/-4o3dSag_xI4khGko9WTAnF6hhy/lvpics/w=1000/sign=605fb83f95dda144da0968b28287d1a2/95eef01f3a292df58c76b039be315c6034a87360.jpg"
            else "http://pic17.nipic.com/20111104/5489862_113657786000_2.jpg",
                    if (i % 2 == 0) "王小明" else "山沟", if (i % 2 == 0) 5.0 else 4.5,
                    if (i % 2 == 0) "服务的很到位，也很会聊天，赞一个！服务的很到位，也很会聊天，赞一个！" else "服务的很到位，也很会聊天，赞一个！",
                    if (i % 2 == 0) "20分钟之前" else "35分钟之前"))
        }

        showData(mData)
    }


    private fun showData(data: ArrayList<ServiceCommentEntity>?) {
        if (mAdapter == null) {
            // The adapter, layout manager, divider and adapter binding are set together, only on
            // the first call.
            mAdapter = ServiceCommentAdapter(context, data,
                    R.layout.recycler_item_service_comment)
            view!!.findViewById<RecyclerView>(R.id.rv_service_comment).layoutManager = LinearLayoutManager(context)
            // Adds a RecycleViewDivider coloured with line_color between rows, built from the
            // hosting mActivity.
            view!!.findViewById<RecyclerView>(R.id.rv_service_comment).addItemDecoration(RecycleViewDivider(mActivity,
                    LinearLayoutManager.HORIZONTAL, 1, mActivity.resources.getColor(R.color.line_color)))
            view!!.findViewById<RecyclerView>(R.id.rv_service_comment).adapter = mAdapter
        } else if (mAdapter != null) {
            mAdapter!!.notifyDataSetChanged()
        }
    }
}
