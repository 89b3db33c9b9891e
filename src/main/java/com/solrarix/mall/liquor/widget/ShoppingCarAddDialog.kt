/*
 * A bottom sheet for choosing a purchase quantity, which is handed to a listener on confirm. Usage
 * is a chain: construct the dialog, then call builder, which finds the count label and buttons,
 * sends their clicks to onClick and creates a screen-wide window pinned to the bottom.
 * setShoppingCarAddListener can be called before or after builder, because onClick reads the
 * listener at click time. The count lives in buyAmount; onClick changes it, and show writes it
 * into the label.
 */
package com.solrarix.mall.liquor.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.CustomDialog
import com.solrarix.mall.liquor.R

/**
 * 添加到购物车对话框
 */
class ShoppingCarAddDialog(context: Context) : CustomDialog(context), View.OnClickListener {
    private var listener:ShoppingCarAddListener?=null
    private var tvBuyAmount: TextView?=null
    /**
     * Starts at 1 and is never reset, so reopening the same instance shows the last chosen count.
     * Minus stops at 1, and add has no upper bound.
     */
    private var buyAmount=1 //购买数量

    fun builder():ShoppingCarAddDialog {
        tvBuyAmount=view.findViewById(R.id.tv_buy_amount)
        view.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener(this) //确定
        view.findViewById<ImageView>(R.id.iv_goods_minus).setOnClickListener(this) //减少商品
        view.findViewById<ImageView>(R.id.iv_goods_add).setOnClickListener(this) //增加商品

        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog.setContentView(
                view,
                ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        val dialogWindow = dialog.window
        if (dialogWindow != null) {
            // START|BOTTOM with x and y of 0 pins the window to the bottom-left corner. With the
            // screen-wide width set above, it spans the whole bottom edge.
            dialogWindow.setGravity(Gravity.START or Gravity.BOTTOM) // 此处可以设置dialog显示的位置

            val lp = dialogWindow.attributes // 获取对话框当前的参数值

            lp.x = 0 // 新位置X坐标

            lp.y = 0 // 新位置Y坐标

            dialogWindow.attributes = lp
        }

        return this
    }

    override fun show() {
        super.show()
        // tvBuyAmount is null until builder runs, so before that this update is skipped.
        tvBuyAmount?.text=buyAmount.toString()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_dialog_confirm -> {
                listener?.onConfirmAdd(buyAmount)
                dialog.dismiss()
            }
            R.id.iv_goods_minus -> {
                if (buyAmount>1){
                    buyAmount--
                    tvBuyAmount?.text=buyAmount.toString()
                }
            }
            R.id.iv_goods_add -> {
                buyAmount++
                tvBuyAmount?.text=buyAmount.toString()
            }
        }
    }

    fun setShoppingCarAddListener(listener: ShoppingCarAddListener) :ShoppingCarAddDialog{
        this.listener=listener
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_shopping_car_add
    }

    interface ShoppingCarAddListener {
        /**
         * 确认添加
         */
        fun onConfirmAdd(buyAmount:Int)
    }
}
