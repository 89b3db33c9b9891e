/*
 * Shows a life-service order detail screen. viewCreate wires the title bar's back button to pop
 * the fragment, and the contact-service text to a confirmation dialog. Confirming requests
 * CALL_PHONE through XXPermissions, then either dials or offers a shortcut to the app's permission
 * settings. Once the enter animation ends, onEnterAnimationEnd fills the detail TextViews with
 * fixed literal strings.
 */
package com.solrarix.mall.liquor.ui.order

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.renvafen.utils.UIUtils
import com.renvafen.widget.AppTitleBar
import com.renvafen.widget.IosAlertDialog
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.base.MVVMFragment

/**
 * @描述：生活服务-订单详情
 */
class OrderLifeDetailFragment : MVVMFragment<OrderViewModel>() {

    companion object {

        /**
         * Bundle key under which callers may put the order detail.
         */
        const val EXTRA_ORDER_DETAIL = "order_detail"

        /**
         * Builds the fragment with the given bundle as its arguments, so the arguments survive the
         * fragment being recreated.
         */
        fun newInstance(args: Bundle): OrderLifeDetailFragment {
            val fragment = OrderLifeDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun createViewModel(): OrderViewModel {
        // The non-null assertion throws if the fragment is not attached to a context when the view
        // model is created.
        return OrderViewModel(context!!)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        requireView().findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener(View.OnClickListener {
            pop()
        })

        requireView().findViewById<TextView>(R.id.tv_contact_service).setOnClickListener(View.OnClickListener {
            // The dialog shows a number and calls nothing by itself; only the positive button
            // starts the permission request.
            IosAlertDialog(context).builder().setMsg("13800000000").setNegativeButton(getString(R.string.cancel), null).setPositiveButton("呼叫", View.OnClickListener {
                XXPermissions.with(activity).permission(Manifest.permission.CALL_PHONE).request(object : OnPermission {
                    // Denial shows a second dialog instead of dialing, and its positive button
                    // opens the system permission settings.
                    override fun noPermission(denied: List<String>, quick: Boolean) {
                        IosAlertDialog(context).builder().setTitle("温馨提示").setMsg("此功能需要拨打电话权限，请准允我们使用此项权限。可在-设置-应用-" + getString(R.string.app_name) + "-权限进行开启!").setNegativeButton(getString(R.string.cancel), null).setPositiveButton("带我去设置", View.OnClickListener { XXPermissions.gotoPermissionSettings(context) }).show()
                    }

                    // Dials as soon as this callback runs.
                    override fun hasPermission(granted: List<String>, isAll: Boolean) {
                        UIUtils.callPhone(context, "13800000000")
                    }
                })
            }).show()
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_life_detail
    }

    /**
     * Filling the views here rather than in viewCreate means they stay unset until the enter
     * transition has finished.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        requireView().findViewById<TextView>(R.id.tv_service_name).text = "传统中式按摩"
        requireView().findViewById<TextView>(R.id.tv_service_user).text = "王师傅"
        requireView().findViewById<TextView>(R.id.tv_service_score).text = "4.8分"
        requireView().findViewById<TextView>(R.id.tv_service_time).text = "60分钟"
        requireView().findViewById<TextView>(R.id.tv_service_price).text = "¥ 288.00"
        requireView().findViewById<TextView>(R.id.tv_user_name).text = "联系人：张三"
        requireView().findViewById<TextView>(R.id.tv_user_phone).text = "13900000000"
        requireView().findViewById<TextView>(R.id.tv_user_address).text = "上门地址：示例省示例市示例路1号"
        requireView().findViewById<TextView>(R.id.tv_delivery_time).text = "上门时间：2018-11-23    20:30"
        requireView().findViewById<TextView>(R.id.tv_order_code).text = "4200085263312"
        requireView().findViewById<TextView>(R.id.tv_pay_type).text = "支付宝"
        requireView().findViewById<TextView>(R.id.tv_order_time).text = "2018-11-25  13：01"
    }
}
