/*
 * Supplies the three pages of a goods detail screen to a ViewPager: an info page, an HTML detail
 * page and a comments page. goodsType is fixed at construction and picks which entity property
 * feeds the info page: 2 group, 3 seckill, 4 bargain, any other value plain goods. The entity
 * properties are read inside getItem, so they must be assigned before the pager asks for pages,
 * and any that are still null are passed on as null. Page count and titles both come from mTab.
 */
package com.solrarix.mall.liquor.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.solrarix.mall.liquor.model.BargainGoodsEntity
import com.solrarix.mall.liquor.model.GoodsListEntity
import com.solrarix.mall.liquor.model.GroupGoodsEntity
import com.solrarix.mall.liquor.model.SecKillGoodsEntity
import com.solrarix.mall.liquor.ui.mall.GoodsCommentFragment
import com.solrarix.mall.liquor.ui.mall.GoodsInfoFragment
import com.solrarix.mall.liquor.ui.mall.GoodsWebFragment

class GoodsPagerAdapter(fm: FragmentManager, private val goodsType: Int) : FragmentStatePagerAdapter(fm) {

    /**
     * Feeds the info page only for types other than 2, 3 and 4, but it is the only source for the
     * detail HTML and comments pages.
     */
    var goods: GoodsListEntity? = null

    var groupGoods: GroupGoodsEntity? = null

    var bargainGoods: BargainGoodsEntity? = null

    var secSkillGoods: SecKillGoodsEntity? = null

    /**
     * Its size is the page count, so a fourth title would add a page that getItem sends to the
     * comments branch.
     */
    private val mTab = arrayOf("商品", "详情", "评价")

    override fun getItem(position: Int): Fragment? {
        val arg = Bundle()
        when (position) {
            // For example, goodsType 3 stores the seckill entity under "sec_kill_goods" and its
            // nested goods under "goods_data", so the info fragment finds the base goods under the
            // same key for every type.
            0 -> when (goodsType) {
                2 -> {
                    arg.putInt("goods_type", goodsType)
                    arg.putParcelable("group_goods", groupGoods)
                    arg.putParcelable("goods_data", groupGoods?.goods)
                }
                3 -> {
                    arg.putInt("goods_type", goodsType)
                    arg.putParcelable("sec_kill_goods", secSkillGoods)
                    arg.putParcelable("goods_data", secSkillGoods?.goods)
                }
                4 -> {
                    arg.putInt("goods_type", goodsType)
                    arg.putParcelable("bargain_goods", bargainGoods)
                    arg.putParcelable("goods_data", bargainGoods?.goods)
                }
                else -> {
                    arg.putInt("goods_type", goodsType)
                    arg.putParcelable("goods_data", goods)
                }
            }
            1 -> {
                // Wraps detailHtml in a complete mobile page whose style stretches images to full
                // width; if goods or its detailHtml is null, placeholder text fills the body.
                val responseBody = "<!DOCTYPE html>\n" +
                        "<html>\n" +
                        "<head>\n" +
                        "<meta charset=\"utf-8\">\n" +
                        "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n" +
                        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0 user-scalable=no\">\n" +
                        "<meta name=\"apple-mobile-web-app-capable\" content=\"yes\">\n" +
                        "<meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\"><title>内容详情</title>\n" +
                        "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0\">\n" +
                        "<style>\n" +
                        "img{ width:100%;height: auto; }\n" +
                        "</style>\n" +
                        "</head>\n" +
                        "<body bgcolor=\"#fcfcfc\">\n" +
                        "${goods?.detailHtml ?: "商品详情"}\n" +
                        "</body>\n" +
                        "</html>"
                // Despite the key name, the value is the whole HTML document rather than an
                // address.
                arg.putString("url", responseBody)
            }
            else -> arg.putParcelable("goods_data", goods)
        }
        // The position mapping here must match the one used above to build the arguments, or a
        // fragment receives the wrong keys.
        return when (position) {
            0 -> GoodsInfoFragment.newInstance(arg)
            1 -> GoodsWebFragment.newInstance(arg)
            else -> GoodsCommentFragment.newInstance(arg)
        }
    }

    override fun getCount(): Int {
        return mTab.size
    }

    /**
     * The position indexes mTab directly, so a value outside 0 to 2 throws.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return mTab[position]
    }
}
