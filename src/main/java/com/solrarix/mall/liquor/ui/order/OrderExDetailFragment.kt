/*
 * Shows one order passed in through the fragment arguments and offers a single action that depends
 * on its status. viewCreate reads the order into the order field and wires the back button and the
 * action button. onEnterAnimationEnd fills the status, contact, address, goods, totals and order
 * codes from that same field. dataObserver handles the view model's receipt result and its errors.
 * Because order is set in viewCreate and only read afterwards, viewCreate must run before the
 * other steps for the screen to show real data.
 */
package com.solrarix.mall.liquor.ui.order

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.renvafen.utils.UIUtils
import com.renvafen.widget.AppTitleBar
import com.renvafen.widget.IosAlertDialog
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.OrderExGoodsAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.OrderGoodsEntity
import com.solrarix.mall.liquor.model.OrderListEntity

class OrderExDetailFragment : MVVMFragment<OrderViewModel>(){

    companion object {
        /**
         * Callers must put the order under the key "order_detail", because viewCreate reads that
         * key. viewCreate also dereferences arguments with !!, so a fragment built without a
         * bundle fails there.
         */
        fun newInstance(args: Bundle): OrderExDetailFragment {
            val fragment = OrderExDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun createViewModel(): OrderViewModel  = OrderViewModel(context)

    override fun getLayoutId(): Int  = R.layout.fragment_order_ex_detail

    private var order: OrderListEntity? = null

    override fun viewCreate(savedInstanceState: Bundle) {
        setStatusBarColor(R.color.colorPrimary)
        view!!.findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener(View.OnClickListener {
            pop()
        })

        // If the key is missing, order stays null and every later step treats the status as -1.
        order = arguments!!.getParcelable("order_detail")

        view!!.findViewById<TextView>(R.id.tv_order_menu).setOnClickListener {
            // Only statuses 1 and 2 have a branch. A null order or status becomes -1, and that
            // click does nothing, as do clicks for statuses 0 and 3.
            when(order?.orderStatus?:-1){
                1 -> {
                    IosAlertDialog(context).builder().setTitle("提示")
                            .setMsg("是否确认收货")
                            .setNegativeButton(getString(R.string.cancel),null)
                            .setPositiveButton(getString(R.string.confirm), View.OnClickListener{
                                // The loading indicator shown here is dismissed by either observer
                                // registered in dataObserver.
                                mActivity.showLoading()
                                mViewModel?.orderReceive(order?.orderId)
                            }).show()
                }
                2 -> {
                    val bundle = Bundle()
                    bundle.putParcelable("order_detail",order)
                    // Passes the same order, under the same key, to the comment screen.
                    start(OrderCommentFragment.newInstance(bundle))
                }
            }

        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // For example, a null order gives -1, which shows the cancelled text and the not-received
        // icon and hides the action row.
        val statusCode = order?.orderStatus?:-1
        val statusText = when(statusCode){
            0-> "等待商家发货"
            1-> "商家已发货"
            2-> "订单已送达"
            3-> "订单已完成"
            else-> "订单已取消"
        }
        view!!.findViewById<TextView>(R.id.tv_order_status).setText(statusText)
        // Statuses 2 and 3 get the received icon. Every other value, including -1 and 4, gets the
        // not-received icon.
        view!!.findViewById<ImageView>(R.id.iv_order_status).setImageResource(
                if(statusCode ==0||statusCode ==1)
                    R.drawable.ic_order_goods_not_receive
                else if(statusCode ==2||statusCode ==3)
                    R.drawable.ic_order_goods_received
                else
                    R.drawable.ic_order_goods_not_receive
        )
        view!!.findViewById<TextView>(R.id.tv_user_name).text = String.format("联系人：%1\$s",order?.contact)
        view!!.findViewById<TextView>(R.id.tv_user_phone).text = order?.contactPhone
        // String.format writes any null address part as the text "null".
        view!!.findViewById<TextView>(R.id.tv_user_address).text = String.format("上门地址：%1\$s%2\$s%3\$s%4\$s",
                order?.provinceName,order?.cityName,order?.countyName,order?.detailedAddress)
        val goodsList = order?.goodsList
        if (goodsList != null) {
            showGoodsList(goodsList)
        }
        view!!.findViewById<TextView>(R.id.tv_goods_amount).text = String.format("共计商品%1\$s件 \u00A0 \u00A0 合计：",goodsList?.size?:1)
        view!!.findViewById<TextView>(R.id.tv_order_money).text = String.format("%1\$s酒币",order?.totalPoints)
        view!!.findViewById<TextView>(R.id.tv_order_remark).text = String.format("备注：%1\$s",order?.orderNote)
        view!!.findViewById<TextView>(R.id.tv_order_code).text = order?.orderNo
        view!!.findViewById<TextView>(R.id.tv_order_time).text = order?.createTime

        // The action row shows only for status 1, 2 or 3. Its label comes from the next
        // statement.
        view!!.findViewById<LinearLayout>(R.id.ll_order_menu).visibility =
                if (1 <= statusCode && 3 >= statusCode) View.VISIBLE else View.GONE
        view!!.findViewById<TextView>(R.id.tv_order_menu).text = when(statusCode){
            1 -> "确认收货"
            2 -> "去评价"
            else -> "订单详情"
        }
    }

    /**
     * A new adapter and a vertical LinearLayoutManager are attached each time this runs, so it
     * replaces any list already shown.
     */
    private fun showGoodsList(list: ArrayList<OrderGoodsEntity>) {
        val adapter = OrderExGoodsAdapter(context, list, R.layout.recycler_item_order_ex_goods)
        view!!.findViewById<RecyclerView>(R.id.rv_order_goods).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rv_order_goods).adapter = adapter
    }

    override fun dataObserver() {
        super.dataObserver()
        // The value passed to onChange is ignored. On success, this screen is swapped for
        // OrderActionFragment with type 2 and the same order. Because startWithPop removes this
        // fragment, back does not return here.
        registerObserver(mViewModel?.orderReceiveData, object : Observer<Any> {
            override fun onChange(t: Any?) {
                mActivity.dismissLoading()
                val bundle = Bundle()
                bundle.putInt("type",2)
                bundle.putParcelable("order_detail",order)
                startWithPop(OrderActionFragment.newInstance(bundle))
            }
        })
        // Errors from any view-model call dismiss the loading indicator and show the message as a
        // toast.
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(t: String?) {
                mActivity.dismissLoading()
                UIUtils.showToast(context,t)
            }
        })
    }


}
