/*
 * Builds the order confirmation page from the store and goods list in its arguments. The user
 * picks delivery or self-pickup, an address, a delivery hour, a payment method and per-store
 * coupons, then the order is sent through OrderViewModel. Each change that affects money, such as
 * switching mode or choosing a coupon, rebuilds the store list adapter and then reruns
 * calculationTotalMoney, so totalMoney follows the ShoppingCarEntity values in payList. The pay
 * button checks input and chooses between a cart submission with one OrderBean per store and the
 * single-store calls for ordinary, group-buy, seckill and bargain orders; wallet and
 * stored-value-card payments first check the balance and ask for a payment password. Server
 * results reach the page through the observers registered in dataObserver, and the coupon and
 * address screens report back through onFragmentResult.
 */
package com.solrarix.mall.liquor.ui.order

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.pickerview.TimePickerView
import com.renvafen.utils.AutoUtils
import com.renvafen.utils.StringUtil
import com.renvafen.utils.UIUtils
import com.renvafen.widget.IosAlertDialog
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.adapter.OrderPayAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.getTimeFormat3
import com.solrarix.mall.liquor.getTimeFormat4
import com.solrarix.mall.liquor.model.AddressListEntity
import com.solrarix.mall.liquor.model.OrderPayEntity
import com.solrarix.mall.liquor.model.OrderPayModel
import com.solrarix.mall.liquor.model.OrderSubmitEntity
import com.solrarix.mall.liquor.model.ShoppingCarEntity
import com.solrarix.mall.liquor.ui.address.AddressSelectFragment
import com.solrarix.mall.liquor.ui.pay.PayPwdUpFragment
import com.solrarix.mall.liquor.ui.wallet.CouponSelectFragment
import com.solrarix.mall.liquor.widget.OrderPayDialog
import com.solrarix.mall.liquor.widget.OrderPayPwdDialog
import kotlinx.android.synthetic.main.fragment_order_submit.*
import java.util.Calendar
import java.util.Date

/**
 * 订单提交界面
 */
class OrderSubmitFragment : MVVMFragment<OrderViewModel>(), View.OnClickListener {

    //订单支付列表
    private var payList: ArrayList<ShoppingCarEntity>? = null
    //订单类型
    private var orderType: Int = 0
    //支付方式
    private var payType: Int = 1
    //用户地址id
    private var addressId: Int = 0
    //配送时间
    private var deliveryTime: String? = null
    //订单总金额
    private var totalMoney: Double = 0.0
    //是否选择自提
    private var isPicked: Boolean = false
    //是否可以自提,false时订单中含有不支持自提的店铺
    private var isCanPicked: Boolean = true
    //是否来自购物车
    private var isFromCar: Boolean = false

    //团购商品id
    private var groupBuyId: Int = 0
    // 秒杀商品id
    private var secKillId: Int = 0
    // 砍价商品id
    private var bargainId: Int = 0

    /**
     * Built on the first tap of the delivery-time row and reused after that; onBackPressedSupport
     * also checks it, so Back closes the picker before it leaves the page.
     */
    private var pvTime: TimePickerView? = null
    /**
     * Created on the first tap of the payment row and kept; its listener sets both the visible
     * label and payType.
     */
    private var payTypeDialog: OrderPayDialog? = null

    /**
     * Store whose coupon button was tapped last; onFragmentResult writes the returned coupon id
     * and amount into this entity before the list and totals are rebuilt.
     */
    private var mSelectCar: ShoppingCarEntity? = null

