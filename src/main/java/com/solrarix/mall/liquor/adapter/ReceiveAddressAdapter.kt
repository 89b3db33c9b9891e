/*
 * Lists delivery addresses with two row layouts. Entries whose isAroundAddress is 1 go through the
 * added delegate and show only mapAddress. All others go through convertView with the full
 * address, name and phone. A header view bound by convertHeaderView shows the current location
 * name and a re-locate button. canAgainLocation locks that button from a tap until the next
 * onUpLocation or onLocationFailed call.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewDelegate
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.solrarix.mall.liquor.MallApplication
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.model.AddressListEntity

class ReceiveAddressAdapter(context: Context, data: ArrayList<AddressListEntity>, layoutId: Int) : CommonAdapter<AddressListEntity>(context, data, layoutId) {

    /**
     * These are kept as fields so the location callbacks can update the header later; before
     * convertHeaderView runs they are null and those updates do nothing.
     */
    private var tvLocationName: TextView? = null
    private var tvAgainLocation: TextView? = null
    private var canAgainLocation: Boolean = false

    init {
        canAgainLocation = true

        addItemViewDelegate(object : ItemViewDelegate<AddressListEntity> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.recycler_item_around_address
            }

            // A null item, or any value other than 1, returns false, so the row falls back to the
            // default layout and convertView.
            override fun isForViewType(item: AddressListEntity?, position: Int): Boolean {
                return item?.isAroundAddress == 1
            }

            override fun convert(holder: ViewHolder, t: AddressListEntity, position: Int) {
                convertAroundAddressView(holder, t)
            }
        })
    }

    private fun convertAroundAddressView(viewHolder: ViewHolder, item: AddressListEntity) {
        viewHolder.setText(R.id.tv_address_name, item.mapAddress)
    }

    /**
     * mapAddress and address are joined with no separator.
     */
    override fun convertView(viewHolder: ViewHolder, item: AddressListEntity, position: Int) {

        // 收货地址
        viewHolder.setText(R.id.tv_address_name, item.mapAddress + item.address)

        // 联系人姓名
        viewHolder.setText(R.id.tv_user_name, item.userName)

        // 联系人电话
        viewHolder.setText(R.id.tv_user_mobile, item.phone)
    }

    fun convertHeaderView(headerView: View) {

        tvLocationName = headerView.findViewById(R.id.tv_location_name)
        tvAgainLocation = headerView.findViewById(R.id.tv_again_location)

        // When there is no application instance or no POI name yet, the header shows "定位中".
        tvLocationName?.text =
                MallApplication.getInstance()?.getPoiName() ?: "定位中"

        tvAgainLocation?.text = "重新定位"

        // 重新定位
        tvAgainLocation?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (canAgainLocation) {
                    tvAgainLocation?.text = "定位中..."
                    // Only a subscriber to this string event starts re-location. Until it
                    // calls onUpLocation or onLocationFailed, the button stays locked on "定位中...".
                    canAgainLocation = false
                    RxBus.getDefault().post("again_location")
                }
            }
        })
    }

    /**
     * Refreshes the location name from the application and unlocks the re-locate button; it has no
     * effect on the header until convertHeaderView has run.
     */
    fun onUpLocation() {
        tvLocationName?.text = MallApplication.getInstance()?.getPoiName() ?: "定位中"
        tvAgainLocation?.text = "重新定位"
        canAgainLocation = true
    }

    /** Call when locating failed: the button says so and can be tapped again. */
    fun onLocationFailed() {
        tvAgainLocation?.text = "定位失败"
        canAgainLocation = true
    }
}
