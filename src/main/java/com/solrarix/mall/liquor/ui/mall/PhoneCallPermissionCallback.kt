/*
 * Handles the result of the CALL_PHONE request made by PhoneCallClickListener, reaching the
 * fragment's context and strings through the listener's fragment field.
 */
package com.solrarix.mall.liquor.ui.mall

import android.view.View

import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.renvafen.utils.UIUtils
import com.renvafen.widget.IosAlertDialog
import com.solrarix.mall.liquor.R

internal class PhoneCallPermissionCallback(private val listener: PhoneCallClickListener) :
    OnPermission {

    /**
     * On grant it dials a fixed number; granted and isAll are not checked.
     */
    override fun hasPermission(granted: List<String>, isAll: Boolean) {
        UIUtils.callPhone(listener.fragment.context, "0000-00000000")
    }

    /**
     * On denial it shows a dialog explaining the need, whose cancel button has no listener and
     * whose other button opens this app's permission settings.
     */
    override fun noPermission(denied: List<String>, quick: Boolean) {
        IosAlertDialog(listener.fragment.context).builder().setTitle("温馨提示").setMsg(
            "此功能需要拨打电话权限，请准允我们使用此项权限。可在-设置-应用-" + listener.fragment.getString(
                R.string.app_name
            ) + "-权限进行开启!"
        ).setNegativeButton(
            listener.fragment.getString(R.string.cancel),
            null
        ).setPositiveButton("带我去设置", object : View.OnClickListener {
            override fun onClick(view: View) {
                XXPermissions.gotoPermissionSettings(listener.fragment.context)
            }
        }).show()
    }
}
