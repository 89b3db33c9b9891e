/*
 * Collects a product listing application made of four text fields and up to six uploaded product
 * photos, and sends it through MallViewModel.goodsJoin. Photos picked from the camera or the album
 * arrive in onActivityResult and go into uploadQueue, which hands each path to uploadPhoto. Each
 * uploadPhotoData result is paired with the local path returned by uploadQueue.done(). The path
 * goes into pictureList and the url into upList. The loading indicator stays up until the queue is
 * no longer busy. A submit tap does nothing while uploads are pending, a success pops the screen,
 * and any error clears the queue.
 */
package com.solrarix.mall.liquor.ui.mall

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.SuccessToastUtil
import com.solrarix.mall.liquor.adapter.SelectPhotoAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.ui.PhotoUploadQueue
import com.solrarix.mall.liquor.ui.pickedPhotoPaths
import com.solrarix.mall.liquor.ui.showPhotoPicker
import kotlinx.android.synthetic.main.fragment_goods_join.*

/**
 * 产品入驻：the StoreJoinFragment form with a grid of product photos instead of the three store photos.
 */
class GoodsJoinFragment : MVVMFragment<MallViewModel>() {

    /** Local paths shown in the grid, the add button last; upList holds the uploaded urls by the same index. */
    private val pictureList = arrayListOf("addPhoto")
    private val upList = ArrayList<String>()
    private var mAdapter: SelectPhotoAdapter? = null
    // Paths passed to addAll reach MallViewModel.uploadPhoto through this lambda; the results come
    // back through uploadPhotoData in dataObserver.
    private val uploadQueue = PhotoUploadQueue { mViewModel?.uploadPhoto(it) }

    override fun createViewModel(): MallViewModel = MallViewModel(context)

    override fun getLayoutId(): Int = R.layout.fragment_goods_join

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setTitle("产品入驻")
        title_bar.setRightTitle("提交")
        title_bar.setLeftLayoutClickListener { pop() }
        title_bar.setRightTitleClickListener { submit() }
        mAdapter = SelectPhotoAdapter(context, pictureList, upList, R.layout.recycler_item_upload_photo)
        mAdapter?.setOnClickAddPhotoListener(object : SelectPhotoAdapter.OnClickAddPhotoListener {
            override fun onClickAddPhoto() {
                // upList has no add-button entry, so its size is the real photo count.
                if (upList.size >= 6) {
                    UIUtils.showToast(context, "图片数量已达限制")
                } else {
                    // The album limit is the number of free slots: with 4 photos uploaded, the
                    // album allows 6 - 4 = 2.
                    showPhotoPicker(mActivity, { startCamera() }, { startAlbum(6 - upList.size, false) })
                }
            }
        })
        rv_select_photo.layoutManager = GridLayoutManager(context, 3)
        rv_select_photo.adapter = mAdapter
    }

    private fun submit() {
        val companyName = et_company_name.text.toString().trim()
        val productBrand = et_product_brand.text.toString().trim()
        val linkName = et_user_name.text.toString().trim()
        val linkPhone = et_user_phone.text.toString().trim()
        // The checks run in order and only the first gap is reported; an empty company name and an
        // empty brand show only the company message.
        val missing = when {
            companyName.isEmpty() -> "请输入您的公司名称"
            productBrand.isEmpty() -> "请输入您的产品品牌"
            linkName.isEmpty() -> "请输入联系人姓名"
            linkPhone.isEmpty() -> "请输入联系人号码"
            upList.isEmpty() -> "请上传产品图片"
            else -> null
        }
        if (missing != null) {
            UIUtils.showToast(context, missing)
        } else if (!uploadQueue.isBusy) {
            mActivity.showLoading()
            // The urls are sent as one comma-joined string, so ["a", "b"] becomes "a,b".
            mViewModel?.goodsJoin(companyName, productBrand, linkName, linkPhone, upList.joinToString(","))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An empty list, whether from a cancelled pick or another request code, leaves the loading
        // indicator and the queue untouched.
        val paths = pickedPhotoPaths(requestCode, data, cameraFile)
        if (paths.isNotEmpty()) {
            mActivity.showLoading()
            uploadQueue.addAll(paths)
        }
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.uploadPhotoData, object : Observer<String> {
            override fun onChange(t: String?) {
                // done() is called before t is checked, so the queue hears of every result,
                // including a null one.
                val path = uploadQueue.done()
                if (path != null && t != null) {
                    // Inserting at size - 1 keeps the add button last: ["addPhoto"] becomes [path,
                    // "addPhoto"].
                    pictureList.add(pictureList.size - 1, path)
                    upList.add(t)
                    mAdapter?.notifyDataSetChanged()
                }
                // The indicator shown in onActivityResult spans the whole batch and is hidden only
                // after the last upload.
                if (!uploadQueue.isBusy) mActivity.dismissLoading()
            }
        })
        registerObserver(mViewModel?.successData, object : Observer<Any> {
            override fun onChange(t: Any?) {
                mActivity.dismissLoading()
                SuccessToastUtil.showToast(context, "提交成功\n稍后将有客服联系你")
                pop()
            }
        })
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(t: String?) {
                // Every error clears the queue, whether it came from an upload or from goodsJoin.
                uploadQueue.clear()
                mActivity.dismissLoading()
                UIUtils.showToast(context, t)
            }
        })
    }
}