    companion object {
        /**
         * Passed to startForResult and matched in onFragmentResult to tell a coupon result from an
         * address result.
         */
        private const val REQUEST_CODE_SELECT_COUPON: Int = 1
        private const val REQUEST_CODE_SELECT_ADDRESS: Int = 2

        /**
         * Argument keys read in viewCreate; a missing int key reads as 0 and a missing boolean as
         * false, so an unset promotion id arrives as 0.
         */
        const val EXTRA_PAY_LIST: String = "pay_list"
        const val EXTRA_ORDER_TYPE: String = "order_type"
        const val EXTRA_FROM_CAR: String = "from_car"
        const val EXTRA_GROUP_BUY_ID: String = "group_buy_id"
        const val EXTRA_SEC_KILL_ID: String = "sec_kill_id"
        const val EXTRA_BARGAIN_ID: String = "bargain_id"

        /**
         * Callers fill the Bundle with the EXTRA_ keys; viewCreate reads arguments with !!, so a
         * fragment created without a Bundle throws when its view is created.
         */
        fun newInstance(args: Bundle): OrderSubmitFragment {
            val fragment = OrderSubmitFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Supplies the view model used for address loading and for every order submission.
     */
    override fun createViewModel(): OrderViewModel? {
        return OrderViewModel(context)
    }

    override fun getLayoutId(): Int = R.layout.fragment_order_submit

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.colorPrimary)

        // The back arrow in the title bar closes this fragment.
        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })

        // All page state comes from the arguments; payList can be null when its key is absent, and
        // onEnterAnimationEnd then turns self-pickup off.
        orderType = arguments!!.getInt(EXTRA_ORDER_TYPE)
        payList = arguments!!.getParcelableArrayList(EXTRA_PAY_LIST)
        isFromCar = arguments!!.getBoolean(EXTRA_FROM_CAR)
        groupBuyId = arguments!!.getInt(EXTRA_GROUP_BUY_ID)
        secKillId = arguments!!.getInt(EXTRA_SEC_KILL_ID)
        bargainId = arguments!!.getInt(EXTRA_BARGAIN_ID)

        //切换到自提
        fl_delivery_switch.setOnClickListener(this)
        //切换到配送
        fl_picked_switch.setOnClickListener(this)
        //选择收货地址
        ll_select_address.setOnClickListener(this)
        //选择支付方式
        ll_pay_type.setOnClickListener(this)
        //选择配送时间
        rl_delivery_time.setOnClickListener(this)
        //支付
        tv_order_pay.setOnClickListener(this)
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        // Starts loading the default address; the result arrives through defaultAddressData in
        // dataObserver, which fills the address fields and sets addressId.
        mViewModel?.getDefaultAddress()

        // The placeholder stays until an address is delivered or picked; while addressId is 0, a
        // delivery order cannot be submitted.
        tv_user_address.text = "选择收货地址"

        // Orders of type 4 hide the delivery-time row, and the group-buy submit call takes no
        // delivery time.
        if (orderType == 4) {
            //团购订单不显示配送时间
            rl_delivery_time.visibility = View.GONE
        } else {
            //设置默认配送时间
            val deliveryTimeMs = System.currentTimeMillis() + 60 * 60 * 1000
            // The default delivery time is one hour from now, so a page opened at 14:20 starts at
            // 15:20; deliveryTime holds the value sent with the order and the label is built from
            // the same instant.
            deliveryTime = getTimeFormat3(deliveryTimeMs)
            tv_delivery_time.text = String.format("今日 %1\$s时", getTimeFormat4(deliveryTimeMs))
        }

        // The pickup phone defaults to the logged-in user's phone.
        et_reserve_phone.setText(UserDataUtil.getUser().phone)
        // Puts the cursor after the prefilled number.
        et_reserve_phone.setSelection(et_reserve_phone.text.length)

        //默认支付宝支付
        tv_pay_type.text = "支付宝"

        // Rendering and totals run first. Pickup then stays allowed only if every store has
        // supportSelfTake equal to 0, and a null or any other value turns it off; with no list at
        // all, pickup is off.
        if (payList != null) {
            showStorePay(payList!!)
            calculationTotalMoney()
            payList?.forEach {
                if (it.supportSelfTake == null || it.supportSelfTake != 0) {
                    isCanPicked = false
                }
            }
        } else {
            isCanPicked = false
        }
    }

    /**
     * 展示店铺商品
     */
    private fun showStorePay(list: ArrayList<ShoppingCarEntity>?) {
        // A new adapter is created on each call, so every place that changes deliveryFee or coupon
        // values calls this again to redraw the rows.
        val payAdapter = OrderPayAdapter(context, list, R.layout.recycler_item_order_pay)
        initLinearLayoutManager(rv_order_store, RecyclerView.VERTICAL)
        // The order type is set on the adapter before it is attached to the RecyclerView.
        payAdapter.orderType = orderType
        rv_order_store.adapter = payAdapter

        payAdapter.setOnViewClickListener(object : OrderPayAdapter.ViewClickListener {
            // Remembers the tapped store for onFragmentResult and sends the coupon screen the
            // store id, its current coupon id and its goods subtotal; for example, items at 12.5 ×
            // 2 and 30 × 1 give goods_money 55.0.
            override fun startSelectCouponPage(item: ShoppingCarEntity) {
                mSelectCar = item

                var goodsTotalMoney = 0.0
                item.goodsList?.forEach {
                    goodsTotalMoney += it.price * it.buyNum
                }

                val bundle = Bundle()
                bundle.putInt("store_id", item.storeId)
                bundle.putInt("user_coupon_id", item.userCouponId)
                bundle.putDouble("goods_money", goodsTotalMoney)
                startForResult(CouponSelectFragment.newInstance(bundle), REQUEST_CODE_SELECT_COUPON)
            }
        })
    }

    /**
     * 计算订单总金额
     */
    private fun calculationTotalMoney() {
        // Recomputes totalMoney from zero on each call, so it can be rerun after any change. For
        // each store it adds goods and deliveryFee and subtracts couponMoney, plus reduceMoney
        // when eligible; the discount label sums coupons and the reductions that were applied.
        var totalCouponDiscountMoney = 0.0
        totalMoney = 0.0
        //计算店铺商品总金额
        payList?.forEach {
            var storeGoodsMoney = 0.0
            it.goodsList?.forEach {
                storeGoodsMoney += it.price * it.buyNum
            }
            totalMoney += storeGoodsMoney
            // The full-reduction check compares this store's own goods amount, before its
            // delivery fee and coupon are applied. Single-store example: goods 100, fullMoney 100,
            // reduceMoney 10, deliveryFee 8, couponMoney 5 gives 100 + 8 - 5 - 10 = 93 payable
            // and 15 shown as discount.
            val fullMoney = it.fullMoney
            val reduceMoney = it.reduceMoney
            //团购、秒杀、砍价订单不参与满减
            val isUseFull =
                (orderType < 4 || orderType > 6) && fullMoney > 0 && storeGoodsMoney >= fullMoney

            // Eligibility is checked per store, not on the order total: two stores with goods of
            // 60 and 50 and fullMoney 100 each get no reduction, even though the order comes to
            // 110.
            totalMoney += it.deliveryFee
            totalMoney -= it.couponMoney
            if (isUseFull) {
                totalMoney -= reduceMoney
                totalCouponDiscountMoney += it.couponMoney + reduceMoney
            } else {
                totalCouponDiscountMoney += it.couponMoney
            }
        }
        // A negative sum, for example coupons larger than goods plus fee, is raised to 0 for
        // display and for the balance checks at payment; the discount amount is left as it is.
        if (totalMoney < 0) totalMoney = 0.0
        // Both amounts are rounded to cents and printed in a Double's string form, e.g. 93.0.
        tv_order_money.text = String.format("¥%1\$s", Math.round(totalMoney * 100) / 100.0)
        tv_discount_money.text = String.format("已优惠¥%1\$s", Math.round(totalCouponDiscountMoney * 100) / 100.0)
    }

    /**
     *监听后退键事件
     */
    override fun onBackPressedSupport(): Boolean {
        // Copied to a local val so the smart cast to non-null holds for the isShowing and dismiss
        // calls.
        val pvTime = pvTime
        // Returning true consumes Back while the time picker is open; otherwise default navigation
        // runs.
        return if (pvTime != null && pvTime.isShowing) {
            pvTime.dismiss()
            true
        } else {
            super.onBackPressedSupport()
        }
    }

    /**
     * 点击事件
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Switching to delivery shows the address block, hides the pickup phone row, shows the
            // delivery-time row unless the order type is 4, and resizes the header background.
            R.id.fl_picked_switch -> {
                //选中配送
                ll_delivery_info.visibility = View.VISIBLE
                ll_picked_info.visibility = View.GONE
                rl_delivery_time.visibility =
                    if (orderType == 4) View.GONE else View.VISIBLE
                rl_reserve_phone.visibility = View.GONE
                dl_top_bg.layoutParams.height = AutoUtils.getDisplayHeightValue(472)

                //添加配送费
                val appConfig = UserDataUtil.getAppConfig()
                // The delivery fee is 0 for order types 4 to 6 and otherwise the app config
                // freight, or 0 when there is no config; a freight of 8 adds 8 per store to the
                // total.
                payList?.forEach {
                    it.deliveryFee =
                        if (orderType in 4..6) 0.0
                        else appConfig?.freight ?: 0.0
                }
                // The redraw and the recompute must follow the fee change so the list and the
                // total both reflect it.
                showStorePay(payList)
                calculationTotalMoney()

                // At submit time, isPicked decides whether addressId or the pickup phone is
                // checked and which type and pickup flag are sent.
                isPicked = false
            }

            // Switching to self-pickup is refused with a toast when isCanPicked is false; the
            // wording depends on whether the order came from the cart.
            R.id.fl_delivery_switch -> {
                //选中自提
                if (!isCanPicked) {
                    UIUtils.showToast(
                        context,
                        if (isFromCar) "订单中含有不支持自提店铺" else "当前店铺不支持自提"
                    )
                    return
                }
                // Shows the pickup block and phone field, hides the address and delivery time, and
                // shrinks the header background.
                ll_delivery_info.visibility = View.GONE
                ll_picked_info.visibility = View.VISIBLE
                rl_delivery_time.visibility = View.GONE
                rl_reserve_phone.visibility = View.VISIBLE
                dl_top_bg.layoutParams.height = AutoUtils.getDisplayHeightValue(228)

                //去除配送费
                payList?.forEach {
                    // Pickup sets every store's delivery fee to zero before the list is redrawn
                    // and totals recomputed.
                    it.deliveryFee = 0.0
                }
                showStorePay(payList)
                calculationTotalMoney()

                isPicked = true
            }

            R.id.ll_pay_type -> {
                //选择支付方式
                if (payTypeDialog == null) {
                    // Tapping outside does not close this dialog, so a payment type has to be
                    // chosen or the dialog dismissed by its own controls.
                    payTypeDialog = OrderPayDialog(context)
                        .builder()
                        .setOrderPayListener(object : OrderPayDialog.OrderPayListener {
                            override fun onPayType(type: Int) {
                                tv_pay_type.text =
                                    when (type) {
                                        1 -> "钱包"
                                        2 -> "支付宝"
                                        3 -> "微信"
                                        4 -> "电子储值卡"
                                        else -> "未知"
                                    }
                                // Dialog codes map to different payType codes: 1 wallet becomes 2,
                                // 2 Alipay becomes 1, 3 WeChat becomes 0, 4 stored-value card
                                // becomes 3, and anything else falls back to 1. The pay button and
                                // addOrderSuccess work with these payType codes.
                                payType = when (type) {
                                    1 -> 2
                                    2 -> 1
                                    3 -> 0
                                    4 -> 3
                                    else -> 1
                                }
                            }
                        })
                    payTypeDialog?.setCanceledOnTouchOutside(false)
                }
                payTypeDialog?.show()
            }

            R.id.rl_delivery_time -> {
                //选择配送时间
                if (pvTime == null) {
                    // The picker shows hours only, does not wrap around, is limited to the current
                    // year and starts at the current time.
                    pvTime = TimePickerView(context, TimePickerView.Type.HOURS)
                    pvTime!!.setCyclic(false)
                    val year = Calendar.getInstance().get(Calendar.YEAR)
                    pvTime!!.setRangeYear(year, year)
                    pvTime!!.setTime(Date())
                    pvTime!!.setCancelable(true)
                    pvTime!!.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                        override fun onTimeSelect(date: Date) {
                            // A selection updates both the label and deliveryTime from the same
                            // timestamp, which keeps them in step.
                            val time = date.time
                            tv_delivery_time.text =
                                String.format("今日 %1\$s时", getTimeFormat4(time))
                            deliveryTime = getTimeFormat3(time)
                        }
                    })
                }
                pvTime?.show()
            }

            R.id.ll_select_address -> {
                //选择收货地址
                startForResult(AddressSelectFragment(), REQUEST_CODE_SELECT_ADDRESS)
            }

            R.id.tv_order_pay -> {
                //支付
                val reservePhone = et_reserve_phone
                    .text
                    .toString()
                    .trim()
                // Pickup orders need a non-blank phone; delivery orders need an addressId other
                // than 0, which only the default address or an address chosen on the address
                // screen provides.
                if (isPicked) {
                    if (reservePhone.isEmpty()) {
                        UIUtils.showToast(context, "请输入预留手机号")
                        return
                    }
                } else {
                    if (addressId == 0) {
                        UIUtils.showToast(context, "请选择收货地址")
                        return
                    }
                }
                // Loading is shown before the branches; payment paths that stop for checks or wait
                // for a password hide it again.
                mActivity.showLoading()

                if (isFromCar) {
                    // Cart orders send one OrderBean per store with that store's cart ids, remark
                    // and coupon id; a coupon id of 0 means no coupon and is sent as null.
                    val orderList = arrayListOf<OrderSubmitEntity.OrderBean>()
                    payList?.forEach {
                        val cartIdList = arrayListOf<Int>()
                        it.goodsList?.forEach {
                            cartIdList.add(it.cartId)
                        }
                        val userCouponId = it.userCouponId
                        val storeId = it.storeId
                        val orderRemark = it.orderRemark
                        orderList.add(
                            OrderSubmitEntity.OrderBean(
                                storeId,
                                orderRemark, cartIdList,
                                if (userCouponId == 0) null else userCouponId
                            )
                        )
                    }

                    // Pay types other than 2 and 3 submit at once with no password; the server
                    // reply comes back through orderPayData to addOrderSuccess.
                    if (payType != 2 && payType != 3) {
                        // For pickup, the order type is sent as 1 with pickup flag 1; otherwise
                        // the page's orderType is sent with flag 0.
                        OrderSubmitEntity(
                            addressId,
                            deliveryTime,
                            payType,
                            null,
                            reservePhone,
                            if (isPicked) 1 else orderType,
                            if (isPicked) 1 else 0,
                            orderList
                        ).apply {
                            //添加订单
                            mViewModel?.addOrderCar(this)
                        }
                    } else {
                        // Wallet (2) and stored-value card (3) need a balance check against
                        // totalMoney and a payment password, so loading stays hidden until the
                        // password is entered.
                        mActivity.dismissLoading()
                        // For example, a wallet balance of 50 against a total of 93 stops here
                        // with a toast.
                        if (payType == 2 && UserDataUtil.getUser().balance < totalMoney) {
                            //余额不足
                            UIUtils.showToast(context, "余额不足，无法完成支付")
                            return
                        }
                        if (payType == 3 && UserDataUtil.getUser().cardBalance < totalMoney) {
                            //储值卡余额不足
                            UIUtils.showToast(context, "储值卡余额不足，无法完成支付")
                            return
                        }
                        // Without a saved payment password, the user is offered the password setup
                        // screen and no order is sent.
                        if (StringUtil.isEmpty(UserDataUtil.getUser().payPassword)) {
                            //支付密码为空,需要设置
                            IosAlertDialog(context).builder()
                                .setTitle("提示")
                                .setMsg("您还未设置支付密码，现在去设置?")
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener{
                                    override fun onClick(view: View?) {
                                        start(PayPwdUpFragment())
                                    }
                                }).show()
                            return
                        }
                        // The request is built inside the callback, so addressId, deliveryTime,
                        // payType and isPicked are read when the password is entered, not when the
                        // dialog opens.
                        OrderPayPwdDialog(context).builder()
                            .setOnInputDoneListener(object :OrderPayPwdDialog.OnInputDoneListener{
                                override fun payPassword(password: String) {
                                    mActivity.showLoading()
                                    OrderSubmitEntity(
                                        addressId,
                                        deliveryTime,
                                        payType,
                                        password,
                                        reservePhone,
                                        if (isPicked) 1 else orderType,
                                        if (isPicked) 1 else 0,
                                        orderList
                                    ).apply {
                                        //添加订单
                                        mViewModel?.addOrderCar(this)
                                    }
                                }
                            })
                            .setCanceledOnTouchOutside(false).show()
                    }
                } else {
                    // Direct purchases take store id, goods ids, quantities, remark and coupon
                    // from payList; each entry overwrites the previous values, so the last entry's
                    // data is what gets sent.
                    var storeId = 0
                    var goodsIds: IntArray? = null
                    var buyNums: IntArray? = null
                    var orderRemark: String? = null
                    var userCouponId: Int = 0
                    payList?.forEach {
                        storeId = it.storeId
                        val goodsList = it.goodsList
                        // The arrays are replaced only for a non-empty goods list, so they stay
                        // null when no entry has goods.
                        if (goodsList != null && goodsList.isNotEmpty()) {
                            goodsIds = IntArray(goodsList.size)
                            buyNums = IntArray(goodsList.size)
                            for (i in 0 until goodsList.size) {
                                val goodsData = goodsList[i]
                                goodsIds!![i] = goodsData.goodsId
                                buyNums!![i] = goodsData.buyNum
                            }
                        }
                        orderRemark = it.orderRemark
                        userCouponId = it.userCouponId
                    }

                    if (payType != 2 && payType != 3) {
                        // Types 4, 5 and 6 go to the group-buy, seckill and bargain calls with
                        // their promotion id and quantities but no goods ids or coupon; any other
                        // type uses addOrder. Only the group-buy call takes no delivery time.
                        when (orderType) {
                            4 -> {
                                //团购
                                mViewModel?.addOrderGroupBuy(
                                    groupBuyId,
                                    storeId,
                                    addressId,
                                    buyNums,
                                    reservePhone,
                                    orderType, payType,
                                    orderRemark,
                                    null,
                                    if (isPicked) 1 else 0
                                )
                            }

                            5 -> {
                                //秒杀
                                mViewModel?.addOrderSecKill(
                                    secKillId,
                                    storeId,
                                    addressId,
                                    buyNums,
                                    reservePhone,
                                    deliveryTime,
                                    orderType, payType,
                                    orderRemark,
                                    null,
                                    if (isPicked) 1 else 0
                                )
                            }

                            6 -> {
                                //砍价
                                mViewModel?.addOrderBargain(
                                    bargainId,
                                    storeId,
                                    addressId,
                                    buyNums,
                                    reservePhone,
                                    deliveryTime,
                                    orderType, payType,
                                    orderRemark,
                                    null,
                                    if (isPicked) 1 else 0
                                )
                            }

                            else -> {
                                // addOrder sends type 1 for pickup, as the cart path does; the
                                // promotion calls always send orderType itself and carry pickup
                                // only in the last flag.
                                mViewModel?.addOrder(
                                    storeId,
                                    addressId,
                                    goodsIds,
                                    buyNums,
                                    reservePhone,
                                    deliveryTime,
                                    if (isPicked) 1 else orderType,
                                    payType,
                                    if (userCouponId == 0) null else userCouponId,
                                    orderRemark,
                                    null,
                                    if (isPicked) 1 else 0
                                )
                            }
                        }
                    } else {
                        // This follows the same balance, password-setup and password-dialog steps
                        // as the cart path and ends in the same per-type calls, now with the
                        // entered password.
                        mActivity.dismissLoading()
                        if (payType == 2 && UserDataUtil.getUser().balance < totalMoney) {
                            //余额不足
                            UIUtils.showToast(context, "余额不足，无法完成支付")
                            return
                        }
                        if (payType == 3 && UserDataUtil.getUser().cardBalance < totalMoney) {
                            //储值卡余额不足
                            UIUtils.showToast(context, "储值卡余额不足，无法完成支付")
                            return
                        }
                        if (StringUtil.isEmpty(UserDataUtil.getUser().payPassword)) {
                            //支付密码为空,需要设置
                            IosAlertDialog(context).builder()
                                .setTitle("提示")
                                .setMsg("您还未设置支付密码，现在去设置?")
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener{
                                    override fun onClick(view: View?) {
                                        start(PayPwdUpFragment())
                                    }
                                }).show()
                            return
                        }
                        OrderPayPwdDialog(context).builder()
                            .setOnInputDoneListener(object :OrderPayPwdDialog.OnInputDoneListener{
                                override fun payPassword(password: String) {
                                    mActivity.showLoading()
                                    when (orderType) {
                                        4 -> {
                                            mViewModel?.addOrderGroupBuy(
                                                groupBuyId,
                                                storeId,
                                                addressId,
                                                buyNums,
                                                reservePhone,
                                                orderType, payType,
                                                orderRemark,
                                                password,
                                                if (isPicked) 1 else 0
                                            )
                                        }

                                        5 -> {
                                            mViewModel?.addOrderSecKill(
                                                secKillId,
                                                storeId,
                                                addressId,
                                                buyNums,
                                                reservePhone,
                                                deliveryTime,
                                                orderType, payType,
                                                orderRemark,
                                                password,
                                                if (isPicked) 1 else 0
                                            )
                                        }

                                        6 -> {
                                            mViewModel?.addOrderBargain(
                                                bargainId,
                                                storeId,
                                                addressId,
                                                buyNums,
                                                reservePhone,
                                                deliveryTime,
                                                orderType, payType,
                                                orderRemark,
                                                password,
                                                if (isPicked) 1 else 0
                                            )
                                        }

                                        else -> {
                                            mViewModel?.addOrder(
                                                storeId,
                                                addressId,
                                                goodsIds,
                                                buyNums,
                                                reservePhone,
                                                deliveryTime,
                                                if (isPicked) 1 else orderType,
                                                payType,
                                                if (userCouponId == 0) null else userCouponId,
                                                orderRemark,
                                                password,
                                                if (isPicked) 1 else 0
                                            )
                                        }
                                    }
                                }
                            })
                            .setCanceledOnTouchOutside(false).show()
                    }
                }
            }
        }
    }

    /**
     * Connects the view-model outputs to the page; address loading and submission results reach
     * the UI only through these registrations.
     */
    override fun dataObserver() {
        super.dataObserver()
        registerObserver(
            mViewModel?.defaultAddressData,
            object : Observer<AddressListEntity> {
                // The default address fills the same fields as an address chosen on the address
                // screen and sets addressId, which allows delivery orders to be submitted.
                override fun onChange(data: AddressListEntity) {
                    tv_user_address.text = String.format("%1\$s%2\$s%3\$s%4\$s", data.provinceName, data.cityName, data.countyName, data.address)
                    tv_user_name.text = data.userName
                    tv_user_phone.text = data.phone
                    addressId = data.addressId
                }
            })
        registerObserver(
            mViewModel?.orderPayData,
            object : Observer<OrderPayModel> {
                // Routes on the payType carried in the reply, not on the page's current payType
                // field.
                override fun onChange(data: OrderPayModel) {
                    addOrderSuccess(data.data, data.payType)
                }
            })
        registerObserver(
            mViewModel?.successData,
            object : Observer<Any> {
                // Any success signal opens the result page, whatever the data value.
                override fun onChange(data: Any?) {
                    showPaySuccess()
                }
            })
        registerObserver(
            mViewModel?.errorData,
            object : Observer<String> {
                // Every error hides the loading indicator shown before submission and shows the
                // message in a toast.
                override fun onChange(message: String) {
                    mActivity.dismissLoading()
                    UIUtils.showToast(context, message)
                }
            })
    }

    /**
     * 下单成功后按支付方式处理
     */
    private fun addOrderSuccess(orderPayEntity: OrderPayEntity, payType: Int) {
        // Code 0 starts WeChat payment and 1 starts Alipay, each with its own part of the reply; 2
        // and 3, already paid by password, go straight to the success page. Any other code only
        // hides loading.
        mActivity.dismissLoading()
        when (payType) {
            0 -> {
                //微信支付
                mViewModel?.doWXPay(orderPayEntity.wxPay)
            }
            1 -> {
                //支付宝支付
                mViewModel?.doAlipay(orderPayEntity.aliPay)
            }
            2, 3 -> {
                showPaySuccess()
            }
        }
    }

    private fun showPaySuccess() {
        // Runs 400 ms later on the pay button; startWithPop replaces this page with
        // OrderActionFragment, so Back does not return to the submitted order.
        tv_order_pay.postDelayed({
            val bundle = Bundle()
            bundle.putInt("type", 1)
            startWithPop(OrderActionFragment.newInstance(bundle))
        }, 400)
    }

    /**
     * 处理结果回传处理
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_SELECT_COUPON -> {
                //选择优惠券回传
                if (data != null) {
                    // A missing key reads as 0 for the id and 0.0 for the amount, which the submit
                    // code treats as no coupon.
                    val couponId = data.getInt("user_coupon_id")
                    val couponMoney = data.getDouble("coupon_money")
                    mSelectCar?.userCouponId = couponId
                    mSelectCar?.couponMoney = couponMoney

                    // The redraw and total recomputation pick up the stored coupon amount.
                    showStorePay(payList)
                    calculationTotalMoney()
                }
            }

            REQUEST_CODE_SELECT_ADDRESS -> {
                //选择地址回传
                if (data != null) {
                    // The parcel may be null; the fields then show the text null and addressId
                    // goes back to 0, which blocks delivery submission.
                    val addressData =
                        data.getParcelable<AddressListEntity>("address_data")
                    tv_user_address.text = String.format("%1\$s%2\$s%3\$s%4\$s", addressData?.provinceName, addressData?.cityName, addressData?.countyName, addressData?.address)
                    tv_user_name.text = addressData?.userName
                    tv_user_phone.text = addressData?.phone
                    addressId = addressData?.addressId ?: 0
                }

            }
        }
    }
}
