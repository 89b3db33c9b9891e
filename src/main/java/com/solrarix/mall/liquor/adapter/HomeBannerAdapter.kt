/*
 * Supplies the image views for a looping home banner carousel and turns a tap into navigation.
 * setBannerList must be called before pages are built. The pager asks getCountOfVisual for the
 * real count and instantiateRealItem for each page, wrapping the page position onto the list. Each
 * tap posts a StartBrotherEvent on RxBus, and the entry's type decides which fragment it carries.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.model.HomeBannerEntity
import com.solrarix.mall.liquor.model.event.StartBrotherEvent
import com.solrarix.mall.liquor.ui.mall.GoodsDetailFragment
import com.solrarix.mall.liquor.ui.mall.StoreHomeFragment
import com.solrarix.mall.liquor.ui.web.WebViewFragment
import com.solrarix.mall.liquor.widget.CarouselPagerAdapter

/**
 * 首页轮播图适配器
 */
class HomeBannerAdapter(private val context: Context, viewPage: ViewPager?) : CarouselPagerAdapter<ViewPager?>(viewPage) {
    /**
     * Stays null until setBannerList is called, and the visual count is 0 until then.
     */
    private var bannerList: ArrayList<HomeBannerEntity>? = null

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show up when pages
     * are next built.
     */
    fun setBannerList(bannerList: ArrayList<HomeBannerEntity>) {
        this.bannerList = bannerList
    }

    override fun getCountOfVisual(): Int {
        return bannerList?.size ?: 0
    }

    override fun instantiateRealItem(convertView: View?, container: ViewGroup, position: Int): View {
        // Reuses the recycled view when one is given; otherwise creates a new ImageView.
        val ivBanner = if (convertView == null) ImageView(
                context) else convertView as ImageView?
        ivBanner!!.scaleType = ImageView.ScaleType.FIT_XY
        // The modulo maps carousel positions onto the list: with 3 banners, position 4 shows index
        // 1.
        val entity = bannerList?.get(position % (bannerList?.size ?: 1))
        UIUtils.showImgFromUrl(context, ivBanner, entity?.image, R.drawable.list_item_place_photo)
        // A new listener replaces the old one on each bind and captures the entity shown now.
        ivBanner.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A null entity or type maps to -1, and any type other than 1, 2 or 3 makes
                    // the tap do nothing.
                    when(entity?.type ?: -1) {
                        1 -> {
                            //WebView_H5
                            val bundle = Bundle()
                            // A missing url is passed as an empty string, and missing ids below
                            // default to 0.
                            bundle.putString("url", entity?.url ?: "")
                            RxBus.getDefault().post(StartBrotherEvent(WebViewFragment.newInstance(bundle)))
                        }
                        2 -> {
                            //上家店铺首页
                            val bundle = Bundle()
                            bundle.putInt("store_id", entity?.storeId ?: 0)
                            RxBus.getDefault().post(StartBrotherEvent(StoreHomeFragment.newInstance(bundle)))
                        }
                        3 -> {
                            //上家商品详情
                            val bundle = Bundle()
                            bundle.putInt("store_id", entity?.storeId ?: 0)
                            bundle.putInt("goods_id", entity?.goodsId ?: 0)
                            RxBus.getDefault().post(StartBrotherEvent(GoodsDetailFragment.newInstance(bundle)))
                        }
                    }
                }
            })
        return ivBanner
    }
}
