/*
 * Shows chosen photos as rows, with the last data entry drawn as an add-photo button instead of a
 * picture. Each photo row's delete button removes the entry from the adapter data and the same
 * index from mUpList, which keeps the two lists in step by position. Taps on the add button go to
 * the listener the host registers with setOnClickAddPhotoListener.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.view.View

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewDelegate
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.renvafen.utils.ValidateUtil
import com.solrarix.mall.liquor.R

import java.util.ArrayList

/**
 * mUpList is trimmed alongside the shown photos on delete, using the row position as its index.
 */
class SelectPhotoAdapter(context: Context, data: ArrayList<String>, private var mUpList: ArrayList<String>,
                         layoutId: Int) : CommonAdapter<String>(context, data, layoutId) {

    /**
     * Null until set, and footer taps do nothing before then. It is read at tap time, so it may be
     * set after rows are bound.
     */
    private var onClickAddPhotoListener: OnClickAddPhotoListener? = null

    init {
        // 最后一项显示添加图片的按钮
        val selectPhotoFooterView = object : ItemViewDelegate<String> {

            override fun isForViewType(item: String?, position: Int): Boolean {
                // Matches by position alone, so the last entry in mData gets the footer layout
                // whatever its string is. With one entry only the add button shows.
                return position == mData.size - 1
            }

            override fun convert(holder: ViewHolder, t: String, position: Int) {
                this@SelectPhotoAdapter.convertFooterView(holder)
            }

            override fun getItemViewLayoutId(): Int {
                return R.layout.recycler_item_upload_photo_footer
            }

        }
        addItemViewDelegate(selectPhotoFooterView)
    }

    override fun convertView(viewHolder: ViewHolder, item: String, position: Int) {
        viewHolder.setImageResourcesUrl(R.id.iv_upload_photo, item, -1)
        viewHolder.setOnClickListener(R.id.iv_delete_photo, object : View.OnClickListener {
            override fun onClick(v: View?) {
                remove(item)
                // An empty mUpList or a position past its end leaves it untouched, which keeps
                // removeAt within range.
                if (ValidateUtil.isListEmpty(mUpList)) return
                if (position >= mUpList.size) return
                mUpList.removeAt(position)
            }

        })
    }

    fun setOnClickAddPhotoListener(listener: SelectPhotoAdapter.OnClickAddPhotoListener) {
        this.onClickAddPhotoListener = listener
    }

    private fun convertFooterView(viewHolder: ViewHolder) {
        viewHolder.setOnClickListener(R.id.iv_add_photo, object : View.OnClickListener {
            override fun onClick(v: View?) {
                onClickAddPhotoListener?.let {
                    it.onClickAddPhoto()
                }
            }
        })
    }

    interface OnClickAddPhotoListener {
        fun onClickAddPhoto()
    }

}
