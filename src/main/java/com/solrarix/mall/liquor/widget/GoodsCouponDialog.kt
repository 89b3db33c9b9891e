/*
 * A bottom-sheet dialog lists coupons for a goods item and shows how many points buying it earns.
 * builder() binds the views and builds the full-width dialog. setGoodsCoupon fills the list that
 * an adapter shows in the RecyclerView, and show() writes goods.returnPoints into the header.
 * Coupon claims are reported through the listener, which is handed to the adapter.
 */
package com.solrarix.mall.liquor.widget

import android.app.Dialog
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.CustomDialog
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.GoodsCouponAdapter
import com.solrarix.mall.liquor.formatDouble
import com.solrarix.mall.liquor.model.CouponListEntity
import com.solrarix.mall.liquor.model.GoodsListEntity

class GoodsCouponDialog(context: Context) : CustomDialog(context), View.OnClickListener {

    private var listener: GoodsCouponListener? = null
    private var mAdapter: GoodsCouponAdapter? = null
    private var mList: ArrayList<CouponListEntity> = ArrayList()

    private var tvReturnPoint: TextView? = null
    private var rvGoodsCoupon: RecyclerView? = null

    /**
     * Set this before show() so the points line reflects the item.
     */
    var goods: GoodsListEntity? = null

    override fun getLayoutId(): Int = R.layout.dialog_goods_coupon

    fun builder(): GoodsCouponDialog {
        tvReturnPoint = view.findViewById(R.id.tv_return_point)
        rvGoodsCoupon = view.findViewById(R.id.rv_goods_coupon)
        view.findViewById<ImageView>(R.id.iv_dialog_close).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener(this)
        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog.setContentView(view, ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT))
        dialog.window?.apply {
            val lp = attributes
            setGravity(Gravity.START or Gravity.BOTTOM)
            lp.x = 0
            lp.y = 0
            attributes = lp
        }
        return this
    }

    /**
     * The same mList is cleared and refilled rather than replaced, so the adapter built on it sees
     * the new items after notifyDataSetChanged. Null or empty input leaves it empty.
     */
    fun setGoodsCoupon(list: List<CouponListEntity>?): GoodsCouponDialog {
        mList.clear()
        if(null != list && list.isNotEmpty()) {
            mList.addAll(list)
        }
        showGoodsCoupon(mList)
        return this
    }

    override fun show() {
        super.show()
        // goods may be null here, so the value passed to formatDouble may be null.
        tvReturnPoint?.text = String.format("购买可获得%1\$s酒币", formatDouble(goods?.returnPoints))

    }
    /**
     * The adapter is built only on the first call and takes the listener at that moment, so
     * setOnGoodsCouponListener must come before the first setGoodsCoupon.
     */
    private fun showGoodsCoupon(list: ArrayList<CouponListEntity>) {
        if (mAdapter == null) {
            mAdapter = GoodsCouponAdapter(context, list, R.layout.recycler_item_goods_coupon)
            val mLayoutManager = LinearLayoutManager(context)
            mLayoutManager.orientation = LinearLayoutManager.VERTICAL
            rvGoodsCoupon?.layoutManager = mLayoutManager
            mAdapter?.listener = listener
            rvGoodsCoupon?.adapter = mAdapter
        } else {
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_dialog_close -> dismiss()
            R.id.tv_dialog_confirm -> dismiss()
        }
    }

    fun setOnGoodsCouponListener(listener: GoodsCouponListener?): GoodsCouponDialog {
        this.listener = listener
        return this
    }

    interface GoodsCouponListener {
        fun receiveStoreCoupon(item: CouponListEntity)
    }

}
