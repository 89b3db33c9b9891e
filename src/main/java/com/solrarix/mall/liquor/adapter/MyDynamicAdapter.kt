/*
 * Binds the user's own posts: publish time, text, a nested image grid, like and comment counts,
 * and delete, like and comment buttons whose actions go to a ViewClickListener. For a post with
 * images, each bind builds a new DynamicImageAdapter and GridLayoutManager whose layout and span
 * follow the image count. A single spacing decoration is attached to each recycled grid and
 * reused. Tapping an image opens a zoom preview built from the on-screen bounds of every image,
 * and deletion runs only after the user confirms in a dialog.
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
import com.renvafen.widget.IosAlertDialog
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.getTimeFormatDynamic
import com.solrarix.mall.liquor.getTimeStamp
import com.solrarix.mall.liquor.model.DynamicListEntity

/**
 * 我的动态
 */
class MyDynamicAdapter(
    context: Context,
    data: ArrayList<DynamicListEntity>,
    layoutId: Int
) : CommonAdapter<DynamicListEntity>(context, data, layoutId) {

    /**
     * Set through setOnViewClickListener; while it is null, like, comment and confirmed delete
     * taps do nothing.
     */
    private var listener: ViewClickListener? = null

    override fun convertView(viewHolder: ViewHolder, item: DynamicListEntity, position: Int) {
        viewHolder.setText(
            R.id.tv_publish_time, item.createTime.getTimeStamp().getTimeFormatDynamic()
        )
        viewHolder.setText(R.id.tv_dynamic_content, item.content)
        // images holds comma-separated URLs, e.g. "a.jpg,b.jpg" yields two entries; null or empty
        // input gives null, which hides the grid below.
        val goodsImgList = if (!item.images.isNullOrEmpty()) item.images?.split(",")?.toList() else null
        val rvDynamicImg = viewHolder.getView<View>(R.id.rv_dynamic_image) as RecyclerView
        when {
            goodsImgList.isNullOrEmpty() -> {
                rvDynamicImg.visibility = View.GONE
            }
            else -> {
                rvDynamicImg.visibility = View.VISIBLE
                //设置不允许嵌套滑动
                rvDynamicImg.isNestedScrollingEnabled = false
                // One image uses the single layout in one column, two images use the double layout
                // in two columns, and three or more use the multi layout in three columns.
                val itemLayoutId = when (goodsImgList.size) {
                    1 -> R.layout.recycler_item_dy_single_image
                    2 -> R.layout.recycler_item_dy_double_image
                    else -> R.layout.recycler_item_dy_multi_image
                }
                //创建RecyclerView的适配器
                val dynamicImgAdapter = DynamicImageAdapter(mContext, goodsImgList, itemLayoutId)
                //创建RecyclerView的布局管理器
                val spanCount = when (goodsImgList.size) {
                    1 -> 1
                    2 -> 2
                    else -> 3
                }
                val gridLayoutManager = GridLayoutManager(mContext, spanCount)
                //为RecyclerView设置布局管理器
                rvDynamicImg.layoutManager = gridLayoutManager
                //间距装饰只添加一次，tag 标记已添加
                if (rvDynamicImg.tag == null) {
                    // The decoration reads the item count from parent.adapter at layout time, so
                    // one instance attached to a recycled grid still fits whatever adapter a later
                    // bind installs.
                    val screenWidth = ScreenUtils.getScreenWidth(mContext)
                    val itemDecoration = object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(
                            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?
                        ) {
                            // A non-positive width means the item uses a match or wrap layout
                            // parameter, so the screen width takes its place in the calculation.
                            var width = view.layoutParams.width
                            if (width <= 0) {
                                width = screenWidth
                            }
                            val pos = parent.getChildLayoutPosition(view)
                            val defaultSpace = AutoUtils.getDisplayWidthValue(30)
                            val itemCount = parent.adapter.itemCount
                            when (itemCount) {
                                1 -> {
                                    outRect.left = defaultSpace
                                    outRect.right = defaultSpace
                                }
                                // With two images the first column is pushed right by defaultSpace
                                // and the second is pulled left by the same amount.
                                2 -> {
                                    when {
                                        pos % 3 == 0 -> {
                                            outRect.left = defaultSpace
                                        }
                                        else -> {
                                            outRect.left = -defaultSpace
                                        }
                                    }
                                }
                                else -> {
                                    // For three or more images the column comes from pos % 3.
                                    // Example with screenWidth 1080, width 300 and defaultSpace
                                    // 30: space = (1080 - 960) / 2 = 60 and screenWidth / 3 -
                                    // defaultSpace - width = 30, so the first column gets left 30,
                                    // the middle gets 60 - 30 = 30, and the last, whose expression
                                    // reduces to 30, gets 30 as well.
                                    val space = (screenWidth - (3 * width + 2 * defaultSpace)) / 2
                                    when {
                                        pos % 3 == 0 -> {
                                            outRect.left = defaultSpace
                                        }
                                        (pos + 1) % 3 == 0 -> {
                                            outRect.left = space - (space - (screenWidth / 3 - defaultSpace - width))
                                        }
                                        else -> {
                                            outRect.left = space - (screenWidth / 3 - defaultSpace - width)
                                        }
                                    }
                                }
                            }
                            outRect.top = AutoUtils.getDisplayHeightValue(12)
                        }
                    }
                    rvDynamicImg.addItemDecoration(itemDecoration)
                    rvDynamicImg.tag = itemDecoration
                }
                //为RecyclerView设置适配器
                rvDynamicImg.adapter = dynamicImgAdapter
                //对RV的item设置监听器
                dynamicImgAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                    override fun onItemClick(view: View?, position: Int) {
                        // Bounds are collected for every image, not only the tapped one, so each
                        // preview entry pairs a URL with its on-screen rectangle; a position
                        // without a laid-out view keeps an empty Rect.
                        val infos: MutableList<DefaultViewInfo> = ArrayList()
                        for (index in 0 until goodsImgList.size) {
                            val rect = Rect()
                            val itemView: View? = gridLayoutManager.findViewByPosition(index)
                            itemView?.getGlobalVisibleRect(rect)
                            infos.add(DefaultViewInfo(goodsImgList[index], rect))
                        }
                        // mContext must be an Activity here, otherwise the cast throws when an
                        // image is tapped; position chooses the image the preview opens on.
                        ZoomPreviewBuilder.from(mContext as Activity)
                            .setData(infos)
                            .setCurrentIndex(position)
                            .setErrorDrawableId(R.drawable.list_item_place_photo)
                            .start()
                    }
                })
            }
        }
        // isThumb == 1 puts the like view in its selected state, and its text shows the total like
        // count.
        viewHolder.setTextSelected(R.id.tv_dynamic_like, item.isThumb == 1)
        viewHolder.setText(R.id.tv_dynamic_like, "${item.thumbNumber}")
        viewHolder.setText(R.id.tv_dynamic_comment, "${item.commentNumber}")
        viewHolder.setOnClickListener(R.id.tv_dynamic_delete) {
            IosAlertDialog(mContext).builder()
                .setTitle("提示")
                .setMsg("您确认要删除这条动态吗?")
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.confirm)) {
                    listener?.deleteDynamic(item)
                }
                .show()
        }
        viewHolder.setOnClickListener(R.id.tv_dynamic_like) {
            //点赞
            listener?.dynamicLike(item, position)
        }
        viewHolder.setOnClickListener(R.id.tv_dynamic_comment) {
            //评论
            listener?.startUserCommentPage(item)
        }
    }

    fun setOnViewClickListener(listener: ViewClickListener) {
        this.listener = listener
    }

    /**
     * Callbacks for the row's actions; the adapter itself does not change its data, so updating or
     * removing the item after a like or delete is left to the implementer.
     */
    interface ViewClickListener {
        fun dynamicLike(item: DynamicListEntity, position: Int)
        fun startUserCommentPage(item: DynamicListEntity)
        fun deleteDynamic(item: DynamicListEntity)
    }
}
