/*
 * A form that either creates a delivery address or edits one passed in the arguments under
 * EXTRA_ADDRESS_DATA. When an address is present, its fields are filled in after the enter
 * animation and saving calls updateAddress with its id. Otherwise saving calls addAddress. The map
 * area comes from SelectPoiFragment through startForResult and onFragmentResult, and is held in
 * mSelectPoi. Save shows a loading dialog, and either the success or the error observer dismisses
 * it. Success also pops back.
 */
package com.solrarix.mall.liquor.ui.address

import android.os.Bundle
import android.view.View

import com.renvafen.utils.UIUtils
import com.renvafen.utils.ValidateUtil
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.SuccessToastUtil
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.AddressListEntity
import com.solrarix.mall.liquor.model.SelectPoiEntity
import kotlinx.android.synthetic.main.fragment_address_edit.*

/**
 * @Description 功能:编辑地址
 */
class AddressEditFragment : MVVMFragment<AddressViewModel>(), View.OnClickListener {

    // Null means no area chosen yet, which blocks saving.
    private var mSelectPoi: SelectPoiEntity? = null
    // Non-null selects edit mode for both prefill and save.
    private var address: AddressListEntity? = null

    companion object {

        const val REQUEST_CODE_SELECT_POI = 1

        const val EXTRA_ADDRESS_DATA = "address_data"

        fun newInstance(args: Bundle): AddressEditFragment {
            val fragment = AddressEditFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun createViewModel(): AddressViewModel {
        return AddressViewModel(context!!)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pop()
            }
        })
        // Arguments must exist, so the fragment has to be built through newInstance. A bundle
        // without the key yields null and add mode.
        address = arguments!!.getParcelable(EXTRA_ADDRESS_DATA)
        ll_select_area.setOnClickListener(this)
        ll_address_default.setOnClickListener(this)
        tv_address_save.setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_address_edit
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        if (address != null) {
            et_user_name.setText(address!!.userName)
            et_user_name.setSelection(et_user_name.text.length)
            et_user_phone.setText(address!!.phone)
            et_user_phone.setSelection(et_user_phone.text.length)
            tv_select_area.text = address!!.mapAddress
            et_user_address.setText(address!!.address)
            et_user_address.setSelection(et_user_address.text.length)
            // An isDefault value of 1 marks the default toggle as selected. Any other value leaves
            // it off.
            ll_address_default.isSelected = address!!.isDefault == 1
            // Rebuilds the selection from the saved address so an edit can be saved without
            // picking the area again. A null latitude or longitude becomes 0.0.
            mSelectPoi = SelectPoiEntity(address!!.provinceName, address!!.cityName,
                    address!!.countyName, if (address!!.latitude == null) 0.0 else address!!.latitude!!,
                    if (address!!.longitude == null) 0.0 else address!!.longitude!!,
                    address!!.mapAddress)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_select_area -> {
                startForResult(SelectPoiFragment(), REQUEST_CODE_SELECT_POI)
            }
            R.id.ll_address_default -> {
                ll_address_default.isSelected = !ll_address_default.isSelected
            }
            R.id.tv_address_save -> {
                val name = et_user_name.text.toString().trim()
                val phone = et_user_phone.text.toString().trim()
                val addressDetail = et_user_address.text.toString().trim()
                // Checks run in this order, and only the first failing one shows a toast. For
                // example, an empty name hides a bad phone.
                if (name.isEmpty()) {
                    UIUtils.showToast(context, "请输入联系人")
                } else if (phone.isEmpty()) {
                    UIUtils.showToast(context, "请输入联系电话")
                } else if (!ValidateUtil.isMobile(phone)) {
                    UIUtils.showToast(context, "请输入正确的联系电话")
                } else if (mSelectPoi == null) {
                    UIUtils.showToast(context, "请选择收货地址")
                } else if (addressDetail.isEmpty()) {
                    UIUtils.showToast(context, "请输入详细地址")
                } else {
                    mActivity.showLoading()
                    // The default flag is sent as 1 when the toggle is selected and 0 otherwise,
                    // in both branches.
                    if (address == null) {
                        //添加地址
                        mViewModel?.addAddress(name, phone, mSelectPoi!!.province, mSelectPoi!!.city, mSelectPoi!!.area,
                                mSelectPoi!!.poiName, addressDetail, mSelectPoi!!.longitude, mSelectPoi!!.latitude,
                                if (ll_address_default.isSelected) 1 else 0)
                    } else {
                        //修改地址
                        mViewModel?.updateAddress(address!!.addressId, name, phone, mSelectPoi!!.province, mSelectPoi!!.city, mSelectPoi!!.area,
                                mSelectPoi!!.poiName, addressDetail, mSelectPoi!!.longitude, mSelectPoi!!.latitude,
                                if (ll_address_default.isSelected) 1 else 0)
                    }
                }
            }
        }
    }

    override fun dataObserver() {
        super.dataObserver()
        // Fires once the view model reports a successful add or update.
        registerObserver(mViewModel?.successData, object : Observer<Any> {
            override fun onChange(t: Any?) {
                mActivity.dismissLoading()
                SuccessToastUtil.showToast(context, "保存成功")
                pop()
            }
        })
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(t: String) {
                mActivity.dismissLoading()
                UIUtils.showToast(context, t)
            }
        })
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SELECT_POI) {
            // A result without a "select_poi" entry sets both the label and mSelectPoi to null,
            // which clears any earlier pick.
            val selectPoi = data?.getParcelable<SelectPoiEntity>("select_poi")
            tv_select_area.text = selectPoi?.poiName
            mSelectPoi = selectPoi
        }
    }

}
