/*
 * Builds one flow-layout tag view per history string. It inflates the item layout with no parent,
 * scales it with AutoUtils and sets the string as the title. A new view is inflated on every
 * getView call.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.renvafen.utils.AutoUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.widget.FlowAdapter

class SearchHistoryAdapter(
        context: Context, data: ArrayList<String>, layoutId: Int
) : FlowAdapter<String>(context, data, layoutId) {

    override fun getView(position: Int): View {
        val mView = mInflater.inflate(mLayoutId, null)
        AutoUtils.auto(mView)
        val tvSearchTitle = mView.findViewById<TextView>(R.id.tv_search_title)
        tvSearchTitle.text = getItem(position)
        return mView
    }
}
