/*
 * Supplies the AMap info window for store markers. The window is inflated, scaled with AutoUtils
 * and filled from the StoreListEntity attached to the marker. Its "to store" button passes that
 * store's id to the registered listener.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.renvafen.utils.AutoUtils
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.StoreListEntity

/**
 * 店铺地图选择
 */

class StoreMapPopAdapter(val context: Context) : AMap.InfoWindowAdapter {
    private var listener: ViewClickListener? = null

    /**
     * A new view is inflated on each call. If the marker's object is not a StoreListEntity, the
     * title stays at its layout default and the button gets no click handler.
     */
    override fun getInfoWindow(p0: Marker?): View {
        val layout = UIUtils.getXmlView(context, R.layout.pop_store_map_window)
        AutoUtils.auto(layout)

        val name = layout.findViewById<TextView>(R.id.tv_title)
        val startPage = layout.findViewById<TextView>(R.id.tv_to_store)
        val newP0 = p0?.`object`
        if (newP0 is StoreListEntity) {
            name.text = newP0.name
            var store = newP0
            // The listener is read when the click happens, so one set after the window is shown is
            // still used.
            startPage.setOnClickListener { listener?.startStorePage(store.storeId) }
        }

        return layout
    }

    fun setOnViewClickListener(listener: ViewClickListener) {
        this.listener = listener
    }

    /**
     * Returning null here leaves the whole window to getInfoWindow.
     */
    override fun getInfoContents(p0: Marker?): View? {
        return null
    }

    interface ViewClickListener {
        fun startStorePage(storeId: Int)
    }
}
