/*
 * Renders goods comments: convertHeaderView fills a separately supplied header with the goods'
 * overall score, and convertView fills each comment row. Both turn a score into five star flags
 * and show them in a horizontal nested list through GoodsCommentMarkAdapter. A comment's pictures
 * go into a three-column grid through GoodsCommentImageAdapter, and tapping one opens a zoom
 * preview over all of that comment's pictures, starting at the tapped one. A new nested adapter
 * and layout manager are created on every bind.
 */
package com.solrarix.mall.liquor.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.renvafen.images.preview.ZoomPreviewBuilder
import com.renvafen.images.preview.impl.DefaultViewInfo
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.CommonMarkEntity
import com.solrarix.mall.liquor.model.GoodsCommentEntity
import com.solrarix.mall.liquor.model.GoodsListEntity

/**
 * 商品详情评论
 */
class GoodsCommentAdapter(context: Context, data: ArrayList<GoodsCommentEntity>, layoutId: Int)
    : CommonAdapter<GoodsCommentEntity>(context, data, layoutId) {

    /**
     * Must be called by the host with the header view it inflated; the view has to contain
     * tv_goods_score and rv_goods_mark.
     */
    fun convertHeaderView(headerView: View, goods: GoodsListEntity?) {
        val tvGoodsScore = headerView.findViewById<TextView>(R.id.tv_goods_score)
        val rvGoodsMark = headerView.findViewById<RecyclerView>(R.id.rv_goods_mark)
        // A null goods or a null commentMark falls back to 5.0.
        val mark = goods?.commentMark ?: 5.0
        // 评分为0时按满分显示
        val score = if (mark == 0.0) 5.0 else mark
        tvGoodsScore.text = score.toString()
        val scoreList: ArrayList<CommonMarkEntity> = ArrayList()
        // Star i is filled when score >= i, with no half stars; e.g. 3.5 shows the text "3.5" and
        // fills stars 1 to 3, leaving 4 and 5 empty.
        for (i in 1..5) {
            val full = score >= i
            val item = CommonMarkEntity(full)
            scoreList.add(item)
        }
        //Goods详情评分
        val mAdapter = GoodsCommentMarkAdapter(mContext, scoreList, R.layout.recycler_item_goods_comment_mark)
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvGoodsMark.layoutManager = layoutManager
        rvGoodsMark.adapter = mAdapter
    }

    override fun convertView(viewHolder: ViewHolder, item: GoodsCommentEntity, position: Int) {
        viewHolder.setCircleImageResourcesUrl(R.id.iv_user_pic, item.headImage, R.drawable.list_item_place_photo)
        viewHolder.setText(R.id.tv_nickname, item.nickname)
        viewHolder.setText(R.id.tv_comment_time, item.createTime)

        val scoreList: ArrayList<CommonMarkEntity> = ArrayList()
        // Same star rule as the header, but a mark of 0 is not raised to 5, so it leaves all five
        // stars empty.
        for (i in 1..5) {
            val full = item.mark >= i
            val mark = CommonMarkEntity(full)
            scoreList.add(mark)
        }
        val rvCommentMark = viewHolder.getView<RecyclerView>(R.id.rv_comment_mark)
        //评论评分
        val mAdapter = GoodsCommentMarkAdapter(mContext, scoreList, R.layout.recycler_item_goods_comment_mark)
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvCommentMark.layoutManager = layoutManager
        rvCommentMark.adapter = mAdapter
        // Null is mapped to the text "null", so a missing value and a literal "null" both get the
        // placeholder text.
        val content = item.content ?: "null"
        viewHolder.setText(R.id.tv_content, if ("null" == content) "该用户暂无评价内容" else content)

        val images = item.imageList
        val rvCommentImages = viewHolder.getView(R.id.rv_comment_images) as RecyclerView
        // A null or empty list hides the grid, so a recycled row does not keep showing the
        // previous comment's pictures.
        if (images != null && images.size > 0) {
            rvCommentImages.visibility = View.VISIBLE
            //图片评论
            val imagesAdapter = GoodsCommentImageAdapter(mContext, images, R.layout.recycler_item_goods_comment_image)
            val gridLayoutManager = GridLayoutManager(mContext, 3)
            rvCommentImages.layoutManager = gridLayoutManager
            rvCommentImages.adapter = imagesAdapter
            //评论图片预览
            imagesAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val infos = ArrayList<DefaultViewInfo>()
                    // Builds one entry per image, with its on-screen rectangle as the preview's
                    // starting position; for a position with no laid-out view, findViewByPosition
                    // gives null and the rectangle stays empty.
                    for (i in 0 until images.size) {
                        //准备视图信息 优点：可以从图片的真实位置进行预览
                        val rect = Rect()
                        gridLayoutManager.findViewByPosition(i)?.getGlobalVisibleRect(rect)
                        infos.add(DefaultViewInfo(images[i], rect))
                    }
                    // The adapter must be built with an Activity context, or this cast throws
                    // ClassCastException on tap.
                    ZoomPreviewBuilder.from(mContext as Activity)
                            .setData(infos)
                            .setCurrentIndex(position)
                            .setErrorDrawableId(R.drawable.list_item_place_photo)
                            .start()
                }
            })

        } else {
            rvCommentImages.visibility = View.GONE
        }
    }
}
