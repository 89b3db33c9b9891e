/*
 * Shows a vertically paged, pull-to-refresh feed of short videos and plays the video on the
 * selected page, requesting the next page when the last one is reached. The view model's observed
 * streams are registered in dataObserver: the video list, comment pages, comment results, comment
 * likes and errors. Their results go into mList, the adapter and the current comment dialog. Taps
 * in the adapter and in the dialog call back into the view model. The storage permission check on
 * first display triggers the first load, and the shared pageNo and isLoadMore decide whether an
 * incoming page replaces mList or extends it.
 */
package com.solrarix.mall.liquor.ui.friend

import android.os.Bundle
import android.support.v7.widget.OrientationHelper

import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.fragmentation.anim.DefaultNoAnimator
import com.renvafen.fragmentation.anim.DefaultVerticalAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.renvafen.widget.IosAlertDialog
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.SuccessToastUtil
import com.solrarix.mall.liquor.adapter.FriendVideoAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.VideoCommentEntity
import com.solrarix.mall.liquor.model.VideoListEntity
import com.solrarix.mall.liquor.model.event.StartBrotherEvent
import com.solrarix.mall.liquor.widget.TXVodPlayer.TXSVideoPlayer
import com.solrarix.mall.liquor.widget.TXVodPlayer.TXVideoSource
import com.solrarix.mall.liquor.widget.VideoCommentDialog
import com.solrarix.mall.liquor.widget.VideoLayoutManager
import kotlinx.android.synthetic.main.fragment_friend_video.*

class FriendVideoFragment : MVVMFragment<FriendViewModel>() {
    companion object {
        // Tencent Cloud VOD application id
        private const val VOD_APP_ID = 0

        /**
         * The caller's bundle becomes the fragment's arguments; no key from it is read in this
         * fragment.
         */
        fun newInstance(args: Bundle): FriendVideoFragment {
            val fragment = FriendVideoFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // The adapter receives this list by reference on the first showData, and later pages change
    // the same list and only call notifyDataSetChanged, so it must not be reassigned.
    private val mList = ArrayList<VideoListEntity>()
    private var mAdapter: FriendVideoAdapter? = null
    // Reset to 1 on refresh and overwritten with entity.loadMorePage whenever a non-empty page
    // arrives, so a bottom-page request asks for whatever page the last response named.
    private var pageNo = 1
    // True only after the bottom page was selected and false after a refresh; the list observer
    // uses it to choose between appending and replacing.
    private var isLoadMore = false
    override fun getLayoutId(): Int {
        return R.layout.fragment_friend_video
    }

    override fun createViewModel(): FriendViewModel {
        return FriendViewModel(context)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        pr_layout.setColorSchemeResources(R.color.colorPrimary)
        pr_layout.setOnRefreshListener { onPullRefresh() }

        iv_video_add.setOnClickListener {
            XXPermissions.with(mActivity)
                    .permission(Permission.WRITE_EXTERNAL_STORAGE)
                    .permission(Permission.CAMERA)
                    .permission(Permission.RECORD_AUDIO)
                    .permission(Permission.READ_PHONE_STATE)
                    .request(object : OnPermission {
                        override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                            // A partial grant returns silently here, so the recorder opens only
                            // when all four permissions are granted. The vertical animator is set
                            // on the grandparent fragment, which requires this fragment to sit two
                            // levels deep under BaseFragment parents or the casts throw.
                            if (!isAll) return
                            ((parentFragment as BaseFragment).parentFragment as BaseFragment)
                                    .setFragmentAnimator(DefaultVerticalAnimator())
                            // The recorder is opened by posting an event on RxBus instead of by
                            // this fragment starting it.
                            RxBus.getDefault().post(StartBrotherEvent(VideoRecordFragment()))
                        }

                        override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                            // The dialog's positive button sends the user to the app's permission
                            // settings.
                            IosAlertDialog(context).builder()
                                    .setTitle("温馨提示")
                                    .setMsg("为了录制视频正常使用，请准允我们使用此项权限。可在-设置-应用-${getString(R.string.app_name)}-权限进行开启!")
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton("带我去设置") {
                                        XXPermissions.gotoPermissionSettings(context)
                                    }.show()
                        }
                    })
        }
    }

