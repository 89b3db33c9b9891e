/*
 * Drives a service order screen. View setup wires the address row, the time row and the pay button
 * to one click handler, and once the enter animation ends the screen's text fields are filled. The
 * click handler either opens the address picker for a result, lazily builds a single
 * month-day-hour-minute picker that writes the chosen time into the time label, or starts a chain
 * of payment dialogs. The picker is held in a field so the back key can dismiss it first. Paying
 * by password ends by replacing this screen with an order action screen.
 */
package com.solrarix.mall.liquor.ui.service

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.renvafen.pickerview.TimePickerView
import com.renvafen.utils.StringUtil
import com.renvafen.widget.AppTitleBar
import com.renvafen.widget.IosAlertDialog
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.getTimeFormat2
import com.solrarix.mall.liquor.ui.address.AddressSelectFragment
import com.solrarix.mall.liquor.ui.order.OrderActionFragment
import com.solrarix.mall.liquor.ui.pay.PayPwdUpFragment
import com.solrarix.mall.liquor.widget.OrderPayDialog
import com.solrarix.mall.liquor.widget.OrderPayPwdDialog
import java.util.Calendar
import java.util.Date

/**
 * 描述 : 服务|下单 页面
 */
class ServiceMakeFragment : MVVMFragment<ServiceViewModel>(), View.OnClickListener {
    /**
     * Built on the first tap of the time row and reused for later taps; back handling reads it to
     * decide whether to close it.
     */
    private var pvTime: TimePickerView? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_service_make
    }

    override fun createViewModel(): ServiceViewModel {
        // Uses context!!, so the view model must be created while the fragment is attached.
        return ServiceViewModel(context!!)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        // The title bar's back arrow pops this fragment.
        view!!.findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener(View.OnClickListener { pop() })

        view!!.findViewById<LinearLayout>(R.id.ll_select_address).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_delivery_time).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_service_pay).setOnClickListener(this)
    }

    /**
     * Fields are filled after the enter animation instead of in viewCreate; every value is a fixed
     * literal, not read from arguments or the view model.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        view!!.findViewById<TextView>(R.id.tv_service_name).text = "传统中式按摩"
        view!!.findViewById<TextView>(R.id.tv_service_user).text = "王师傅"
        view!!.findViewById<TextView>(R.id.tv_service_score).text = "4.8分"
        view!!.findViewById<TextView>(R.id.tv_service_time).text = "60分钟"
        view!!.findViewById<TextView>(R.id.tv_service_price).text = "¥ 288.00"

        view!!.findViewById<TextView>(R.id.tv_user_name).text = "联系人：王先生"
        view!!.findViewById<TextView>(R.id.tv_user_phone).text = "13000000000"
        view!!.findViewById<TextView>(R.id.tv_user_address).text = "上门地址：示例省示例市示例路1号101"
    }

    /**
     * Returning true consumes the back press, so an open time picker closes without leaving the
     * screen; otherwise normal back handling runs.
     */
    override fun onBackPressedSupport(): Boolean {
        if (pvTime != null && pvTime!!.isShowing) {
            pvTime!!.dismiss()
            return true
        }

        return super.onBackPressedSupport()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_select_address -> {
                // Opens the address picker and expects a result under REQUEST_CODE_SELECT_ADDRESS;
                // onFragmentResult only passes it on to the superclass.
                startForResult(AddressSelectFragment(), REQUEST_CODE_SELECT_ADDRESS)
            }
            R.id.ll_delivery_time -> {
                if (pvTime == null) {
                    pvTime = TimePickerView(context, TimePickerView.Type.MONTH_DAY_HOUR_MIN)
                    pvTime!!.setCyclic(false)
                    // Both year bounds are set to the current year, so the picker cannot move into
                    // another year.
                    val year = Calendar.getInstance().get(Calendar.YEAR)
                    pvTime!!.setRangeYear(year, year)
                    pvTime!!.setTime(Date())
                    pvTime!!.setCancelable(true)
                    pvTime!!.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                        override fun onTimeSelect(date: Date) {
                            // Formats the chosen instant's epoch milliseconds with getTimeFormat2
                            // and writes the result into the time label with a fixed prefix.
                            val dateTime = getTimeFormat2(date.time)
                            view!!.findViewById<TextView>(R.id.tv_delivery_time).text = String.format("上门时间：%1\$s", dateTime)
                        }
                    })
                }
                pvTime!!.show()
            }
            R.id.tv_service_pay -> {
                // Passes context!!, so tapping pay requires the fragment to be attached.
                IosOrderPay(context!!)
            }
        }
    }

    /**
     * Only pay type 1, payment by password, is handled, and any other type does nothing. If the
     * password string is empty, a prompt offers to open the password setup screen. Otherwise the
     * password input dialog is shown.
     */
    private fun IosOrderPay(context: Context) {
        OrderPayDialog(context)
                .builder()
                .setOrderPayListener(object : OrderPayDialog.OrderPayListener {
                    override fun onPayType(type: Int) {
                        if (type == 1) {// 支付密码支付
                            val pwd = "123456"
                            if (StringUtil.isEmpty(pwd)) {
                                IosAlertDialog(context)
                                        .builder()
                                        .setTitle("提示")
                                        .setMsg("您还未设置支付密码，现在去设置?")
                                        .setNegativeButton(getString(R.string.cancel), null)
                                        .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                                            start(PayPwdUpFragment())
                                        })
                                        .show()

                            } else {
                                OrderPayPwdDialog(context)
                                        .builder()
                                        .setOnInputDoneListener(object : OrderPayPwdDialog.OnInputDoneListener {
                                            override fun payPassword(password: String) {
                                                val bundle = Bundle()
                                                // OrderActionFragment receives type 1 in its
                                                // arguments. startWithPop replaces this screen, so
                                                // going back from the result does not return here.
                                                bundle.putInt("type",1)
                                                startWithPop(OrderActionFragment.newInstance(bundle))
                                            }
                                        })
                                        .setCanceledOnTouchOutside(false)
                                        .show()
                            }
                        }
                    }
                })
                .setCanceledOnTouchOutside(false)
                .show()
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * Identifies the address-picker request that the click handler starts.
         */
        private val REQUEST_CODE_SELECT_ADDRESS = 0x01

        /**
         * Returns a new fragment with the given bundle set as its arguments; no shown code in this
         * class reads them.
         */
        fun newInstance(args: Bundle): ServiceMakeFragment {
            val fragment = ServiceMakeFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
