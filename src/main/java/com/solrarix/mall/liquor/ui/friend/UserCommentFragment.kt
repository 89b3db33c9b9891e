/*
 * Shows one post's details, passed in through the argument bundle, above a paged list of its
 * comments, and lets the user send a new comment. viewCreate copies the bundle into fields, fills
 * the header views and the image banner, and wires the send action to the view model. After the
 * enter animation the first comment page is requested, and each footer load-more asks for the
 * stored pageNo. The observers in dataObserver merge pages into mList and advance pageNo, reload
 * from page 1 after a comment is posted, and mark load-more as failed on errors. showData builds
 * the adapter chain once, on the first data, and afterwards only notifies it.
 */
package com.solrarix.mall.liquor.ui.friend

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.jakewharton.rxbinding2.widget.RxTextView
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.utils.GlideCircleTransform
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.renvafen.widget.AppTitleBar
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.adapter.DynamicCommentAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.model.DynamicCommentEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.widget.RecycleViewDivider
import com.stx.xhb.xbanner.XBanner
import kotlinx.android.synthetic.main.fragment_user_comment.*

class UserCommentFragment : MVVMFragment<FriendViewModel>() {

    // Keys of the argument bundle; viewCreate reads each one through arguments!!, so the fragment
    // must get its bundle, for example via newInstance, before its view is created. A missing Int
    // key reads as 0 and a missing String key as null.
    companion object {
        const val EXTRA_DYNAMIC_ID = "dynamic_id"
        const val EXTRA_DYNAMIC_HEADIMAGE = "headImage"
        const val EXTRA_DYNAMIC_NICKNAME = "nickname"
        const val EXTRA_DYNAMIC_CONTENT = "content"
        const val EXTRA_DYNAMIC_CREATETIME = "createTime"
        const val EXTRA_DYNAMIC_ISTHUMB = "isThumb"
        const val EXTRA_DYNAMIC_ISTHUMBNUM = "isThumbNum"
        const val EXTRA_DYNAMIC_COMMENTNUMBER = "commentNumber"
        const val EXTRA_DYNAMIC_IMAGEURL = "imageUrl"
        fun newInstance(args: Bundle): UserCommentFragment = UserCommentFragment().apply { arguments = args }
    }

    override fun createViewModel(): FriendViewModel {
        // context!! requires the fragment to be attached when the view model is created.
        return FriendViewModel(this.context!!)
    }

    override fun getLayoutId(): Int = R.layout.fragment_user_comment

    override fun viewCreate(savedInstanceState: Bundle?) {
        this.setStatusBarColor(R.color.title_bar_color)
        (title_bar as AppTitleBar).setLeftLayoutClickListener { _ -> pop() }
        // dynamicId is sent with every comment-list request and with each posted comment.
        dynamicId = arguments!!.getInt(EXTRA_DYNAMIC_ID)

        headImage = arguments!!.getString(EXTRA_DYNAMIC_HEADIMAGE)
        nickname = arguments!!.getString(EXTRA_DYNAMIC_NICKNAME)
        content = arguments!!.getString(EXTRA_DYNAMIC_CONTENT)
        createTime = arguments!!.getString(EXTRA_DYNAMIC_CREATETIME)
        // An isThumb of 1 marks the like counter as selected, as applied further down.
        isThumb = arguments!!.getInt(EXTRA_DYNAMIC_ISTHUMB)
        isThumbNum = arguments!!.getInt(EXTRA_DYNAMIC_ISTHUMBNUM)
        commentNumber = arguments!!.getInt(EXTRA_DYNAMIC_COMMENTNUMBER)
        imageUrl = arguments!!.getString(EXTRA_DYNAMIC_IMAGEURL)


        // Only the IME send action posts, and blank input is ignored. showLoading here is paired
        // with dismissLoading in the success or error observer. The input is cleared only on
        // success.
        RxTextView.editorActionEvents(et_issue_comment).subscribe {
            if (it.actionId() == EditorInfo.IME_ACTION_SEND) {
                val comment = et_issue_comment.text.toString()
                if (comment.isNotBlank()) {
                    mActivity.showLoading()
                    mViewModel?.issueDynamicComment(dynamicId, comment)
                }
            }
        }

        // The avatar is circle-cropped and shows the default placeholder while loading or when
        // headImage is null.
        Glide.with(this.activity)
            .load(headImage)
            .transform(GlideCircleTransform(this.activity))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.ic_user_avatar_default)
            .into(view!!.findViewById<ImageView>(R.id.iv_user_avatar_details))
        view!!.findViewById<TextView>(R.id.tv_user_name_details).setText(nickname)
        view!!.findViewById<TextView>(R.id.tv_dynamic_content_details).setText(content)
        view!!.findViewById<TextView>(R.id.tv_publish_time_detals).setText(createTime)

        view!!.findViewById<TextView>(R.id.tv_like_count_details).isSelected = isThumb == 1
        // The string template makes setText receive text; passing the Int directly would be taken
        // as a resource id.
        view!!.findViewById<TextView>(R.id.tv_like_count_details).setText("$isThumbNum")
        view!!.findViewById<TextView>(R.id.tv_comment_count_details).setText("$commentNumber")


