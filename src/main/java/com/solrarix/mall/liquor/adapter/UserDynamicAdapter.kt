/*
 * Binds each user dynamic entry in a list: publish time, text, like and comment counts, and a
 * nested image grid built from a comma-separated image string. Each bind gives the grid a new
 * DynamicImageAdapter and a new GridLayoutManager with 1, 2 or 3 columns, but the spacing
 * decoration is added only once per recycled grid, with the grid's tag as the marker. Tapping an
 * image collects the on-screen rectangles of all images and opens a zoom preview at the tapped
 * index. Like and comment taps go to a ViewClickListener, and do nothing until
 * setOnViewClickListener has been called.
 */
package com.solrarix.mall.liquor.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.renvafen.images.preview.ZoomPreviewBuilder
import com.renvafen.images.preview.impl.DefaultViewInfo
import com.renvafen.utils.AutoUtils
import com.renvafen.utils.ScreenUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.getTimeFormatDynamic
import com.solrarix.mall.liquor.getTimeStamp
import com.solrarix.mall.liquor.model.DynamicListEntity

class UserDynamicAdapter(context: Context, data: ArrayList<DynamicListEntity>, layoutId: Int) :
        CommonAdapter<DynamicListEntity>(context, data, layoutId) {

    /**
     * Stays null until setOnViewClickListener is called; both click handlers check it on each tap.
     */
    private var listener: ViewClickListener? = null

    fun setOnViewClickListener(listener: ViewClickListener) {
        this.listener = listener
    }

    override fun convertView(holder: ViewHolder, item: DynamicListEntity, position: Int) {
        holder.setText(R.id.tv_publish_time, getTimeFormatDynamic(getTimeStamp(item.createTime)))
        holder.setText(R.id.tv_dynamic_content, item.content)
        // A null images value yields null through the safe call, and an empty string yields null
        // through the else branch; otherwise "a,b,c" splits into three entries.
        val imgList: List<String>?
        if (item.images == null || item.images!!.isNotEmpty()) {
            imgList = item.images?.split(",")?.toList()
        } else {
            imgList = null
        }
        val imageRecycler = holder.getView<RecyclerView>(R.id.rv_dynamic_image)
        val layoutId: Int
        val layoutManager: GridLayoutManager
        // When the list is null or empty the grid is hidden, so rows recycled from entries that
        // had images do not show stale pictures.
        if (imgList != null && imgList.isNotEmpty()) {
            imageRecycler.visibility = View.VISIBLE
            imageRecycler.isNestedScrollingEnabled = false//禁用嵌套滑动
            //设置不同的watch布局
            layoutId = when (imgList.size) {
                // The item layout and the column count are both chosen from the same size, so one
                // image fills a single column, two images share two columns, and three or more
                // wrap in rows of three.
                1 -> R.layout.recycler_item_dy_single_image
                2 -> R.layout.recycler_item_dy_double_image
                else -> R.layout.recycler_item_dy_multi_image
            }
            val adapter = DynamicImageAdapter(mContext, imgList, layoutId)
            //设置不同的布局间距
            layoutManager = when (imgList.size) {
                1 -> GridLayoutManager(mContext, 1)
                2 -> GridLayoutManager(mContext, 2)
                else -> GridLayoutManager(mContext, 3)
            }

            imageRecycler.layoutManager = layoutManager

            // The tag marks a grid that already has a decoration, so a recycled row does not stack
            // a second set of offsets on each bind.
            if (imageRecycler.tag == null) {
                // The screen width is captured once, when the decoration is created, and serves as
                // a fallback when a child has no fixed width.
                val widthSize = ScreenUtils.getScreenWidth(mContext)
                val decoration = object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        val params = view.layoutParams//得到view的layoutParams，注意是所在布局的layoutParams
                        var width = params.width//得到宽度
                        if (width <= 0) {
                            width = widthSize
                        }
                        val position = parent.getChildLayoutPosition(view)
                        // The horizontal step is the scaled value of 30 from AutoUtils, reused by
                        // every branch below.
                        val TEM = AutoUtils.getDisplayWidthValue(30)
                        // Offsets depend on the grid adapter's item count, not on the column
                        // count.
                        val count = parent.adapter!!.itemCount//得到总个数
                        when (count) {
                            1 -> {
                                outRect.left = TEM
                                outRect.right = TEM
                            }
                            2 -> if (position % 3 == 0) {
                                outRect.left = TEM
                            } else {
                                outRect.left = -TEM
                            }
                            else -> {
                                // Gap left between three columns; with a screen width of 1080, a
                                // child width of 300 and a step of 30 it is (1080 - 960) / 2 = 60.
                                val space = (widthSize - (3 * width + 2 * TEM)) / 2
                                if (position % 3 == 0) {
                                    outRect.left = TEM
                                } else if ((position + 1) % 3 == 0) {
                                    // Reduces to widthSize / 3 - TEM - width; with the same
                                    // numbers that is 360 - 30 - 300 = 30.
                                    outRect.left = space - (space - (widthSize / 3 - TEM - width))
                                } else {
                                    // With the same numbers, 60 - 30 = 30 is added to the left of
                                    // the middle column.
                                    outRect.left = space - (widthSize / 3 - TEM - width)
                                }
                            }
                        }
                        // Every image gets the same top offset, including those in the first row.
                        outRect.top = AutoUtils.getDisplayHeightValue(12)
                    }
                }
                imageRecycler.addItemDecoration(decoration)
                // The decoration is stored as the tag only to mark the grid; it is not read back
                // here.
                imageRecycler.tag = decoration
            }
            imageRecycler.adapter = adapter
            adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val defaultViewInfos = ArrayList<DefaultViewInfo>()
                    //从 零开始
                    val size = imgList.size
                    for (i in 0 until size) {
                        // findViewByPosition returns null for positions that are not laid out, and
                        // the Rect then stays at all zeros.
                        val pointView = layoutManager.findViewByPosition(i)
                        val convertView = Rect()
                        pointView?.getGlobalVisibleRect(convertView)
                        defaultViewInfos.add(DefaultViewInfo(imgList[i], convertView))
                    }

                    // The constructor's context must be an Activity, or this cast throws a
                    // ClassCastException when an image is tapped.
                    ZoomPreviewBuilder.from(mContext as Activity)
                            .setData(defaultViewInfos)
                            .setCurrentIndex(position)
                            .setErrorDrawableId(R.drawable.list_item_place_photo)
                            .start()
                }
            })
        } else {
            imageRecycler.visibility = View.GONE
        }


        // isThumb equal to 1 marks the entry as already liked, which selects the count text.
        holder.setTextSelected(R.id.tv_list_thumb_num, item.isThumb == 1)
        holder.setText(R.id.tv_list_thumb_num, item.thumbNumber.toString())
        holder.setText(R.id.tv_list_discuss_num, item.commentNumber.toString())
        // The handler captures the item and the bind-time position, which are passed to
        // dynamicLike so the caller can update that row.
        holder.setOnClickListener(R.id.tv_list_thumb_num) {
            if (listener != null) {
                listener!!.dynamicLike(item, position)
            }
        }
        holder.setOnClickListener(R.id.tv_list_discuss_num) {
            if (listener != null) {
                listener!!.startUserCommentPage(item)
            }
        }

    }

    /**
     * Implemented by the screen that owns the list, and registered through setOnViewClickListener.
     */
    interface ViewClickListener {
        /**
         * 动态点赞
         */
        fun dynamicLike(item: DynamicListEntity, position: Int)
        /**
         * 动态评论
         */
        fun startUserCommentPage(item: DynamicListEntity)
    }
}