    // This fragment itself uses no transition, while the recorder button sets a vertical one on an
    // ancestor.
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultNoAnimator()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first load waits until the fragment is first shown and then goes through the storage
        // permission request.
        checkPermission()
    }

    // The one player started by onPageSelected; compared there so that reselecting the same page
    // does not restart playback, and paused when the fragment is hidden.
    private var mSelectPlayer: TXSVideoPlayer? = null

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        mSelectPlayer?.onPauseVideo()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mSelectPlayer?.releaseAllVideos()
        // Because mAdapter becomes null, the next showData after the view is recreated builds a
        // new adapter, layout manager and listeners for the new RecyclerView.
        mAdapter = null
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        isLoadMore = false
        // With page 1 and isLoadMore false, the list observer replaces mList instead of appending
        // to it.
        pageNo = 1
        mViewModel?.getSVideoList(pageNo)
    }

    private fun checkPermission() {
        XXPermissions.with(mActivity).permission(
                Permission.Group.STORAGE
        )
                .request(object : OnPermission {
                    override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                        // Loads on any grant, even a partial one, unlike the record button, which
                        // needs every permission.
                        onPullRefresh()
                    }

                    override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                        IosAlertDialog(context).builder()
                                .setTitle("温馨提示")
                                .setMsg("为了视频播放体验更好，请准允我们使用此项权限。可在-设置-应用-${getString(R.string.app_name)}-权限进行开启!")
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton("带我去设置") {
                                    XXPermissions.gotoPermissionSettings(context)
                                }.show()
                    }
                })
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.sVideoListData,
                object : Observer<MultiPageEntity<VideoListEntity>> {
                    override fun onChange(entity: MultiPageEntity<VideoListEntity>) {
                        // Only a non-cached delivery stops the refresh spinner; a cached one
                        // leaves it showing.
                        if (!entity.isCache) {
                            pr_layout.isRefreshing = false
                        }
                        val list = entity.list
                        // An empty page while loading more keeps the current list and only logs.
                        // On a refresh it clears the feed. pageNo is not advanced, so the next
                        // bottom hit requests the same page again.
                        if (list == null || list.isEmpty()) {
                            if (isLoadMore) {
                                LogUtil.w("没有更多视频了")
                            } else {
                                mList.clear()
                                showData(mList)
                            }
                        } else {
                            // For example, page 1 arrives with loadMorePage 2, so pageNo becomes
                            // 2; selecting the bottom page requests page 2, whose items are
                            // appended and whose loadMorePage, say 3, replaces pageNo.
                            pageNo = entity.loadMorePage
                            if (isLoadMore) {
                                mList.addAll(list)
                            } else {
                                mList.clear()
                                mList.addAll(list)
                            }
                            showData(mList)
                        }
                    }
                })
        registerObserver(mViewModel?.sVideoCommentData,
                object : Observer<MultiPageEntity<VideoCommentEntity>> {
                    override fun onChange(entity: MultiPageEntity<VideoCommentEntity>) {
                        // Does nothing when no dialog has been opened; otherwise the dialog takes
                        // the page, and its title is reset to the total count and shown.
                        mCommentDialog?.onSVideoCommentSuccess(entity)
                                ?.setDialogTitle("${entity.totalCount}条评论")
                                ?.show()
                    }
                })
        registerObserver(mViewModel?.sVideoCommentErrorData,
                object : Observer<String> {
                    override fun onChange(message: String) {
                        mCommentDialog?.onSVideoCommentFailure(message)
                    }
                })

        registerObserver(mViewModel?.successData, object : Observer<Any> {
            override fun onChange(value: Any?) {
                mActivity.dismissLoading()
                SuccessToastUtil.showToast(context, "评论成功")
                // After a successful comment, the dialog's own list is reset and the first comment
                // page is requested again for the dialog's video; 0 is sent when there is no
                // dialog.
                mCommentDialog?.onPullRefresh()
                val videoId = mCommentDialog?.memberVideoId ?: 0
                mViewModel?.getSVideoComment(videoId, 1)
            }
        })
        registerObserver(mViewModel?.videoCommentLikeData, object : Observer<Int> {
            override fun onChange(value: Int) {
                mActivity.dismissLoading()
                // The Int from the view model is passed unchanged to the dialog.
                mCommentDialog?.onRefreshCommentLike(value)
            }
        })
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(value: String) {
                mActivity.dismissLoading()
                // Any error clears both the loading dialog and the refresh spinner, so neither
                // stays on screen after a failed call.
                pr_layout.isRefreshing = false
                UIUtils.showToast(context, value)
            }
        })
    }

    private fun showData(list: ArrayList<VideoListEntity>) {
        // The first call wires the adapter, layout manager, page listener and click handlers;
        // later calls only notify, because the adapter already holds mList.
        if (mAdapter == null) {
            mAdapter = FriendVideoAdapter(context, list, R.layout.recycler_item_friend_video)
            val manager = VideoLayoutManager(context, OrientationHelper.VERTICAL, false)
            rv_friend_video.layoutManager = manager
            manager.setOnViewPagerListener(object : VideoLayoutManager.OnViewPagerListener {
                override fun onPageRelease(isNext: Boolean, position: Int) {
                    LogUtil.i("onPageRelease>>>$position")
                }

                override fun onPageSelected(position: Int, isBottom: Boolean) {
                    LogUtil.i("onPageSelected>>>$position")
                    // Each selection of the bottom page switches to append mode and requests
                    // pageNo.
                    if (isBottom) {
                        isLoadMore = true
                        mViewModel?.getSVideoList(pageNo)
                    }
                    // The holder is null when the page is not laid out yet; in that case, or when
                    // this player is already the active one, nothing starts.
                    val itemView = (rv_friend_video.findViewHolderForAdapterPosition(position) as? ViewHolder)?.getView<TXSVideoPlayer>(R.id.video_player)
                    if (itemView == null || mSelectPlayer == itemView) {
                        return
                    }
                    val friendVideoEntity = mAdapter?.getItem(position)
                    // The source combines the app id with the entity's videoId, and playback
                    // starts on that item's player, which is then remembered as the selected one.
                    val source = TXVideoSource()
                    source.appId = VOD_APP_ID
                    source.videoId = friendVideoEntity?.videoId
                    itemView.setVideoSource(source)
                    itemView.onClickStart()
                    mSelectPlayer = itemView
                }
            })
            rv_friend_video.adapter = mAdapter
            mAdapter?.setOnViewClickListener(object : FriendVideoAdapter.ViewClickListener {
                override fun startUserInfoPage(item: VideoListEntity) {
                    val bundle = Bundle()
                    bundle.putString("user_id", item.memberId)
                    // The second id prefixes the member id, so memberId "42" gives "user_42".
                    bundle.putString("ease_id", "user_${item.memberId}")
                    RxBus.getDefault().post(StartBrotherEvent(FriendInfoFragment.newInstance(bundle)))
                }

                override fun videoLike(item: VideoListEntity) {
                    mViewModel?.videoLike(item.memberVideoId)
                }

                override fun startVideoCommentDialog(item: VideoListEntity) {
                    // Each tap builds a new dialog and replaces mCommentDialog, so the comment
                    // observers above always report to the most recently opened dialog.
                    mCommentDialog = VideoCommentDialog(context).builder()
                            .setDialogTitle("${item.commentNumber}条评论")
                            .setMemberVideoId(item.memberVideoId)
                            .setOnVideoCommentListener(object : VideoCommentDialog.VideoCommentListener {
                                override fun onVideoComment(content: String) {
                                    // An empty comment is rejected before the loading dialog
                                    // appears.
                                    if (content.isEmpty()) {
                                        UIUtils.showToast(context, "请输入评论内容")
                                        return
                                    }
                                    mActivity.showLoading()
                                    mViewModel?.addSVideoComment(item.memberVideoId, content)
                                }

                                // This pageNo is the dialog's comment page and shadows the
                                // fragment's video page field.
                                override fun loadMoreComment(pageNo: Int) {
                                    val videoId = mCommentDialog?.memberVideoId ?: 0
                                    mViewModel?.getSVideoComment(videoId, pageNo)
                                }

                                override fun onCommentLike(item: VideoCommentEntity, position: Int) {
                                    mActivity.showLoading()
                                    mViewModel?.videoCommentLike(item.commentId, position)
                                }
                            })
                    // Touching outside does not close the dialog; the first comment page is
                    // requested after it is shown, and the comment observer shows it again with
                    // the total count.
                    mCommentDialog?.setCanceledOnTouchOutside(false)?.show()
                    mViewModel?.getSVideoComment(item.memberVideoId, 1)
                }
            })
        } else {
            mAdapter?.notifyDataSetChanged()
        }
    }

    // Null until a comment dialog is first opened; every observer uses safe calls on it, so
    // comment results arriving without a dialog are dropped.
    var mCommentDialog: VideoCommentDialog? = null
}
