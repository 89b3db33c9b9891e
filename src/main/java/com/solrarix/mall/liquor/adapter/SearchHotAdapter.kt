/*
 * Builds flow-layout tags the same way as the history adapter, but each item is a HotSearchEntity
 * and its searchKeywords becomes the title. Inflating with a null parent means the root layout
 * parameters in the item XML are not applied.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.renvafen.utils.AutoUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.HotSearchEntity
import com.solrarix.mall.liquor.widget.FlowAdapter

class SearchHotAdapter(
        context: Context, data: ArrayList<HotSearchEntity>, layoutId: Int
) : FlowAdapter<HotSearchEntity>(context, data, layoutId) {

    override fun getView(position: Int): View {
        val mView = mInflater.inflate(mLayoutId, null)
        AutoUtils.auto(mView)
        val tvSearchTitle = mView.findViewById(R.id.tv_search_title) as TextView
        tvSearchTitle.text = getItem(position).searchKeywords
        return mView
    }
}
