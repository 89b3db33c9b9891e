/*
 * Builds one OrderCommentEntity for each goods item in the order passed in the arguments and lets
 * the user edit them in OrderCommentAdapter. A photo request from a row records that row in
 * photoItem. The picked photos then go through uploadQueue. Each upload result adds the local path
 * and the url to that row. Submit requires text in every row and sends all rows in one
 * orderComment call. Success posts "refresh_order_list" on RxBus and pops the screen.
 */
package com.solrarix.mall.liquor.ui.order

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.SuccessToastUtil
import com.solrarix.mall.liquor.adapter.OrderCommentAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.model.OrderCommentEntity
import com.solrarix.mall.liquor.model.OrderListEntity
import com.solrarix.mall.liquor.ui.PhotoUploadQueue
import com.solrarix.mall.liquor.ui.pickedPhotoPaths
import com.solrarix.mall.liquor.ui.showPhotoPicker
import kotlinx.android.synthetic.main.fragment_order_comment.*

/**
 * 订单评价：one row per goods (stars, text, up to 6 photos), sent together in one orderComment call.
 */
class OrderCommentFragment : MVVMFragment<OrderViewModel>() {

    companion object {
        fun newInstance(args: Bundle): OrderCommentFragment {
            val fragment = OrderCommentFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var order: OrderListEntity? = null
    private val mList = ArrayList<OrderCommentEntity>()
    private var mAdapter: OrderCommentAdapter? = null
    // The row whose add-photo button was tapped last; every upload result is added to this row.
    private var photoItem: OrderCommentEntity? = null
    private val uploadQueue = PhotoUploadQueue { mViewModel?.uploadPhoto(it) }

    override fun createViewModel(): OrderViewModel = OrderViewModel(context)

    override fun getLayoutId(): Int = R.layout.fragment_order_comment

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setTitle("评价")
        title_bar.setRightTitle("提交")
        title_bar.setLeftLayoutClickListener { pop() }
        title_bar.setRightTitleClickListener { submit() }
        order = arguments!!.getParcelable(OrderDetailFragment.EXTRA_ORDER_DETAIL)
        // An order without goodsList leaves mList empty.
        order?.goodsList?.forEach { mList.add(OrderCommentEntity(it, 5, "", arrayListOf(), arrayListOf())) }
        mAdapter = OrderCommentAdapter(context, mList, R.layout.recycler_item_order_comment)
        mAdapter?.setOnViewClickListener(object : OrderCommentAdapter.ViewClickListener {
            override fun addCommentPhoto(item: OrderCommentEntity) {
                photoItem = item
                // The album limit is the row's free slots: a row with 2 photos allows 6 - 2 = 4.
                showPhotoPicker(mActivity, { startCamera() }, { startAlbum(6 - item.upList.size, false) })
            }
        })
        rv_order_comment.layoutManager = LinearLayoutManager(context)
        rv_order_comment.adapter = mAdapter
    }

    private fun submit() {
        // Without an order nothing is sent.
        val o = order ?: return
        // Taps are ignored silently while uploads are pending.
        if (uploadQueue.isBusy) return
        // isNullOrBlank also rejects rows that hold only whitespace.
        if (mList.any { it.content.isNullOrBlank() }) {
            UIUtils.showToast(context, "请输入评价内容")
            return
        }
        mActivity.showLoading()
        mViewModel?.orderComment(o.orderId, o.storeId,
            mList.joinToString(",") { (it.goods?.goodsId ?: 0).toString() },
            mList.joinToString(",") { it.mark.toString() },
            mList.joinToString(",") { it.content!!.trim().replace(',', '，') },
            mList.map { it.upList.joinToString(",") }.toTypedArray())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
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
                val item = photoItem
                // A result adds a photo only when a row, a path and a url are all present;
                // otherwise the list is just redrawn.
                if (item != null && path != null && t != null) {
                    // The last picture entry is the add button, so new photos go in front of it.
                    item.pictureList.add(item.pictureList.size - 1, path)
                    item.upList.add(t)
                }
                mAdapter?.notifyDataSetChanged()
                if (!uploadQueue.isBusy) mActivity.dismissLoading()
            }
        })
        registerObserver(mViewModel?.successData, object : Observer<Any> {
            override fun onChange(t: Any?) {
                mActivity.dismissLoading()
                SuccessToastUtil.showToast(context, "评价成功")
                RxBus.getDefault().post("refresh_order_list")
                pop()
            }
        })
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(t: String?) {
                // Every error clears the queue, whether it came from an upload or from
                // orderComment.
                uploadQueue.clear()
                mActivity.dismissLoading()
                UIUtils.showToast(context, t)
            }
        })
    }
}
