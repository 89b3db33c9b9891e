/*
 * Binds order rows into a RecyclerView list and picks the row layout by orderType: type 8 and type
 * 7 orders get delegates registered in init, and convertView binds the row for the layout given to
 * the constructor. Each binder maps the numeric orderStatus to a status label, a bottom-button
 * label and a matching click action. When an order has goods, a nested list is filled with its own
 * adapter, and taps on its items are forwarded to this adapter's item click listener as taps on
 * the whole order row. Actions that need the host go through the ViewClickListener, while review
 * screens are opened by posting a StartBrotherEvent on RxBus.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewDelegate
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.renvafen.widget.IosAlertDialog
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.model.OrderListEntity
import com.solrarix.mall.liquor.model.event.StartBrotherEvent
import com.solrarix.mall.liquor.ui.order.OrderCommentFragment
import java.text.ParseException
import java.text.SimpleDateFormat

class OrderListAdapter(context: Context, data: ArrayList<OrderListEntity>, layoutId: Int) : CommonAdapter<OrderListEntity>(context, data, layoutId) {
    /**
     * Host callbacks for receive, refund, remind and store actions. The field stays null until
     * setOnViewClickListener is called, and every use goes through ?., so those clicks do nothing
     * until a listener is set.
     */
    private var listener: ViewClickListener? = null


    init {
        // Claims orderType 8 rows; a null item never matches because null == 8 is false.
        addItemViewDelegate(object : ItemViewDelegate<OrderListEntity> {
            override fun isForViewType(item: OrderListEntity?, position: Int): Boolean {
                return item?.orderType == 8
            }

            override fun getItemViewLayoutId(): Int {
                return R.layout.recycler_item_order_life
            }

            override fun convert(holder: ViewHolder, t: OrderListEntity, position: Int) {
                convertOrderLifeView(holder, t)
            }

        })
        // Claims orderType 7 rows and passes the adapter position through, so taps on nested goods
        // can report the outer row.
        addItemViewDelegate(object : ItemViewDelegate<OrderListEntity> {
            override fun isForViewType(item: OrderListEntity?, position: Int): Boolean {
                return item?.orderType == 7
            }

            override fun getItemViewLayoutId(): Int {
                return R.layout.recycler_item_order_exchange
            }

            override fun convert(holder: ViewHolder, t: OrderListEntity, position: Int) {
                convertOrderExchangeView(holder, t, position)
            }

        })
    }

    /**
     * Store name, description and price are fixed text here; only the status label, contact
     * visibility and bottom button depend on orderStatus. Status 2, 3 and 4 have their own labels,
     * and any other value, including 0 and 1, falls to the last label.
     */
    private fun convertOrderLifeView(viewHolder: ViewHolder, item: OrderListEntity) {

        val orderStatus = item.orderStatus

        viewHolder.setText(R.id.tv_store_name, "传统中式推拿")
        val status = when (orderStatus) {
            3 -> "待评价"
            4 -> "已完成"
            2 -> "进行中"
            else -> "已取消"
        }
        viewHolder.setText(R.id.tv_status, status)
        viewHolder.setText(R.id.tv_desc, "60分钟")

        viewHolder.setText(R.id.tv_price, "实付：¥ 289.00")

        // The contact view is visible only for status 2 and 3.
        viewHolder.setVisible(R.id.tv_order_contact, orderStatus >= 2
                && orderStatus <= 3)

        viewHolder.setText(R.id.tv_order_bottom_btn, when (orderStatus) {
            3 -> "去评价"
            2 -> "确认完成"
            else -> "查看订单"
        })
        // The listener captures orderStatus and item from this bind; each rebind of a recycled
        // holder installs a new listener, so it always acts on the row's current order.
        viewHolder.setOnClickListener(R.id.tv_order_bottom_btn, object : View.OnClickListener {

            override fun onClick(v: View?) {
                // Status 3 opens the comment screen with the whole entity under "order_detail".
                // putParcelable requires OrderListEntity to be Parcelable, so that screen receives
                // a parcelled form of it.
                when (orderStatus) {
                    3 -> {
                        val bundle = Bundle()
                        bundle.putParcelable("order_detail", item)
                        // Navigation is posted as an event because the adapter holds no fragment
                        // to start the screen from.
                        RxBus.getDefault().post(StartBrotherEvent(OrderCommentFragment.newInstance(bundle)))
                    }
                    2 ->
                        IosAlertDialog(mContext).builder().setTitle("提示")
                                .setMsg("是否确认收货")
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {

                                    override fun onClick(v: View?) {

                                    }
                                }).show()
                    else -> {
                    }
                }
            }
        })
    }

    /**
     * Exchange orders show their total in points instead of money. The status labels cover 0, 1,
     * 2, 3 and -9, with every other value shown as cancelled; the bottom button acts only for
     * status 1 (confirm receipt) and status 2 (review).
     */
    private fun convertOrderExchangeView(viewHolder: ViewHolder, item: OrderListEntity, position: Int) {
        val orderStatus = item.orderStatus

        val status = when (orderStatus) {
            0 -> "待发货"
            1 -> "已发货"
            2 -> "待收货"
            3 -> "已完成"
            -9 -> "已退款"
            else -> "已取消"
        }
        viewHolder.setText(R.id.tv_status, status)

        val goodsList = item.goodsList
        // The nested RecyclerView comes from a recycled holder, so clearing its adapter when there
        // are no goods stops it from showing the previous order's goods.
        val recyclerView = viewHolder.getView<RecyclerView>(R.id.recycler_view)
        if (goodsList != null && goodsList.size > 0) {
            val orderGoodsAdapter = OrderExGoodsAdapter(mContext,
                    goodsList, R.layout.recycler_item_order_ex_goods)
            val layoutManager = LinearLayoutManager(mContext)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = orderGoodsAdapter
            orderGoodsAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, itemPosition: Int) {
                    // itemPosition of the inner list is ignored; the outer convertView and
                    // position are reported instead, so tapping any goods line acts like tapping
                    // the order row.
                    mOnItemClickListener.onItemClick(viewHolder.convertView, position)
                }
            })
        } else {
            recyclerView.adapter = null
        }

        // A null list counts as 1 and an empty list as 0; for example, three goods give "共计商品3件".
        val count = goodsList?.size ?: 1
        viewHolder.setText(R.id.tv_count, "共计商品${count}件 \u00a0 \u00a0 合计：")


        viewHolder.setText(R.id.tv_price, "${item.totalPoints}酒币")

        viewHolder.setVisible(R.id.tv_order_contact, orderStatus >= 2
                && orderStatus <= 3)
        viewHolder.setText(R.id.tv_order_bottom_btn, when (orderStatus) {
            1 ->
                "确认收货"
            2 ->
                "去评价"
            else ->
                "查看订单"
        })

        viewHolder.setOnClickListener(R.id.tv_order_bottom_btn, object : View.OnClickListener {

            override fun onClick(v: View?) {
                when (orderStatus) {
                    // Only the positive button of the dialog calls orderReceive, so receipt is
                    // reported only after the user confirms.
                    1 ->
                        IosAlertDialog(mContext).builder().setTitle("提示")
                                .setMsg("是否确认收货")
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {

                                    override fun onClick(v: View?) {
                                        listener?.orderReceive(item)
                                    }
                                }).show()
                    2 -> {
                        val bundle = Bundle()
                        bundle.putParcelable("order_detail", item)
                        RxBus.getDefault().post(StartBrotherEvent(OrderCommentFragment.newInstance(bundle)))
                    }
                    else -> {
                    }
                }
            }
        })

    }

    /**
     * Parses text of the form "yyyy-MM-dd HH:mm:ss" using the device's default time zone and
     * returns epoch milliseconds as a decimal string. For example, "1970-01-01 00:00:01" in a UTC
     * zone gives "1000". Text in any other shape throws ParseException.
     */
    @Throws(ParseException::class)
    fun dateToStamp(time: String?): String? {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = simpleDateFormat.parse(time)
        return date.time.toString()
    }

    /**
     * Binds the general order row: group-buy status, store link, goods list, price, status label,
     * contact and refund visibility, and the bottom action.
     */
    override fun convertView(viewHolder: ViewHolder, item: OrderListEntity, position: Int) {
        viewHolder.setText(R.id.tv_title, item.storeName)


        // 拼团状态：按秒比较拼团结束时间与当前时间
        if (!TextUtils.isEmpty(item!!.groupListBean?.groupEndTime)) {
            var endTime = dateToStamp(item!!.groupListBean?.groupEndTime);
            var currentTIme = System.currentTimeMillis().toString()
            // Dropping the last three digits turns both millisecond strings into whole seconds by
            // truncation, e.g. "1500123456789" becomes "1500123456", so the comparison below is
            // done in seconds.
            endTime = endTime?.substring(0, endTime.length - 3)
            currentTIme = currentTIme.substring(0, currentTIme.length - 3)
            Log.i("结束时间", endTime + "当前的时间戳" + currentTIme)
            // A full group counts as success whatever the time, so this check comes before the
            // deadline test.
            if (item!!.groupListBean?.hasGroupNumber == item!!.groupListBean?.groupTotalNumber) {
                viewHolder.setText(R.id.tv_group_status, "拼团成功")
            } else if (Integer.parseInt(endTime!!) > Integer.parseInt(currentTIme)) {
                if (item!!.groupListBean!!.hasGroupNumber < item!!.groupListBean!!.groupTotalNumber) {
                    viewHolder.setText(R.id.tv_group_status, "等待拼团")
                } else {
                    viewHolder.setText(R.id.tv_group_status, "拼团失败")
                }
            } else {
                viewHolder.setText(R.id.tv_group_status, "拼团失败")
            }
        } else {
            // Non-group orders get an empty label so a recycled row does not keep a previous
            // order's group status.
            viewHolder.setText(R.id.tv_group_status, "")
        }

        viewHolder.setOnClickListener(R.id.tv_title, object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.startStorePage(item)
            }
        })

        val goodsList = item.goodsList
        val recyclerView = viewHolder.getView<RecyclerView>(R.id.recycler_view)
        if (goodsList != null && goodsList.size > 0) {
            // Turning off nested scrolling leaves scrolling to the outer list.
            recyclerView.setNestedScrollingEnabled(false)

            val orderGoodsAdapter = OrderGoodsAdapter(mContext, goodsList,
                    R.layout.recycler_item_order_mall_goods)
            val layoutManager = LinearLayoutManager(mContext)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            recyclerView.layoutManager = layoutManager
            // payTime and isPicked are set before the adapter is attached, so they are already in
            // place when it binds its rows.
            orderGoodsAdapter.payTime = item.paymentTime
            orderGoodsAdapter.isPicked = item.isPicked
            recyclerView.adapter = orderGoodsAdapter
            orderGoodsAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, itemPosition: Int) {
                    mOnItemClickListener.onItemClick(viewHolder.convertView, position)
                }
            })
        } else {
            recyclerView.adapter = null
        }

        viewHolder.setText(R.id.tv_price, "合计：¥ ${item.totalMoney}")

        val orderStatus = item.orderStatus
        val isPicked = item.isPicked

        val status = when (orderStatus) {
            -1 -> "待支付"
            // isPicked == 1 splits status 0 into awaiting pickup and awaiting shipment; the
            // contact view and the bottom button use the same split.
            0 -> if (isPicked == 1) "待自提" else "待发货"
            1 -> "配送中"
            2 -> "订单已送达"
            3 -> "已完成"
            -9 -> "已退款"
            -2 -> "售后处理中"
            -3 -> "售后已完成"
            -4 -> "售后未通过"
            else -> "已取消"
        }
        viewHolder.setText(R.id.tv_status, status)


        // && binds tighter than ||, so this reads (status 1 or 2) or (status 0 and isPicked == 1).
        viewHolder.setVisible(R.id.tv_order_contact, orderStatus in 1..2
                || orderStatus == 0 && isPicked == 1)
        // The refund entry is offered only for status 2.
        viewHolder.setVisible(R.id.tv_order_refund, orderStatus == 2)

        // These labels follow the branches of the click handler below: status 0, 1 and 2 each
        // trigger an action, and other values only relabel the button.
        viewHolder.setText(R.id.tv_order_bottom_btn, when (orderStatus) {
            0 -> if (isPicked == 1)"确认取货"  else  "提醒发货"
            1 ->
                "确认收货"
            2 ->
                "去评价"
            else ->
                "查看订单"
        })

        viewHolder.setOnClickListener(R.id.tv_order_refund, object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.orderRefund(item)
            }
        })

        viewHolder.setOnClickListener(R.id.tv_order_bottom_btn, object : View.OnClickListener {

            override fun onClick(v: View?) {
                // Pickup confirmation for status 0 and receipt confirmation for status 1 both
                // report through orderReceive; a status 0 order that is not picked up asks for
                // orderRemindDelivery instead. Every host call waits for the dialog's positive
                // button.
                when (orderStatus) {
                    0 -> {
                        if (isPicked == 1) {
                            IosAlertDialog(mContext).builder().setTitle("提示")
                                    .setMsg("是否确认取货")
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {

                                        override fun onClick(v: View?) {
                                            listener?.orderReceive(item)
                                        }
                                    }).show()
                        } else {
                            IosAlertDialog(mContext).builder().setTitle("提示")
                                    .setMsg("是否提醒商家发货")
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {

                                        override fun onClick(v: View?) {
                                            listener?.orderRemindDelivery(item)
                                        }
                                    }).show()
                        }
                    }
                    1 ->
                        IosAlertDialog(mContext).builder().setTitle("提示")
                                .setMsg("是否确认收货")
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {

                                    override fun onClick(v: View?) {
                                        listener?.orderReceive(item)
                                    }
                                }).show()
                    2 -> {
                        val bundle = Bundle()
                        bundle.putParcelable("order_detail", item)
                        RxBus.getDefault().post(StartBrotherEvent(OrderCommentFragment.newInstance(bundle)))
                    }
                    else -> {
                    }
                }
            }
        })
    }

    /**
     * Holds a single listener; calling this again replaces the previous one.
     */
    fun setOnViewClickListener(listener: ViewClickListener) {
        this.listener = listener
    }

    /**
     * Each callback receives the entity bound to the row that was tapped.
     */
    interface ViewClickListener {

        fun orderReceive(item: OrderListEntity)

        fun orderRefund(item: OrderListEntity)

        fun orderRemindDelivery(item: OrderListEntity)

        fun startStorePage(item: OrderListEntity)

    }
}
