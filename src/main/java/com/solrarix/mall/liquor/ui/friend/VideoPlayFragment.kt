/*
 * Plays one short video, passed in through the fragment arguments, in full screen, and lets the
 * user like it, read and post comments, or go on to record a video. viewCreate wires the click
 * listeners and reads the video entity, but the player and the on-screen counts are filled in only
 * after the enter animation ends. Clicks call FriendViewModel methods, and the results come back
 * through the observers registered in dataObserver. Those observers feed the comment dialog held
 * in mCommentDialog and dismiss the loading indicator that the click handlers showed.
 */
package com.solrarix.mall.liquor.ui.friend

import android.Manifest
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.renvafen.fragmentation.anim.DefaultVerticalAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.renvafen.utils.UIUtils
import com.renvafen.widget.IosAlertDialog
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.SuccessToastUtil
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.VideoCommentEntity
import com.solrarix.mall.liquor.model.VideoListEntity
import com.solrarix.mall.liquor.widget.TXVodPlayer.TXSVideoPlayer
import com.solrarix.mall.liquor.widget.TXVodPlayer.TXVideoSource
import com.solrarix.mall.liquor.widget.VideoCommentDialog
import kotlinx.android.synthetic.main.fragment_video_play.*

class VideoPlayFragment : MVVMFragment<FriendViewModel>(), View.OnClickListener {

    // Read from the arguments in viewCreate, so it is null before then and stays null if the key
    // is missing; the safe calls below then show the text "null".
    private var video: VideoListEntity? = null
    //评论
    private var mCommentDialog: VideoCommentDialog? = null
    override fun isCustomAnimator(): Boolean {
        return true
    }
    override fun getCustomAnimator(): FragmentAnimator? {
        return DefaultVerticalAnimator()
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_video_play
    }

