/*
 * Each click asks for the CALL_PHONE permission on the fragment's activity and hands the result to
 * PhoneCallPermissionCallback.
 */
package com.solrarix.mall.liquor.ui.mall

import android.Manifest
import android.view.View

import com.hjq.permissions.XXPermissions

internal class  PhoneCallClickListener (val fragment: GoodsInfoFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        XXPermissions.with(fragment.activity).permission(Manifest.permission.CALL_PHONE).request(PhoneCallPermissionCallback(this))
    }
}
