/*
 * Detail page for one service, built on WebFragment with its own layout. After the enter animation
 * it loads the address from getUrl into mContent and fills fixed price and duration labels. Its
 * booking button opens ServiceMakeFragment with an empty bundle.
 */
package com.solrarix.mall.liquor.ui.service

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.ui.web.WebFragment

class ServiceDetailFragment : WebFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_service_detail
    }

    companion object {
        /**
         * The caller puts the page address in args under the key url, as ServiceContentFragment
         * does.
         */
        fun newInstance(args: Bundle): ServiceDetailFragment {
            val fragment = ServiceDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // When mContent is null no page loads, but the labels and the button below are still set.
        if (mContent != null) {
            mContent!!.loadUrl(getUrl())
        }
        view!!.findViewById<TextView>(R.id.tv_service_price).setText("¥288.00")
        view!!.findViewById<TextView>(R.id.tv_service_time).setText(" / 60分钟")
        view!!.findViewById<TextView>(R.id.tv_to_service).setOnClickListener(View.OnClickListener {
            val mBundle = Bundle()
            // start pushes the booking page on top of this one, so going back returns here.
            start(ServiceMakeFragment.newInstance(mBundle))
        })
    }
}
