/*
 * Shows a short, centered toast using the custom success layout. The first call inflates that
 * layout, scales it with AutoUtils and caches one Toast built on the application context. Later
 * calls only replace the message text and show the cached toast again. Nothing happens when the
 * context or the message is null.
 */
package com.solrarix.mall.liquor

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import com.renvafen.utils.AutoUtils
import com.renvafen.utils.UIUtils

/**
 * Success Toast
 */
object SuccessToastUtil {

    private var mToast: Toast? = null

    fun showToast(context: Context?, msg: String?) {
        if (msg != null && context != null) {
            if (mToast == null) {
                val toastRoot = UIUtils.getXmlView(context.applicationContext,
                        R.layout.toast_success_view)
                AutoUtils.auto(toastRoot)
                mToast = Toast(context.applicationContext)
                mToast?.setView(toastRoot)
                mToast?.duration = Toast.LENGTH_SHORT
                mToast?.setGravity(Gravity.CENTER, 0, 0)
            }
            val v = mToast?.view

            if (v != null) {
                // The text is set on every call because the same view is reused for all messages.
                val tv = v.findViewById<TextView>(R.id.tv_toast)
                if (tv != null) {
                    tv.text = msg
                }
            }
            mToast?.show()
        }
    }
}
