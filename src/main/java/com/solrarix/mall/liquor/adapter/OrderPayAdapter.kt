/*
 * Binds one row per store on the order-payment screen: a nested vertical list of that store's
 * goods, a price breakdown and a remark box. convertView sums price times buyNum over the goods
 * and subtracts the coupon. It subtracts the full reduction only when the threshold is met and
 * orderType is outside 4..6. It adds the delivery fee and clamps the result at zero. Typing in the
 * remark box writes back into item.orderRemark, so the entity list keeps the user's input. Coupon
 * taps go to the ViewClickListener set through setOnViewClickListener.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.formatDouble
import com.solrarix.mall.liquor.model.ShoppingCarEntity

class OrderPayAdapter(
        context: Context, data: ArrayList<ShoppingCarEntity>?, layoutId: Int
) : CommonAdapter<ShoppingCarEntity>(context, data, layoutId) {

    private var listener: ViewClickListener? = null

    // 订单类型
    var orderType = 0

    override fun convertView(viewHolder: ViewHolder, item: ShoppingCarEntity, position: Int) {

        // 店铺名称
        viewHolder.setText(R.id.tv_store_name, item.storeName)

        val goodsList = item.goodsList

        val rvGoodsList = viewHolder.getView<RecyclerView>(R.id.rv_goods_list)

        var goodsTotal = 0.0
        // An empty or null goods list hides the nested list and leaves goodsTotal at 0, so the
        // subtotal is delivery fee minus coupon, floored at 0.
        if (goodsList != null && goodsList.size > 0) {
            rvGoodsList.visibility = View.VISIBLE
            val goodsAdapter = OrderPayGoodsAdapter(mContext, goodsList, R.layout.recycler_item_order_pay_goods)
            val manager = LinearLayoutManager(mContext)
            manager.orientation = LinearLayoutManager.VERTICAL
            rvGoodsList.layoutManager = manager
            rvGoodsList.adapter = goodsAdapter

            for (goods in goodsList) {
                goodsTotal += goods.price * goods.buyNum
            }
        } else {
            rvGoodsList.visibility = View.GONE
        }

        // 满减
        val fullMoney = item.fullMoney

        // 减多少钱
        val reduceMoney = item.reduceMoney

        // orderType 4, 5 or 6 hides the delivery-fee and coupon rows and turns off the full
        // reduction; any other value shows both rows.
        val isFullReduce = 4 <= orderType && 6 >= orderType

        // 是否满减
        val ifFullReduce = (!isFullReduce && fullMoney > 0
                && goodsTotal >= fullMoney)

        // 多少优惠劵
        val couponMoney = item.couponMoney

        // 物流费
        val deliveryFee = item.deliveryFee

        // 总金额
        var totalMoney = goodsTotal + deliveryFee - couponMoney

        // Example: goods 100, delivery 10, coupon 5, fullMoney 80 and reduceMoney 20 give 100 + 10
        // - 5 - 20 = 85.
        totalMoney -= if (ifFullReduce) reduceMoney else 0.0

        // A coupon plus reduction larger than goods and delivery would go negative; the subtotal
        // shows 0 instead.
        if (totalMoney < 0) {
            totalMoney = 0.0
        }

        //满减
        viewHolder.setVisible(R.id.fl_full_reduce, ifFullReduce)
        // The text is set even when the row is hidden, so it is ready if the row shows on a later
        // bind.
        viewHolder.setText(R.id.tv_full_reduce, "-¥" + formatDouble(reduceMoney))

        // 运费
        viewHolder.setVisible(R.id.fl_delivery_fee, !isFullReduce)
        viewHolder.setText(R.id.tv_delivery_fee, "¥" + formatDouble(deliveryFee))

        // 优惠劵
        viewHolder.setVisible(R.id.fl_select_coupon, !isFullReduce)
        // A coupon of zero or less leaves the text empty rather than showing "-¥0".
        viewHolder.setText(R.id.tv_select_coupon, if (couponMoney <= 0) "" else "-¥" + formatDouble(couponMoney))

        // 小计
        viewHolder.setText(R.id.tv_total_amount, "¥" + formatDouble(totalMoney))

        // 选择优惠劵
        viewHolder.setOnClickListener(R.id.fl_select_coupon, object : View.OnClickListener {
            override fun onClick(v: View) {
                if (listener != null) {
                    listener!!.startSelectCouponPage(item)
                }
            }
        })

        // 输入留言
        val etRemark = viewHolder.getView<EditText>(R.id.et_order_remark)

        // 先移除上一个TextWatcher,避免加载时会触发以下
        val tag = etRemark.tag
        // A recycled row still has the watcher from its previous bind, which points at the old
        // item; without removing it, the setText below would copy this item's remark into the old
        // item.
        if (tag is TextWatcher) {
            etRemark.removeTextChangedListener(tag)
        }

        etRemark.setText(item.orderRemark)
        // Puts the cursor after the restored remark.
        etRemark.setSelection(etRemark.length())

        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                item.orderRemark = s.toString()
            }

            override fun afterTextChanged(s: Editable) {
            }
        }

        etRemark.addTextChangedListener(watcher)
        // The tag keeps this watcher so the next bind of this view can remove it.
        etRemark.tag = watcher
    }

    fun setOnViewClickListener(listener: ViewClickListener) {
        this.listener = listener
    }

    interface ViewClickListener {
        fun startSelectCouponPage(item: ShoppingCarEntity)
    }
}
