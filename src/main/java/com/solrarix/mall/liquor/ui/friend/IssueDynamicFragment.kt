/*
 * Composes a post: picked photos are uploaded one by one through PhotoUploadQueue and the view
 * model, each finished upload adds its local path before the add tile and its returned URL to
 * upList, and publishing sends the trimmed text plus the comma-joined URLs. The loading dialog
 * stays up while uploads run, and an error clears the queue.
 */
package com.solrarix.mall.liquor.ui.friend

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
import kotlinx.android.synthetic.main.fragment_issue_dynamic.*

/**
 * 发布动态：text plus up to 6 photos, uploaded as they are picked.
 */
class IssueDynamicFragment : MVVMFragment<FriendViewModel>() {

    /** Local paths shown in the grid, the add button last; upList holds the uploaded urls by the same index. */
    private val pictureList = arrayListOf("addPhoto")
    private val upList = ArrayList<String>()
    private var mAdapter: SelectPhotoAdapter? = null
    // Each queued file goes to uploadPhoto; the reply comes back through uploadPhotoData, whose
    // observer calls done to start the next one.
    private val uploadQueue = PhotoUploadQueue { mViewModel?.uploadPhoto(it) }

    override fun createViewModel(): FriendViewModel = FriendViewModel(context)

    override fun getLayoutId(): Int = R.layout.fragment_issue_dynamic

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setTitle("发布动态")
        title_bar.setRightTitle("发布")
        title_bar.setLeftLayoutClickListener { pop() }
        title_bar.setRightTitleClickListener {
            val content = et_dynamic_content.text.toString().trim()
            // Publishing is ignored while a photo is still uploading, so the joined URLs cannot
            // miss a picture in flight.
            if (uploadQueue.isBusy) return@setRightTitleClickListener
            // Either text or at least one uploaded photo is enough to publish.
            if (content.isEmpty() && upList.isEmpty()) {
                UIUtils.showToast(context, "请输入动态内容")
                return@setRightTitleClickListener
            }
            hideSoftKeyboard()
            mActivity.showLoading()
            mViewModel?.issueDynamic(content, upList.joinToString(","))
        }
        mAdapter = SelectPhotoAdapter(context, pictureList, upList, R.layout.recycler_item_upload_photo)
        mAdapter?.setOnClickAddPhotoListener(object : SelectPhotoAdapter.OnClickAddPhotoListener {
            override fun onClickAddPhoto() {
                // The cap counts uploaded photos; with 4 uploaded the album may pick 6 - 4 = 2
                // more.
                if (upList.size >= 6) {
                    UIUtils.showToast(context, "图片数量已达限制")
                } else {
                    showPhotoPicker(mActivity, { startCamera() }, { startAlbum(6 - upList.size, false) })
                }
            }
        })
        rv_select_photo.layoutManager = GridLayoutManager(context, 3)
        rv_select_photo.adapter = mAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Another request code or a cancelled pick gives an empty list, so nothing is queued.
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
                val path = uploadQueue.done()
                // A null URL drops that photo, but done has already moved the queue on.
                if (path != null && t != null) {
                    // Inserted at size - 1 so the add tile stays last: [a, addPhoto] becomes [a,
                    // new, addPhoto].
                    pictureList.add(pictureList.size - 1, path)
                    upList.add(t)
                    mAdapter?.notifyDataSetChanged()
                }
                // Loading ends only once the last queued file has reported back.
                if (!uploadQueue.isBusy) mActivity.dismissLoading()
            }
        })
        registerObserver(mViewModel?.successData, object : Observer<Any> {
            override fun onChange(t: Any?) {
                mActivity.dismissLoading()
                SuccessToastUtil.showToast(context, "发布成功")
                pop()
            }
        })
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(t: String?) {
                // The error may come from an upload or from publishing; clearing stops the rest of
                // this batch.
                uploadQueue.clear()
                mActivity.dismissLoading()
                UIUtils.showToast(context, t)
            }
        })
    }
}
