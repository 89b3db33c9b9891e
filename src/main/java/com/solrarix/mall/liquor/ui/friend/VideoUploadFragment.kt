/*
 * Collects a title and description for a video whose cover and file paths arrive in the fragment
 * arguments, uploads it with Tencent's TXUGCPublish and then saves the result through
 * FriendViewModel. Tapping the upload button validates the inputs, shows a loading indicator and
 * asks the view model for an upload signature. The videoUpSignData observer passes that signature
 * to uploadVideo. On a successful publish, uploadSVideo receives the returned video id and cover
 * URL. The successData observer then closes the screen, while errorData or a failed publish only
 * shows a toast.
 */
package com.solrarix.mall.liquor.ui.friend

import android.os.Bundle
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.MallApplication
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.SuccessToastUtil
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.tencent.videoupload.TXUGCPublish
import com.tencent.videoupload.TXUGCPublishTypeDef
import kotlinx.android.synthetic.main.fragment_video_upload.*

class VideoUploadFragment : MVVMFragment<FriendViewModel>() {
    // Both paths are read from the arguments in viewCreate and passed unchanged into the publish
    // parameters, so a missing key leaves the matching path null.
    private var coverPath: String? = null
    private var videoPath: String? = null

    override fun createViewModel(): FriendViewModel {
        return FriendViewModel(context)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener { pop() }
        // The arguments Bundle is used directly, so the fragment must be created with one, as
        // newInstance does.
        coverPath = arguments.getString(EXTRA_COVER_PATH)
        videoPath = arguments.getString(EXTRA_VIDEO_PATH)
        tv_video_upload.setOnClickListener {
            val title = et_video_title.text.toString().trim()
            val desc = et_video_desc.text.toString().trim()
            // The title is checked before the description, so each tap shows at most one toast,
            // and because both are trimmed, whitespace-only input counts as empty.
            if (title.isEmpty()) {
                UIUtils.showToast(context, "请填写视频标题")
            } else if (desc.isEmpty()) {
                UIUtils.showToast(context, "请填写视频简介")
            } else {
                // The loading indicator stays up across the signature request, the upload and the
                // save. Only the successData and errorData observers or a failed publish callback
                // dismiss it.
                mActivity.showLoading()
                // The signature comes back asynchronously on videoUpSignData, and that observer
                // starts uploadVideo.
                mViewModel?.getUploadVideoSign()
            }
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        UIUtils.showImgFromUrl(
            context,
            iv_video_avatar,
            coverPath,
            R.drawable.list_item_place_photo
        )
    }

    private fun uploadVideo(signature: String) {
        // A new publisher is built for every upload, keyed by the current user id.
        val publish = TXUGCPublish(MallApplication.instance, "android_${UserDataUtil.getUserId()}")
        // Tencent Cloud VOD app id
        publish.appId = 0
        publish.setListener(object : TXUGCPublishTypeDef.ITXVideoPublishListener {
            override fun onPublishProgress(uploadBytes: Long, totalBytes: Long) {
                // Progress is only logged, for example 2500 of 10000 bytes logs 25%.
                LogUtil.i(
                    "上传视频进度>>>\n视频总字节" + "$totalBytes" + "\n当前上传字节>>>" + "$uploadBytes"
                            + "\n百分比>>>" + (uploadBytes.toFloat() / totalBytes * 100).toInt() + "%"
                )
            }

            override fun onPublishComplete(result: TXUGCPublishTypeDef.TXPublishResult?) {
                LogUtil.e("上传结果>>>code=${result?.retCode}\nmsg=${result?.descMsg}")
                // The callback can arrive after the view is gone, and returning here keeps it from
                // reading the edit texts of a destroyed layout.
                if (view == null) return
                // Only retCode 0 counts as success, and a null result takes the failure branch.
                if (result?.retCode == 0) {
                    // The fields are read again at completion, so any edits made during the upload
                    // are the ones that get saved.
                    val title = et_video_title.text.toString().trim()
                    val desc = et_video_desc.text.toString().trim()
                    mViewModel?.uploadSVideo(result.videoId, result.coverURL, title, desc)
                } else {
                    mActivity.dismissLoading()
                    UIUtils.showToast(context, result?.descMsg)
                }
            }
        })
        val param = TXUGCPublishTypeDef.TXPublishParam()
        param.coverPath = coverPath
        param.videoPath = videoPath
        param.signature = signature
        // The uploaded file name is the trimmed title with ".mp4" appended.
        param.fileName = "${et_video_title.text.toString().trim()}.mp4"
        publish.publishVideo(param)
    }

    override fun dataObserver() {
        super.dataObserver()
        // Each signature that is delivered starts a new upload.
        registerObserver(mViewModel?.videoUpSignData, object : Observer<String> {
            override fun onChange(signature: String) {
                uploadVideo(signature)
            }
        })
        registerObserver(mViewModel?.successData, object : Observer<Any> {
            override fun onChange(success: Any?) {
                mActivity.dismissLoading()
                SuccessToastUtil.showToast(context, "视频发布成功")
                pop()
            }
        })
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(msg: String?) {
                mActivity.dismissLoading()
                UIUtils.showToast(context, msg)
            }
        })
    }

    companion object {
        const val EXTRA_COVER_PATH = "cover_path"
        const val EXTRA_VIDEO_PATH = "video_path"

        /**
         * This is the expected way to create the fragment, and args should carry EXTRA_COVER_PATH
         * and EXTRA_VIDEO_PATH.
         */
        fun newInstance(args: Bundle): VideoUploadFragment {
            val fragment = VideoUploadFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_video_upload
    }
}
