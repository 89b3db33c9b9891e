/*
 * Supplies a fixed three-page guide whose pages are ImageViews stretched to fill the page, reusing
 * a recycled view when RecyclingPagerAdapter passes one in.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.widget.RecyclingPagerAdapter

class GuidePagerAdapter(val context: Context) : RecyclingPagerAdapter() {


    override fun getCount(): Int {
        return 3
    }

    override fun getView(position: Int, convertView: View?, container: ViewGroup): View {
        // The recycled view is cast to ImageView, so it must be one this adapter created.
        var view: ImageView? = convertView as ImageView?
        if (view == null) {
            view = ImageView(context)
        }
        view.scaleType = ImageView.ScaleType.FIT_XY
        // Positions 0 and 1 select the first two images, and any other position, which here can
        // only be 2, gets the third.
        view.setImageResource(if (position == 0) R.drawable.guide_a else if (position == 1) R.drawable.guide_b else R.drawable.guide_c)
        return view
    }


}
