/*
 * Shows a checkout screen for one goods item paid from the user's points balance, then places the
 * order through OrderViewModel. viewCreate reads the goods from the arguments and wires the
 * clicks, and onEnterAnimationEnd asks for the default address and fills in the price fields. The
 * address comes either from the defaultAddressData observer or from the AddressSelectFragment
 * result, and both write the shared addressId field. Paying checks the balance and the pay
 * password, then opens a password dialog whose input calls addOrderCoin, and successData or
 * errorData then dismiss the loading indicator shown before that call.
 */
package com.solrarix.mall.liquor.ui.order

import android.graphics.Paint
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renvafen.utils.StringUtil
import com.renvafen.utils.UIUtils
import com.renvafen.widget.AppTitleBar
import com.renvafen.widget.IosAlertDialog
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.AddressListEntity
import com.solrarix.mall.liquor.model.CarGoodsEntity
import com.solrarix.mall.liquor.ui.address.AddressSelectFragment
import com.solrarix.mall.liquor.ui.pay.PayPwdUpFragment
import com.solrarix.mall.liquor.widget.OrderPayPwdDialog

class OrderCoinAddFragment : MVVMFragment<OrderViewModel>(), View.OnClickListener {

    companion object {
        const val EXTRA_PAY_GOODS = "pay_goods"
        /**
         * Matched in onFragmentResult so that only the address picker's result updates the
         * address.
         */
        private const val REQUEST_CODE_SELECT_ADDRESS = 1

        fun newInstance(args: Bundle): OrderCoinAddFragment {
            val fragment = OrderCoinAddFragment()
            fragment.arguments = args
            return fragment
        }
    }
    private var goods: CarGoodsEntity? = null
    /**
     * 0 means no address yet. Both address paths overwrite it, so whichever arrives last is the
     * one sent with the order.
     */
    private var addressId: Int = 0

    override fun createViewModel(): OrderViewModel = OrderViewModel(context)

