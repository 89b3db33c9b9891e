/*
 * A bottom sheet that lists a video's comments page by page and collects new comments, while
 * fetching and posting are left to a VideoCommentListener. builder finds the views, hooks the
 * keyboard send key and creates a BottomDialog three quarters of the screen high. The caller feeds
 * results back through onSVideoCommentSuccess or onSVideoCommentFailure, which update mList and
 * the LoadMoreWrapper footer. showVideoComment builds the adapter chain on first use and only
 * refreshes it afterwards. Paging state is shared through pageNo and isLoadMore: doLoadMore
 * requests pageNo, and each non-empty success stores data.loadMorePage back into it.
 */
package com.solrarix.mall.liquor.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewEditorActionEvent
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UIUtils
import com.renvafen.widget.CustomDialog
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.VideoCommentAdapter
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.VideoCommentEntity
import io.reactivex.functions.Consumer

class VideoCommentDialog(context: Context) : CustomDialog(context), View.OnClickListener {
    private var listener: VideoCommentListener? = null
    private var mAdapter: VideoCommentAdapter? = null
    private var mLoadMoreWrapper: LoadMoreWrapper? = null
    private val mList = ArrayList<VideoCommentEntity>()
    private var tvDialogTitle: TextView? = null
    private var rvVideoComment: RecyclerView? = null
    private var etCommentContent: EditText? = null

    /**
     * This is the page number passed to loadMoreComment. Each non-empty success overwrites it, and
     * onPullRefresh sets it to 0.
     */
    private var pageNo = 1       //加载更多时的页码
    /**
     * Only doLoadMore sets this true and only onPullRefresh clears it. Until cleared, every
     * successful result after page 1 is appended rather than replacing the list.
     */
    private var isLoadMore: Boolean = false //是否为加载更多
    var memberVideoId = 0  //视频id

    fun builder(): VideoCommentDialog {
        tvDialogTitle = view.findViewById(R.id.tv_dialog_title)

        rvVideoComment = view.findViewById(R.id.rv_video_comment)
        etCommentContent = view.findViewById(R.id.et_comment_content)

        view.findViewById<ImageView>(R.id.iv_dialog_close).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_comment_submit).setOnClickListener(this)

        //软键盘发送键的事件
        RxTextView.editorActionEvents(etCommentContent?:EditText(context)).subscribe(object : Consumer<TextViewEditorActionEvent> {
            // This runs for every editor action. Only the send action forwards the trimmed text
            // and then empties the field. If et_comment_content is missing, the subscription
            // watches a detached EditText and never fires.
            override fun accept(textViewEditorActionEvent: TextViewEditorActionEvent) {
                if (textViewEditorActionEvent.actionId() == EditorInfo.IME_ACTION_SEND) {
                    val contentStr = etCommentContent?.text.toString().trim()
                    listener?.onVideoComment(contentStr)
                    etCommentContent?.setText(Editable.Factory.getInstance().newEditable(""))
                }
            }
        })


