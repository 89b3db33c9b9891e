/*
 * Adds no state or behavior of its own to BaseViewModel and is built with the fragment's context.
 */
package com.solrarix.mall.liquor.ui.service

import android.content.Context
import com.solrarix.mall.liquor.base.BaseViewModel

class ServiceViewModel(context: Context) : BaseViewModel(context) {
}