    override fun getLayoutId(): Int = R.layout.fragment_order_coin_add

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        view!!.findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pop()
            }
        })
        // arguments must be set, as newInstance does, or the !! throws. If the key is absent,
        // goods stays null and the fields below show null or a total of 0.0.
        goods = arguments!!.getParcelable(EXTRA_PAY_GOODS)

        view!!.findViewById<LinearLayout>(R.id.ll_select_address).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_to_pay).setOnClickListener(this)
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        mViewModel?.getDefaultAddress()

        view!!.findViewById<TextView>(R.id.tv_user_address).text = "选择收货地址"
        UIUtils.showImgFromUrl(context, view!!.findViewById<ImageView>(R.id.iv_goods_avatar), goods?.picture, R.drawable.list_item_place_photo)
        view!!.findViewById<TextView>(R.id.tv_goods_name).text = goods?.name
        // The OR keeps the paint's existing flags and only adds the strike-through on the original
        // price.
        view!!.findViewById<TextView>(R.id.tv_goods_price).paint.apply { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }
        view!!.findViewById<TextView>(R.id.tv_goods_price).text = String.format("原价：¥%1\$s", goods?.price)
        view!!.findViewById<TextView>(R.id.tv_goods_amount).text = String.format("x%1\$s", goods?.buyNum)
        view!!.findViewById<TextView>(R.id.tv_delivery_fee).text = "快递免邮"
        // Missing price counts as 0.0 and missing count as 1, e.g. 12.5 × 3 = 37.5. onClick
        // repeats this formula, so the amount checked matches the amount shown.
        val total = (goods?.price ?: 0.0) * (goods?.buyNum ?: 1)
        // A null buyNum is formatted as the text "null".
        view!!.findViewById<TextView>(R.id.tv_total_amount).text = String.format("共计商品%1\$s件 \u00a0 \u00a0 小计：", (goods?.buyNum ?: null))
        view!!.findViewById<TextView>(R.id.tv_total_coin).text = String.format("%1\$s酒币", (total))
        val mark = "合计：<font color='#e51c23'>${total}酒币</font>"
        // The HTML font tag colours only the total part of the label.
        view!!.findViewById<TextView>(R.id.tv_total_money).text = Html.fromHtml(mark)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_select_address -> {
                startForResult(AddressSelectFragment(), REQUEST_CODE_SELECT_ADDRESS)
            }

            R.id.tv_to_pay -> {
                // Recomputed from the same goods, so it equals the total displayed in
                // onEnterAnimationEnd.
                val price = (goods?.price ?: 0.0) * (goods?.buyNum ?: 1)
                // Null points count as 0.0, so a user without a balance is stopped here unless
                // the total is 0.0.
                if ((UserDataUtil.getUser().points ?: 0.0) < price) {
                    UIUtils.showToast(context, "酒币不足，无法完成支付")
                    return
                }

                // With no pay password set, this tap places no order; confirming only opens
                // PayPwdUpFragment.
                if (StringUtil.isEmpty(UserDataUtil.getUser().payPassword)) {
                    IosAlertDialog(context).builder()
                            .setTitle("提示")
                            .setMsg("您还未设置支付密码，现在去设置?")
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm), object: View.OnClickListener{
                                override fun onClick(v: View?) {
                                    start(PayPwdUpFragment())
                                }
                            }).show()
                } else {
                    OrderPayPwdDialog(context).builder()
                            .setOnInputDoneListener(object: OrderPayPwdDialog.OnInputDoneListener{
                                override fun payPassword(password: String) {
                                    // Shown before the request and cleared only by the successData
                                    // or errorData observer.
                                    mActivity!!.showLoading()
                                    val remark = view!!.findViewById<EditText>(R.id.et_order_remark).text.toString().trim()
                                    // The remark is trimmed first. addressId is still 0 here if
                                    // neither the default address nor the picker supplied one.
                                    mViewModel?.addOrderCoin(goods?.goodsId,
                                            addressId,
                                            goods?.buyNum,
                                            4,
                                            remark,
                                            password)
                                }
                            }).setCanceledOnTouchOutside(false).show()
                }


            }
        }
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.defaultAddressData, object : Observer<AddressListEntity>{
            override fun onChange(data: AddressListEntity?) {
                // The four address parts are joined with no separator, and a null part appears as
                // "null".
                view!!.findViewById<TextView>(R.id.tv_user_address).text = String.format("%1\$s%2\$s%3\$s%4\$s",
                        data?.provinceName, data?.cityName, data?.countyName, data?.address)
                view!!.findViewById<TextView>(R.id.tv_user_name).text = data?.userName
                view!!.findViewById<TextView>(R.id.tv_user_phone).text = data?.phone
                // Null data or a missing id resets the address to 0.
                addressId = data?.addressId ?: 0
            }
        })

        registerObserver(mViewModel?.successData, object : Observer<Any>{
            override fun onChange(data: Any?) {
                mActivity!!.dismissLoading()
                showPaySuccess()
            }
        })

        registerObserver(mViewModel?.errorData, object : Observer<String?>{
            override fun onChange(data: String?) {
                mActivity!!.dismissLoading()
                UIUtils.showToast(context, data)
            }
        })
    }

    private fun showPaySuccess() {
        // Navigation waits 400 ms, posted on the pay button's view. startWithPop then replaces
        // this screen, so going back does not return to the paid checkout.
        view!!.findViewById<TextView>(R.id.tv_to_pay).postDelayed({
            val bundle = Bundle()
            // Type 1 is passed to OrderActionFragment in its arguments.
            bundle.putInt("type", 1)
            startWithPop(OrderActionFragment.newInstance(bundle))
        }, 400)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // resultCode is not checked, so any result with data from the picker replaces the address,
        // and a null bundle leaves it as it was.
        if (requestCode == REQUEST_CODE_SELECT_ADDRESS && null != data) {
            // The key must match the one AddressSelectFragment puts into its result; otherwise
            // address is null and the fields show "null".
            val address = data.getParcelable<AddressListEntity>("address_data")
            view!!.findViewById<TextView>(R.id.tv_user_address).text = String.format("%1\$s%2\$s%3\$s%4\$s",
                    address?.provinceName, address?.cityName, address?.countyName, address?.address)
            view!!.findViewById<TextView>(R.id.tv_user_name).text = address?.userName
            view!!.findViewById<TextView>(R.id.tv_user_phone).text = address?.phone
            this.addressId = address?.addressId ?: 0
        }
    }

}