    override fun createViewModel(): FriendViewModel {
        // A new FriendViewModel is built on the fragment's context whenever the base class asks
        // for one.
        return FriendViewModel(context)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        iv_title_back.setOnClickListener(this)
        tv_like_count.setOnClickListener(this)
        tv_comment_count.setOnClickListener(this)
        tv_video_share.setOnClickListener(this)
        iv_video_add.setOnClickListener(this)
        // The !! means the fragment must be created with an arguments bundle, for example through
        // newInstance; without one this line throws.
        video = arguments!!.getParcelable(EXTRA_VIDEO_DATA)
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Runs after the enter animation, so binding the views and starting playback wait until
        // the transition has finished.
        mVideoPlayer.setVideoThumbnail(video?.cover)
        UIUtils.showCircleImage(context, iv_user_avatar, video?.headImage, R.drawable.ic_user_avatar_default)
        // Only isThumb == 1 shows the like as selected; 0, null or any other value leaves it
        // unselected.
        tv_like_count.isSelected = video?.isThumb == 1
        tv_like_count.text = video?.thumbNumber.toString()
        tv_comment_count.text = video?.commentNumber.toString()
        tv_video_share.text = video?.shareNumber.toString()
        tv_video_title.text = video?.title
        tv_video_desc.text = video?.introduction
        val txVideoSource = TXVideoSource()
        // Tencent VOD app id
        txVideoSource.appId = 0
        txVideoSource.videoId = video?.videoId ?: null
        mVideoPlayer.setVideoSource(txVideoSource)
        mVideoPlayer.onClickStart()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // The full-screen flag is set on the activity's window only while this fragment is visible
        // and is cleared in onSupportInvisible, together with pausing and resuming the player.
        mActivity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        mVideoPlayer.onResumeVideo()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        mActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        mVideoPlayer.onPauseVideo()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the player when the view that holds mVideoPlayer is torn down.
        mVideoPlayer.releaseAllVideos()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_like_count -> {
                // The request is sent and the local state is flipped at once, without waiting for
                // a reply: isThumb 0 with 5 likes becomes 1 with 6, and isThumb 1 with 6 becomes 0
                // with 5; any value other than 0, including null, is treated as liked and undone.
                mViewModel?.videoLike(video?.memberVideoId)
                val thumb = video?.isThumb
                val thumbNumber = video?.thumbNumber ?: 0
                video?.isThumb = if (thumb != null && thumb == 0) {
                    1
                } else {
                    0
                }
                video?.thumbNumber = if (thumb != null && thumb == 0) {
                    thumbNumber + 1
                } else {
                    thumbNumber - 1
                }
                tv_like_count.isSelected = video?.isThumb == 1
                tv_like_count.text = video?.thumbNumber.toString()
            }
            R.id.tv_comment_count -> {//评论
                // A new dialog is built on each tap and replaces the stored reference, so the
                // observers in dataObserver always write to the most recent one.
                mCommentDialog = VideoCommentDialog(context)
                    .builder()
                    .setDialogTitle(video?.commentNumber.toString() + "条评论")
                    .setMemberVideoId(video?.memberVideoId ?: 0)
                    .setOnVideoCommentListener(object : VideoCommentDialog.VideoCommentListener {
                        override fun onVideoComment(content: String) {
                            // Only a fully empty string is rejected here; text made only of spaces
                            // is still sent.
                            if (content.isEmpty()) {
                                UIUtils.showToast(context, "请输入评论内容")
                            } else {
                                mActivity.showLoading()
                                mViewModel?.addSVideoComment(video?.memberVideoId, content)
                            }
                        }

                        override fun loadMoreComment(pageNo: Int) {
                            // Paging uses the id stored in the dialog, falling back to 0 when no
                            // dialog exists.
                            val memberVideoId = mCommentDialog?.memberVideoId ?: 0
                            mViewModel?.getSVideoComment(memberVideoId, pageNo)
                        }

                        override fun onCommentLike(item: VideoCommentEntity, position: Int) {
                            mActivity.showLoading()
                            mViewModel?.videoCommentLike(item.commentId, position)
                        }
                    })
                mCommentDialog?.setCanceledOnTouchOutside(false)?.show()
                // The first page is requested after the dialog is shown; the result arrives
                // through the sVideoCommentData observer.
                mViewModel?.getSVideoComment(video?.memberVideoId ?: null, 1)
            }
            R.id.iv_video_add -> {
                XXPermissions.with(mActivity)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .permission(Manifest.permission.CAMERA)
                    .permission(Manifest.permission.RECORD_AUDIO)
                    .request(object : OnPermission {
                        override fun hasPermission(granted: List<String>, isAll: Boolean) {
                            if (isAll) {
                                // Recording opens only when all three permissions are granted; a
                                // partial grant does nothing here.
                                start(VideoRecordFragment())
                            }
                        }

                        override fun noPermission(denied: List<String>, quick: Boolean) {
                            // On denial, a prompt offers a button that opens the app's permission
                            // settings through XXPermissions.
                            IosAlertDialog(context).builder()
                                .setTitle("温馨提示")
                                .setMsg(
                                    "为了录制视频正常使用，请准允我们使用此项权限。可在-设置-应用-${getString(R.string.app_name)}-权限进行开启!"
                                )
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton("带我去设置") { XXPermissions.gotoPermissionSettings(context) }
                                .show()
                        }
                    })
            }
            R.id.iv_title_back -> {
                pop()
            }
        }
    }

    override fun dataObserver() {
        super.dataObserver()

        //视频评论
        registerObserver(mViewModel?.sVideoCommentData, object : Observer<MultiPageEntity<VideoCommentEntity>> {
            override fun onChange(entity: MultiPageEntity<VideoCommentEntity>) {
                // Each loaded page goes to the dialog, its title is reset to the server's
                // totalCount, and the dialog is shown again.
                mCommentDialog?.onSVideoCommentSuccess(entity)?.setDialogTitle(entity.totalCount.toString() + "条评论")?.show()
            }
        })
        registerObserver(mViewModel?.sVideoCommentErrorData, object : Observer<String> {
            override fun onChange(errorMsg: String) {
                mCommentDialog?.onSVideoCommentFailure(errorMsg)
            }
        })
        registerObserver(mViewModel?.successData, object : Observer<Any> {
            override fun onChange(`object`: Any?) {
                mActivity.dismissLoading()
                SuccessToastUtil.showToast(context, "评论成功")
                // After a comment is posted, the dialog is reset and page 1 is reloaded so that
                // the new comment appears.
                mCommentDialog?.onPullRefresh()
                val memberVideoId = mCommentDialog?.memberVideoId ?: 0
                mViewModel?.getSVideoComment(memberVideoId, 1)
            }
        })
        registerObserver(mViewModel?.videoCommentLikeData, object : Observer<Int> {
            override fun onChange(position: Int) {
                mActivity.dismissLoading()
                // The position sent with videoCommentLike comes back here, so only that row of the
                // dialog is refreshed.
                mCommentDialog?.onRefreshCommentLike(position)
            }
        })
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(errorMsg: String) {
                // Shared error path that also closes any loading indicator the click handlers left
                // open.
                mActivity.dismissLoading()
                UIUtils.showToast(context, errorMsg)
            }
        })
    }

    companion object {
        const val EXTRA_VIDEO_DATA = "video_data"

        /**
         * Callers should put the video under EXTRA_VIDEO_DATA in args, since viewCreate reads it
         * from there.
         */
        fun newInstance(args: Bundle): VideoPlayFragment {
            val fragment = VideoPlayFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