        // Banner images come as a comma-separated url list
        val imageList = if (imageUrl.isNullOrEmpty()) null else imageUrl?.split(",")?.toList()
        // For example, "a.jpg,b.jpg" gives two pages and a counter of "1/2"; a null or empty
        // imageUrl hides the whole banner container.
        if (imageList!=null){
            view!!.findViewById<RelativeLayout>(R.id.dynamicDetailsRelative).visibility = View.VISIBLE
            view!!.findViewById<XBanner>(R.id.dynamicDetailsBanner).setData(imageList, null)
            // Each banner page loads the url at its position into the page's ImageView, falling
            // back to the placeholder photo on error.
            view!!.findViewById<XBanner>(R.id.dynamicDetailsBanner).setmAdapter{banner,
                                                                        model,
                                                                        view,
                                                                        position -> Glide.with(this.activity)
                                                    .load(imageList[position])
                                                    .error(R.drawable.list_item_place_photo)
                                                    .into(view as ImageView) }
            view!!.findViewById<TextView>(R.id.dynamicBannerCount).text = "1/${imageList.size}"
        }else{
            view!!.findViewById<RelativeLayout>(R.id.dynamicDetailsRelative).visibility = View.GONE

        }
        // Keeps the counter in step with the banner: selecting position 2 of 3 images shows "3/3".
        view!!.findViewById<XBanner>(R.id.dynamicDetailsBanner).setOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(position: Int) {
                view!!.findViewById<TextView>(R.id.dynamicBannerCount).text = "${position+1}/${imageList!!.size}"
            }
        })




    }

    // The first load waits until the enter animation ends, so it always asks for page 1.
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        mViewModel?.getDynamicCommentList(dynamicId, pageNo)
    }

    // pageNo is the value stored from the last non-empty response, and isLoadMore stays true until
    // a posted comment resets it.
    override fun onLoadMore() {
        super.onLoadMore()
        isLoadMore = true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        mViewModel?.getDynamicCommentList(dynamicId, pageNo)
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.dynamicCommentListData,
            object :
                Observer<MultiPageEntity<DynamicCommentEntity>> {
                override fun onChange(data: MultiPageEntity<DynamicCommentEntity>) {
                    val refreshDataList = data.list
                    // A page-1 answer is the refresh's, even when the footer has asked for more
                    // since.
                    val more = isLoadMore && data.loadMorePage > 2
                    // With no items, a load-more keeps the current list and tells the footer there
                    // is nothing more, while a refresh empties the list so the empty view shows.
                    // pageNo is left unchanged in both cases.
                    if (refreshDataList == null || refreshDataList.isEmpty()) {
                        if (more) {
                            showListEmptyMore(mLoadMoreWrapper)
                        } else {
                            mList.clear()
                            showData(mList)
                        }
                        return
                    }

                    // For example, a load-more answer with loadMorePage 3 is appended and the next
                    // footer request asks for page 3; an answer with loadMorePage 2 replaces the
                    // list even while isLoadMore is true.
                    pageNo = data.loadMorePage
                    if (more) {
                        mList.addAll(refreshDataList)
                    } else {
                        mList.clear()
                        mList.addAll(refreshDataList)
                        // A fresh refresh re-enables the load-more footer, which may have been
                        // marked as having no more data or as failed; a cached page leaves it, so
                        // no load-more overtakes the fresh page.
                        if (!data.isCache) resetListLoadMore(mLoadMoreWrapper)
                    }

                    showData(mList)
                }
            })
        // After a comment is posted, the list is reloaded as a refresh from page 1, so the new
        // comment replaces the current pages instead of being appended.
        registerObserver(mViewModel?.successData, object : Observer<Any> {
            override fun onChange(data: Any?) {
                mActivity.dismissLoading()
                pageNo = 1
                isLoadMore = false
                mViewModel?.getDynamicCommentList(dynamicId, pageNo)
                et_issue_comment.text.clear()
            }
        })

        // Besides showing the message, each error ends the loading dialog and lets the user retry
        // through the load-more footer.
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(errorMsg: String) {
                mActivity.dismissLoading()
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, errorMsg)
            }
        })
    }

    private var commentNumber: Int = 0
    private var content: String? = null
    private var createTime: String? = null
    private var dynamicId: Int = 0
    private var headImage: String? = null
    private var imageUrl: String? = null
    // Set by the footer's load-more and reset only after a posted comment.
    private var isLoadMore: Boolean = false
    private var isThumb: Int = 0
    private var isThumbNum: Int = 0
    private var mAdapter: DynamicCommentAdapter? = null
    private var mLoadMoreWrapper: LoadMoreWrapper? = null
    private var nickname: String? = null
    // The one list handed to the adapter; later pages change it in place and are shown through
    // notifyDataSetChanged, so the adapter never needs a new list.
    private val mList = ArrayList<DynamicCommentEntity>()
    // The page passed to the next request, taken from each non-empty response's loadMorePage.
    private var pageNo = 1

    // The first call builds the chain adapter, empty wrapper and load-more wrapper around the
    // shared list; later calls only refresh it.
    private fun showData(list: ArrayList<DynamicCommentEntity>) {
        if (mAdapter == null) {

            mAdapter = DynamicCommentAdapter(this.context, list, R.layout.recycler_item_user_comment)

            rv_user_comment.layoutManager = LinearLayoutManager(this.context)
            rv_user_comment.addItemDecoration(RecycleViewDivider(mActivity, 0, 1
                , mActivity.resources.getColor(R.color.line_color)))

            // The empty wrapper shows the empty layout with its own title whenever the list has no
            // items, and the load-more wrapper around it adds the footer.
            val emptyWrapper = object : EmptyWrapper(this.context, mAdapter!!) {
                override fun convertEmptyView(emptyView: View) {
                    super.convertEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.setText("暂无评论")
                }
            }
            emptyWrapper.setEmptyView(R.layout.view_loading_data_empty)
            mLoadMoreWrapper = createLoadMoreWrapper(emptyWrapper, rv_user_comment)

            rv_user_comment.adapter = mLoadMoreWrapper

        } else {
            // Notifying the outermost wrapper refreshes the wrapped adapters as well.
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }

}
