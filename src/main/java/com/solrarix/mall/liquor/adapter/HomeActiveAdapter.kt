/*
 * Binds each row of the home activity section, where one row holds a list of activity entries
 * shown in a nested RecyclerView grid. The delegate added in init claims every position above 0
 * and renders it as a three-column grid of small items, so only position 0 can fall to the
 * constructor's layoutId and convertView, which uses a two-column grid of big items. Both paths
 * follow the same steps: set a grid manager, decorate once, attach a HomeActiveListAdapter and
 * send taps through RxBus to a web page.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewDelegate
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.renvafen.utils.AutoUtils
import com.renvafen.utils.ScreenUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.model.ActiveListEntity
import com.solrarix.mall.liquor.model.event.StartBrotherEvent
import com.solrarix.mall.liquor.ui.web.WebViewFragment

/**
 * 活动分类
 */
class HomeActiveAdapter(context: Context, data: ArrayList<ArrayList<ActiveListEntity>>, layoutId: Int) : CommonAdapter<ArrayList<ActiveListEntity>>(context, data, layoutId) {
    init {
        // Registering this delegate in init, before any binding, lets the adapter choose the
        // small-item layout by position rather than by item content.
        addItemViewDelegate(object : ItemViewDelegate<ArrayList<ActiveListEntity>> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.recycler_item_home_active
            }

            override fun isForViewType(item: ArrayList<ActiveListEntity>, position: Int): Boolean {
                // Only the first row is excluded: positions 1, 2 and 3 use this layout, while
                // position 0 does not.
                return position > 0

            }

            override fun convert(holder: ViewHolder, t: ArrayList<ActiveListEntity>, position: Int) {
                convertSmallActiveView(holder, t)
            }

        })
    }

    /**
     * Builds a fresh inner adapter and GridLayoutManager on each bind, so a recycled row never
     * keeps the previous row's entries.
     */
    override fun convertView(viewHolder: ViewHolder, item: ArrayList<ActiveListEntity>, position: Int) {
        val activeGallery = viewHolder.getView<RecyclerView>(R.id.rv_active_gallery)
        val adapter = HomeActiveListAdapter(mContext, item, R.layout.recycler_item_active_big)
        val manager = GridLayoutManager(mContext, 2)
        activeGallery?.layoutManager = manager
        //活动小项之间添加间距
        if (activeGallery?.tag == null) {
            // The screen width is read once per decorated RecyclerView and captured by the
            // decoration below.
            val screenWidth = ScreenUtils.getScreenWidth(mContext)
            //横向的左右间距
            val tvGalleryDecor = object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
                    val width = view.layoutParams.width
                    // MATCH_PARENT and WRAP_CONTENT are negative, so only items with a fixed pixel
                    // width get offsets.
                    if (width <= 0) return
                    val position = parent.getChildLayoutPosition(view)          // item position
                    val spacing = AutoUtils.getDisplayWidthValue(30)             // spacing
                    // In a two-column grid, even positions are the left column.
                    if (position % 2 == 0) {                                    // left is edge
                        outRect.left = spacing
                    } else {
                        // The right column gets half the width left after two items and two
                        // spacings: with screen 1080, width 480 and spacing 30 this is (1080 -
                        // 1020) / 2 = 30.
                        outRect.left = (screenWidth - (width + spacing) * 2) / 2                                // left
                    }
                    outRect.bottom = AutoUtils.getDisplayHeightValue(10)            // bottom
                }
            }
            activeGallery?.addItemDecoration(tvGalleryDecor)
            // Storing the decoration as the tag is what the null check above tests; without it,
            // each rebind of a recycled holder would add another decoration and the offsets would
            // keep growing.
            activeGallery?.tag = tvGalleryDecor
        }
        activeGallery!!.adapter = adapter
        // The listener reads the tapped entry from this row's own inner adapter.
        adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val model = adapter.getItem(position)
                // The entry's activeId and activityPhotos fill the two positional placeholders; a
                // null model yields the text null in both.
                val url = String.format("http://203.0.113.10:8080/h5/index.html#/menu_list?" + "categoryActivityId=%1\$s&banner=%2\$s", model?.activeId, model?.activityPhotos)
                val bundle = Bundle()
                bundle.putString("url", url)
                // Navigation is not done here: the WebViewFragment is wrapped in a
                // StartBrotherEvent and posted on RxBus for a subscriber to start.
                RxBus.getDefault().post(StartBrotherEvent(WebViewFragment.newInstance(bundle)))
            }
        })
    }

    /**
     * Same steps as convertView, but with three columns and the small layout; it is called only
     * from the delegate in init.
     */
    private fun convertSmallActiveView(viewHolder: ViewHolder, item: ArrayList<ActiveListEntity>) {
        val activeGallery = viewHolder.getView<RecyclerView>(R.id.rv_active_gallery)
        val adapter = HomeActiveListAdapter(mContext, item, R.layout.recycler_item_active_small)
        val manager = GridLayoutManager(mContext, 3)
        activeGallery?.layoutManager = manager

        //活动小项之间添加间距
        if (activeGallery?.tag == null) {
            val screenWidth = ScreenUtils.getScreenWidth(mContext)
            //横向的左右间距
            val tvGalleryDecor = object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
                    val itemWidth = view.layoutParams.width
                    if (itemWidth <= 0) return
                    // item position
                    var position = parent.getChildLayoutPosition(view)
                    val spacing = AutoUtils.getDisplayWidthValue(30)             // spacing
                    // width is half the space left after three items and two spacings: with screen
                    // 1080, itemWidth 300 and spacing 30 this is (1080 - 960) / 2 = 60.
                    val width = (screenWidth - (itemWidth * 3 + spacing * 2)) / 2
                    // position % 3 picks the column: 0 is left, 2 is right and 1 is middle.
                    if (position % 3 == 0) {                                    // left is edge
                        outRect.left = spacing

                    } else if ((++position) % 3 == 0) {                         // right is edge
                        // This simplifies to screenWidth / 3 - spacing - itemWidth, which with the
                        // numbers above is 360 - 30 - 300 = 30. The ++ above changes only this
                        // local copy, turning the right column's remainder 2 into 0.
                        outRect.left = (width - (width - (screenWidth / 3 - spacing - itemWidth)))
                    } else {                                                    // left is center
                        // Middle column: with the same numbers this is 60 - 30 = 30.
                        outRect.left = (width - (screenWidth / 3 - spacing - itemWidth))
                    }
                    // Every fixed-width item gets the same bottom gap, which spaces the grid rows.
                    outRect.bottom = AutoUtils.getDisplayHeightValue(10)            // bottom
                }
            }
            activeGallery?.addItemDecoration(tvGalleryDecor)
            activeGallery?.tag = tvGalleryDecor
        }
        activeGallery!!.adapter = adapter
        // Same click route as in convertView.
        adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val model = adapter.getItem(position)
                val url = String.format("http://203.0.113.10:8080/h5/index.html#/menu_list?" + "categoryActivityId=%1\$s&banner=%2\$s", model?.activeId, model?.activityPhotos)
                val bundle = Bundle()
                bundle.putString("url", url)
                RxBus.getDefault().post(StartBrotherEvent(WebViewFragment.newInstance(bundle)))
            }
        })
    }

}
