/*
 * Builds one comment form per ordered goods item, with a five-star rating row, a text box and a
 * photo grid. Each writes its input straight back into the OrderCommentEntity, so the caller reads
 * every form from the data list. Star taps set the item's mark and typing sets its content. The
 * add-photo cell either shows a limit toast or hands the item to the listener registered with
 * setOnViewClickListener. Every bind creates new adapters for both nested lists.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.CommonMarkEntity
import com.solrarix.mall.liquor.model.OrderCommentEntity

class OrderCommentAdapter(context: Context,
                          data: ArrayList<OrderCommentEntity>,
                          layoutId: Int
) : CommonAdapter<OrderCommentEntity>(context, data, layoutId) {

    interface ViewClickListener {
        fun addCommentPhoto(item: OrderCommentEntity)
    }

    /**
     * Optional; while unset, the add-photo tap below does nothing.
     */
    private var listener: ViewClickListener? = null

    override fun convertView(viewHolder: ViewHolder, item: OrderCommentEntity, position: Int) {

        val goods = item.goods
        viewHolder.setImageResourcesUrl(R.id.iv_goods_pic, goods?.picture, R.drawable.list_item_place_photo)

        val rvGoodsMark = viewHolder.getView<RecyclerView>(R.id.rv_goods_mark)
        // item.mark is 1-based and the star index 0-based, e.g. mark 3 becomes index 2 and fills
        // three stars. A mark of 0 or above 5 leaves all stars empty. Each row has its own five
        // star entries.
        val markList = ArrayList<CommonMarkEntity>(List(5) { CommonMarkEntity(false) })
        handleSelectedMark(markList, item.mark - 1)
        // The star list belongs to this bind only; the entity keeps just the numeric mark.
        val markAdapter = GoodsCommentMarkAdapter(mContext, markList, R.layout.recycler_item_order_comment_mark)
        val manager = LinearLayoutManager(mContext)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        rvGoodsMark.layoutManager = manager
        rvGoodsMark.adapter = markAdapter
        markAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            // position is the tapped star from 0 to 4, e.g. tapping the third star (position 2)
            // fills stars 0 to 2 and stores mark 3.
            override fun onItemClick(view: View, position: Int) {
                handleSelectedMark(markList, position)
                markAdapter.notifyDataSetChanged()
                item.mark = position + 1
            }
        })

        val etCommentContent = viewHolder.getView<EditText>(R.id.et_comment_content)
        // 复用的输入框先移除之前绑定的监听
        val tag = etCommentContent.tag
        if (tag is TextWatcher) {
            etCommentContent.removeTextChangedListener(tag)
        }
        // The text is loaded before the new watcher is attached, so loading item.content does not
        // write back into the entity. The cursor then moves to the end.
        etCommentContent.setText(item.content)
        etCommentContent.setSelection(etCommentContent.length())
        val watcher = object : TextWatcher {

            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                item.content = s.toString()
            }
        }
        etCommentContent.addTextChangedListener(watcher)
        etCommentContent.tag = watcher

        val pictureList: ArrayList<String> = item.pictureList
        // An empty list gets one "addPhoto" entry, added to item.pictureList itself, so it remains
        // on the entity after this bind.
        if (pictureList.size == 0) pictureList.add("addPhoto")

        val upList = item.upList
        val rvSelectPhoto = viewHolder.getView<RecyclerView>(R.id.rv_select_photo)
        val adapter = SelectPhotoAdapter(mContext, pictureList, upList, R.layout.recycler_item_upload_photo)
        val manager2 = GridLayoutManager(mContext, 3)
        rvSelectPhoto.layoutManager = manager2
        rvSelectPhoto.adapter = adapter
        adapter.setOnClickAddPhotoListener(object : SelectPhotoAdapter.OnClickAddPhotoListener {
            override fun onClickAddPhoto() {
                // The limit is checked on upList, not pictureList. Only a size of exactly 6 shows
                // the toast; any other size passes the item to the listener's addCommentPhoto.
                if (upList.size == 6) {
                    UIUtils.showToast(mContext, "图片数量已达限制")
                } else {
                    listener?.addCommentPhoto(item)
                }
            }
        })
    }

    /**
     * Clears every star, then fills stars 0 through position, e.g. position 2 fills stars 0, 1 and
     * 2. Any position outside 0..4, such as -1 from a mark of 0, leaves all stars empty. markList
     * must hold at least five entries.
     */
    private fun handleSelectedMark(markList: List<CommonMarkEntity>, position: Int) {

        for (markEntity: CommonMarkEntity in markList) {
            markEntity.isFull = false
        }

        when (position) {
            0 -> markList[0].isFull = true
            1 -> {
                markList[0].isFull = true
                markList[1].isFull = true
            }
            2 -> {
                markList[0].isFull = true
                markList[1].isFull = true
                markList[2].isFull = true
            }
            3 -> {
                markList[0].isFull = true
                markList[1].isFull = true
                markList[2].isFull = true
                markList[3].isFull = true
            }
            4 -> {
                markList[0].isFull = true
                markList[1].isFull = true
                markList[2].isFull = true
                markList[3].isFull = true
                markList[4].isFull = true
            }
        }
    }

    fun setOnViewClickListener(listener: ViewClickListener) {
        this.listener = listener
    }
}
