/*
 * Feeds banner images to a carousel ViewPager. setBannerList stores the list, getCountOfVisual
 * reports its size (0 when unset), and instantiateRealItem fills a reused or new ImageView with
 * the image for a position. Each image is stretched with FIT_XY and shows a placeholder drawable
 * while loading or on failure.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.LifeBannerEntity
import com.solrarix.mall.liquor.widget.CarouselPagerAdapter

/**
 * @describe banner
 */
class LifeBannerAdapter(
        private val context: Context, viewPager: ViewPager
) : CarouselPagerAdapter<ViewPager>(viewPager) {

    private var bannerList: ArrayList<LifeBannerEntity>? = null

    /**
     * Only stores the reference; nothing here tells the pager that the data changed.
     */
    fun setBannerList(list: ArrayList<LifeBannerEntity>) {
        this.bannerList = list
    }

    override fun getCountOfVisual(): Int {
        return if (bannerList != null) bannerList!!.size else 0
    }

    override fun instantiateRealItem(convertView: View?, container: ViewGroup, realPosition: Int): View {
        val imageView: ImageView
        if (convertView == null) {
            imageView = ImageView(context)
        } else {
            imageView = convertView as ImageView
        }
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        // realPosition is taken modulo the list size, so an index past the end wraps around; for
        // example, position 5 with 3 banners shows banner 2. With no list set, get is skipped and
        // url is null.
        val url = bannerList?.get(realPosition % (if (bannerList != null) bannerList!!.size else 1))?.image
        UIUtils.showImgFromUrl(context, imageView, url, R.drawable.list_item_place_photo)
        return imageView
    }
}
