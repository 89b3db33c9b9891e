/*
 * Drives the member header shown above the inherited goods list: convertMemberHeaderView finds and
 * caches the header's views and wires its close and pay clicks, showMemberInfo fills them from the
 * current user, and showMemberPayMoney adds the yearly fee to the pay button. The header must be
 * bound first, because the later calls reach the cached views through safe calls and skip any that
 * are still null. Every club-dependent choice checks user.isClub == 1. showMemberInfo resets the
 * pay text, so showMemberPayMoney has to run after it for the price to stay visible.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.getTimeFormat1
import com.solrarix.mall.liquor.getTimeStamp
import com.solrarix.mall.liquor.model.GoodsListEntity

/**
 * 会员产品列表
 */
class MemberGoodsAdapter(context: Context, data: ArrayList<GoodsListEntity>, layoutId: Int) :
    HomeGoodsAdapter(context, data, layoutId) {

    /**
     * Header views cached by convertMemberHeaderView; they stay null until it runs.
     */
    private var ivUserAvatar: ImageView? = null
    private var tvUserName: TextView? = null
    private var tvMemberLevel: TextView? = null
    private var tvDiscountMoney: TextView? = null
    private var tvExpiredDate: TextView? = null
    private var tvMemberPay: TextView? = null
    private var listener: MemberActionListener? = null

    /** 绑定会员信息头部View */
    fun convertMemberHeaderView(headerView: View) {
        val llMemberNotice = headerView.findViewById<LinearLayout>(R.id.ll_member_notice)
        val tvMemberNotice = headerView.findViewById<TextView>(R.id.tv_member_notice)
        val ivNoticeClose = headerView.findViewById<ImageView>(R.id.iv_notice_close)
        ivUserAvatar = headerView.findViewById<ImageView>(R.id.iv_user_avatar)
        tvUserName = headerView.findViewById<TextView>(R.id.tv_user_name)
        tvMemberLevel = headerView.findViewById<TextView>(R.id.tv_member_level)
        tvDiscountMoney = headerView.findViewById<TextView>(R.id.tv_discount_money)
        tvExpiredDate = headerView.findViewById<TextView>(R.id.tv_expired_date)
        tvMemberPay = headerView.findViewById<TextView>(R.id.tv_member_pay)
        tvMemberNotice.text = "购买CLUB会员享受更多优惠！"
        // Closing the notice only hides its row and records nothing, so a freshly bound header
        // shows the notice again.
        ivNoticeClose.setOnClickListener { llMemberNotice.visibility = View.GONE }
        tvMemberPay?.setOnClickListener {
            // The listener is read when the button is clicked, so it may be registered before or
            // after the header is bound.
            listener?.onMemberRecharge()
        }
    }

    /** 展示会员信息 */
    fun showMemberInfo() {
        val user = UserDataUtil.getUser()
        UIUtils.showCircleImage(
            mContext,
            ivUserAvatar,
            user.headImage,
            R.drawable.ic_user_avatar_default
        )
        tvUserName?.text = user.userName
        tvMemberLevel?.text = if (user.isClub == 1) "金牌会员" else "大众会员"
        tvDiscountMoney?.text = "开通会员每年可为您节省约899.00元"
        tvExpiredDate?.visibility = if (user.isClub == 1) View.VISIBLE else View.GONE
        tvExpiredDate?.text = String.format("%1\$s到期", user.clubEndTime?.getTimeStamp()?.getTimeFormat1())
        tvMemberPay?.text = if (user.isClub == 1) "立即续费" else "立即开通"
    }

    /** 展示会员费用 */
    fun showMemberPayMoney(money: String?) {
        // Non-club users keep the open label set by showMemberInfo; only renewals show the price,
        // e.g. money "399.00" produces 立即续费(¥399.00/年).
        if (UserDataUtil.getUser().isClub == 1) {
            tvMemberPay?.text = String.format("立即续费(¥%1\$s/年)", money)
        }
    }

    fun setOnMemberActionListener(listener: MemberActionListener?) {
        this.listener = listener
    }

    interface MemberActionListener {
        fun onMemberRecharge()
    }
}
