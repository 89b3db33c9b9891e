/*
 * Feeds a pager with full-bleed images loaded from the URLs in imageList, reusing ImageViews that
 * RecyclingPagerAdapter hands back. The page count follows imageList's size, so a null list gives
 * no pages.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.widget.RecyclingPagerAdapter

class GoodsImagePagerAdapter(val context: Context)
    : RecyclingPagerAdapter() {

    var imageList: ArrayList<String>? = null

    override fun getView(position: Int, convertView: View?, container: ViewGroup): View {
        var view: ImageView
        // A recycled view comes back as it was, so the scale type and image are set again on every
        // call.
        if (convertView == null) {
            view = ImageView(context)
        } else {
            view = convertView as ImageView
        }
        view.scaleType = ImageView.ScaleType.FIT_XY

        // getCount is 0 when imageList is null, so position should stay within the list's size.
        UIUtils.showImgFromUrl(context, view, imageList?.get(position), R.drawable.list_item_place_photo)
        return view
    }

    override fun getCount(): Int {
        return imageList?.size ?: 0
    }
}