        dialog = BottomDialog(context, R.style.ActionSheetDialogStyle)
        // The window gets the full screen width and 75% of the height, so a screen 1920 pixels
        // high gives 1440. BottomDialog overrides this setContentView, which is where the
        // bottom-sheet behaviour gets attached.
        dialog.setContentView(
                view,
                ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(context), (ScreenUtils.getScreenHeight(context) * 0.75f).toInt())
        )
        val dialogWindow = dialog.window //获取dialog的窗口
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.START or Gravity.BOTTOM) //设置弹框的位置

            val lp = dialogWindow.attributes //获取对话框当前的参数值

            lp.x = 0 //新位置X坐标

            lp.y = 0 //新位置Y坐标

            dialogWindow.attributes = lp
        }

        return this
    }

    fun setDialogTitle(title: String): VideoCommentDialog {
        tvDialogTitle?.text = title
        return this
    }

    fun setMemberVideoId(id: Int): VideoCommentDialog {
        memberVideoId = id
        return this
    }

    /**
     * 下拉刷新的时候
     */
    fun onPullRefresh() {
        // This only resets state and makes no request. Clearing isLoadMore makes the next success
        // replace the list.
        isLoadMore = false
        pageNo = 0
    }

    /**
     * 处理视频评论数据
     */
    fun onSVideoCommentSuccess(data: MultiPageEntity<VideoCommentEntity>): VideoCommentDialog {
        val dataList = data.list
        // A page-1 answer is the refresh's, even when the footer has asked for more since.
        val more = isLoadMore && data.loadMorePage > 2
        // An empty page while paging marks the footer with mode 1 and keeps the list. An empty
        // non-paging result clears the list, so the wrapped adapter has nothing to show.
        if (dataList == null || dataList.isEmpty()) {
            if (more) {  //加载更多时没有更多数据
                mLoadMoreWrapper?.showLoadMode(1)
            } else {                    //初始化时没有加载到数据
                mList.clear()
                showVideoComment(mList)
            }
            return this
        }

        // This line is reached only when there is data, so an empty page never moves pageNo.
        pageNo = data.loadMorePage

        if (more) {
            mList.addAll(dataList)
        } else {
            mList.clear()
            mList.addAll(dataList)
            // A fresh load puts the footer back to mode 0 so paging can resume; a cached page leaves
            // it, so no load-more overtakes the fresh page.
            if (!data.isCache) mLoadMoreWrapper?.showLoadMode(0)
        }
        showVideoComment(mList)
        return this
    }

    /**
     * 加载视频评论失败
     */
    fun onSVideoCommentFailure(errInfo: String?) {
        // This runs for failed refreshes as well as failed load-more requests. errInfo may be null
        // and is passed to the toast as is.
        mLoadMoreWrapper?.showLoadMode(2)
        UIUtils.showToast(context, errInfo)
    }

    /**
     * 点赞的时候
     */
    fun onRefreshCommentLike(position: Int) {
        // The like state is toggled locally. isThumb 0 with likeCount 5 becomes 1 and 6. Any other
        // value, including null, becomes 0 and lowers the count, so 1 and 6 go back to 0 and 5. A
        // missing item changes nothing, but the row is still notified.
        val entity = mAdapter?.getItem(position)
        val isThumb = entity?.isThumb
        val likeCount = entity?.likeCount ?:0

        entity?.isThumb = if (isThumb != null && isThumb == 0) 1 else 0
        entity?.likeCount = if (isThumb != null && isThumb == 0) likeCount + 1 else likeCount - 1
        mLoadMoreWrapper?.notifyItemChanged(position)
    }

    override fun show() {
        super.show()
        showVideoComment(mList)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_dialog_close -> dismiss()
            R.id.tv_comment_submit -> {
                // Unlike the send key, this passes the trimmed text without clearing the field,
                // and an empty string still reaches the listener.
                val contentStr = etCommentContent?.text.toString().trim()
                listener?.onVideoComment(contentStr)

            }
        }
    }

    /**
     * 显示视频评论列表
     */
    private fun showVideoComment(list:ArrayList<VideoCommentEntity>) {
        // The chain is built only once: VideoCommentAdapter inside EmptyWrapper inside
        // LoadMoreWrapper, and the RecyclerView gets the outer wrapper. Later calls only notify
        // the outer wrapper, because every caller passes mList and changes it in place first.
        if (mAdapter == null) {
            mAdapter = VideoCommentAdapter(context, list, R.layout.recycler_item_video_comment)
            rvVideoComment?.layoutManager = LinearLayoutManager(context)
            rvVideoComment?.addItemDecoration(
                    RecycleViewDivider(
                            context, LinearLayoutManager.HORIZONTAL, 1, context.resources.getColor(R.color.line_color)
                    )
            )

            val emptyWrapper = object : EmptyWrapper(context, mAdapter) {
                public override fun convertEmptyView(emptyView: View) {
                    super.convertEmptyView(emptyView)
                    val mEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    mEmptyTitle.text = "暂无评论"
                }
            }
            emptyWrapper.setEmptyView(R.layout.view_loading_data_empty)

            mLoadMoreWrapper = LoadMoreWrapper(
                    context,
                    emptyWrapper, rvVideoComment
            )
                    .setLoadMoreView(R.layout.view_load_more_footer)
                    .setEmptyMoreView(R.layout.video_comment_empty_more)
                    .setLoadFailedView(R.layout.view_load_failed_footer)
                    .setOnLoadMoreListener(object : LoadMoreWrapper.OnLoadMoreListener {
                        override fun doLoadMore() {
                            // isLoadMore is set before the request, so the reply for this page is
                            // appended.
                            isLoadMore = true
                            listener?.loadMoreComment(pageNo)
                        }
                    })
            // The adapter's listener is copied only here. A listener set after the first
            // showVideoComment reaches the dialog but not the rows.
            mAdapter?.listener = listener

            rvVideoComment?.adapter = mLoadMoreWrapper
        } else {
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }

    fun setOnVideoCommentListener(listener: VideoCommentListener?): VideoCommentDialog {
        this.listener = listener
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_video_comment
    }

    private class BottomDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
        private var mBehavior: BottomSheetBehavior<LinearLayout>? = null

        @SuppressLint("RestrictedApi")
        override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
            super.setContentView(view, params)
            // BottomSheetBehavior.from throws unless ll_video_comment sits in a CoordinatorLayout
            // with a bottom-sheet behaviour, so the layout must provide one.
            mBehavior = BottomSheetBehavior.from(view?.findViewById<LinearLayout>(R.id.ll_video_comment))
            mBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Together with isHideable below, this lets a swipe that hides the sheet
                    // cancel the whole dialog.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        cancel()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {

                }

            })
            mBehavior?.isHideable = true
        }


        override fun onStart() {
            super.onStart()
            // Each start opens the sheet fully expanded rather than collapsed.
            mBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    interface VideoCommentListener {
        /**
         * 发布评论
         */
        fun onVideoComment(content: String)

        /**
         * 加载更多的评论
         */
        fun loadMoreComment(pageNo: Int)

        /**
         * 评论点赞
         */
        fun onCommentLike(item: VideoCommentEntity, position: Int)
    }
}
