/*
 * Binds the friend-circle feed, where each row is a post with author, time, text, age from the
 * birthday, like and comment counts, and an image grid. A header strip shows active users.
 * convertHelpHeaderView finds that strip and fetchActiveUserSuccess fills it. Each image grid gets
 * 1, 2 or 3 columns from its image count, and a tapped image opens a zoom preview. Clicks go to
 * the ViewClickListener set by setOnViewClickListener. Clicks that happen before a listener is set
 * are silently dropped.
 */
package com.solrarix.mall.liquor.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.renvafen.images.preview.ZoomPreviewBuilder
import com.renvafen.images.preview.impl.DefaultViewInfo
import com.renvafen.utils.AutoUtils
import com.renvafen.utils.ScreenUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.getTimeFormatDynamic
import com.solrarix.mall.liquor.getTimeStamp
import com.solrarix.mall.liquor.model.DynamicListEntity
import com.solrarix.mall.liquor.model.UserInfoEntity

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 交友动态 adapter
 *
 */
class FriendCircleAdapter(context: Context, data: ArrayList<DynamicListEntity>, layoutId: Int) :
        CommonAdapter<DynamicListEntity>(context, data, layoutId) {
    /**
     * The header's horizontal user list; it stays null until convertHelpHeaderView runs.
     */
    private var rvActiveUser: RecyclerView? = null
    private var mUserAdapter: ActiveUserAdapter? = null
    /**
     * The same list object is handed to ActiveUserAdapter, so later loads refill it in place and a
     * notify is enough to redraw.
     */
    private val mUserList = ArrayList<UserInfoEntity>()
    private var listener: ViewClickListener? = null

    /**
     * Must run before the first fetchActiveUserSuccess. Otherwise the adapter is built while
     * rvActiveUser is null, is never attached, and later loads only notify it.
     */
    fun convertHelpHeaderView(headerView: View) {
        rvActiveUser = headerView.findViewById(R.id.rv_active_user) as RecyclerView
        (headerView.findViewById(R.id.ll_user_more) as LinearLayout).setOnClickListener {
            listener?.startUserActivePage()
        }
    }

    /**
     * A null or empty result still clears the list, so the strip empties instead of keeping stale
     * users.
     */
    fun fetchActiveUserSuccess(list: List<UserInfoEntity>?) {
        mUserList.clear()
        if (list != null && !list.isEmpty()) {
            mUserList.addAll(list)
        }
        showActiveUser(mUserList)
    }

    /**
     * On the first call this creates the adapter, a horizontal layout manager and the item click
     * handler. Later calls only notify, because the adapter already holds mUserList.
     */
    private fun showActiveUser(list: ArrayList<UserInfoEntity>) {
        if (mUserAdapter == null) {
            mUserAdapter = ActiveUserAdapter(mContext, list, R.layout.recycler_item_active_user)
            val layoutManager = LinearLayoutManager(mContext)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            rvActiveUser?.layoutManager = layoutManager
            rvActiveUser?.adapter = mUserAdapter
            mUserAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // The position is resolved against the adapter's current data when the click
                    // happens.
                    val userEntity = mUserAdapter?.getItem(position)
                    listener?.startUserInfoPage(userEntity)
                }
            })
        } else {
            mUserAdapter?.notifyDataSetChanged()
        }
    }

    override fun convertView(holder: ViewHolder, item: DynamicListEntity, position: Int) {
        holder.setCircleImageResourcesUrl(R.id.card_iv, item.headImage, R.drawable.ic_user_avatar_default)
        holder.setText(R.id.card_nickname, item.nickname)
        holder.setText(R.id.tv_publish_time, getTimeFormatDynamic(item.createTime.getTimeStamp()))
        holder.setText(R.id.tv_dynamic_content, item.content)

        // A missing birthday, or one that does not match "yyyy-MM-dd HH:mm", gives null, and then
        // the age text is not set for this row.
        val birthDate = item.birthday?.let { getDate(it) }
        if (birthDate != null) {
            holder.setText(R.id.card_year, getAgeByBirthday(birthDate).toString())
        }
        var imageList: List<String>? = null
        // An empty images string means no images. Otherwise it is split on commas, so
        // "a.jpg,b.jpg" gives two entries.
        if (item.images != null && item.images.isEmpty()) {
            imageList = null
        } else {
            imageList = item.images?.split(",")?.toList()
        }
        val dynamicImageView = holder.getView<RecyclerView>(R.id.rv_dynamic_image)
        if (imageList == null || imageList.isEmpty()) {
            dynamicImageView.visibility = View.GONE
        } else {
            dynamicImageView.visibility = View.VISIBLE
            // This keeps the inner grid from taking nested scroll events from the feed.
            dynamicImageView.isNestedScrollingEnabled = false
            val imageLayout: Int
            // Three or more images use the multi-image layout on a 3-column grid, so 5 images fill
            // one full row and two cells of a second.
            when (imageList.size) {
                1 -> imageLayout = R.layout.recycler_item_dy_single_image
                2 -> imageLayout = R.layout.recycler_item_dy_double_image
                else -> imageLayout = R.layout.recycler_item_dy_multi_image
            }
            val adapter = DynamicImageAdapter(mContext, imageList, imageLayout)
            val spanCount: Int
            when (imageList.size) {
                1 -> spanCount = 1
                2 -> spanCount = 2
                else -> spanCount = 3
            }
            val layoutManager = GridLayoutManager(mContext, spanCount)
            dynamicImageView.layoutManager = layoutManager
            // Views are recycled, so the tag records that this grid already has its spacing
            // decoration. Without the check, each rebind would stack another decoration and grow
            // the offsets.
            if (dynamicImageView.tag == null) {
                val screenWidth = ScreenUtils.getScreenWidth(mContext)
                val itemDecoration = object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
                        // A layout width of zero or below, such as MATCH_PARENT or WRAP_CONTENT,
                        // falls back to the full screen width.
                        var itemWidth: Int = view.layoutParams.width
                        if (itemWidth <= 0) {
                            itemWidth = screenWidth
                        }
                        val itemPosition = parent.getChildLayoutPosition(view)
                        val itemLeft = AutoUtils.getDisplayWidthValue(30)
                        // The item count is read from the grid's current adapter during layout, so
                        // a recycled grid spaces itself for the images it now shows.
                        when (parent.adapter.itemCount) {
                            1 -> {
                                outRect.left = itemLeft
                                outRect.right = itemLeft
                            }
                            2 -> {
                                if (itemPosition % 3 == 0) {
                                    outRect.left = itemLeft
                                } else {
                                    outRect.left = itemLeft
                                }
                            }
                            else -> {
                                // With screenWidth 1080, itemWidth 300 and itemLeft 30, spaceWidth
                                // = (1080 - 960) / 2 = 60. The middle column gets 60 - (360 - 330)
                                // = 30 and the third column gets 30.
                                val spaceWidth = (screenWidth - (itemWidth * 3 + itemLeft * 2)) / 2
                                if (itemPosition % 3 == 0) {
                                    outRect.left = itemLeft
                                } else if ((itemPosition + 1) % 3 == 0) {
                                    outRect.left = spaceWidth - (spaceWidth - (screenWidth / 3 - itemLeft - itemWidth))
                                } else {
                                    outRect.left = spaceWidth - (screenWidth / 3 - itemLeft - itemWidth)
                                }
                            }
                        }
                        // Every cell gets the same top gap, including cells in the first row.
                        outRect.top = AutoUtils.getDisplayHeightValue(12)
                    }
                }
                dynamicImageView.addItemDecoration(itemDecoration)
                dynamicImageView.tag = itemDecoration
            }
            dynamicImageView.adapter = adapter
            adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val viewInfoList = ArrayList<DefaultViewInfo>()
                    // Screen bounds are collected for every image. A cell that is not laid out
                    // returns null from findViewByPosition, which leaves an empty Rect.
                    for (i in imageList.indices) {
                        val itemRecT = Rect()
                        val firstPosition = layoutManager.findViewByPosition(i)
                        firstPosition?.getGlobalVisibleRect(itemRecT)
                        viewInfoList.add(DefaultViewInfo(imageList[i], itemRecT))
                    }
                    // The context must be an Activity, or this cast throws.
                    ZoomPreviewBuilder.from(mContext as Activity)
                            .setData(viewInfoList)
                            .setCurrentIndex(position)
                            .setErrorDrawableId(R.drawable.list_item_place_photo)
                            .start()
                }
            })
        }
        // An isThumb value of exactly 1 marks the post as liked; any other value shows it as not
        // liked.
        val isThumb = if (item.isThumb == 1) true else false
        holder.setTextSelected(R.id.tv_bot_thumb, isThumb)
        holder.setText(R.id.tv_bot_thumb, item.thumbNumber.toString())
        holder.setText(R.id.tv_bot_comment, item.commentNumber.toString())
        holder.setOnClickListener(R.id.tv_bot_thumb, View.OnClickListener {
            // adapterPosition is read at click time, so it follows inserts and removals made since
            // binding. It can be -1 while a removal is pending.
            listener?.dynamicLike(item, holder.adapterPosition)
        })
        holder.setOnClickListener(R.id.tv_bot_comment, View.OnClickListener {
            listener?.startUserCommentPage(item)
        })
    }

    fun setOnViewClickListener(listener: ViewClickListener) {
        this.listener = listener
    }

    interface ViewClickListener {
        fun startUserActivePage()
        fun startUserInfoPage(item: UserInfoEntity?)
        fun startUserCommentPage(item: DynamicListEntity)
        fun dynamicLike(item: DynamicListEntity, position: Int)
    }
    /**
     * Returns null and prints the stack trace when the text does not match the minute-precision
     * pattern.
     */
    fun getDate(time:String?):Date?{
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        var date: Date? = null
        try {
            date = format.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date
    }

    /**
     * Counts whole years, taking one off if this year's birthday hasn't come yet. For example, a
     * birth year 30 years back in the same month, but on a later day than today, gives 29.
     */
    fun getAgeByBirthday(birthday: Date?): Int {
        val cal = Calendar.getInstance()
        if (cal.before(birthday)) { //出生日期晚于当前时间，无法计算
            throw IllegalArgumentException("The birthDay is before Now.It's unbelievable!")
        }
        val yearNow = cal.get(Calendar.YEAR)  //当前年份
        val monthNow = cal.get(Calendar.MONTH)  //当前月份
        val dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH) //当前日期
        cal.time = birthday
        val yearBirth = cal.get(Calendar.YEAR)
        val monthBirth = cal.get(Calendar.MONTH)
        val dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH)
        var age = yearNow - yearBirth   //计算整岁数
        // Calendar months are zero-based on both sides, so comparing them directly is consistent.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) age--//当前日期在生日之前，年龄减一
            } else {
                age--//当前月份在生日之前，年龄减一
            }
        }
        return age
    }
}
