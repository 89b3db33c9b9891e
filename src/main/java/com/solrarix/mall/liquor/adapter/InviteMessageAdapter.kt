/*
 * Lists incoming friend requests with avatar, name and phone, and turns each request's status code
 * into the label on its action button. Only status 2 makes the button selected and active. Tapping
 * it opens a confirmation dialog whose confirm button hands the row's item to the
 * ViewClickListener set through setOnViewClickListener.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.view.View

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.renvafen.widget.IosAlertDialog
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.InviteMessageEntity

/**
 * @describe 处理好友请求列表
 */
class InviteMessageAdapter(context: Context, data: ArrayList<InviteMessageEntity>, layoutId: Int) : CommonAdapter<InviteMessageEntity>(context, data, layoutId) {

    /**
     * Null until setOnViewClickListener is called. It is read only when confirm is pressed, so a
     * listener registered after binding is still used.
     */
    private var listener: InviteMessageAdapter.ViewClickListener? = null
    /**
     * 操作按钮点击监听接口
     */
    interface ViewClickListener {
        fun agreeFriendApply(item: InviteMessageEntity)
    }
    /**
     * 设置操作按钮监听
     *
     * @param listener 监听器
     */
    fun setOnViewClickListener(listener: InviteMessageAdapter.ViewClickListener) {
        this@InviteMessageAdapter.listener = listener
    }

    override fun convertView(viewHolder: ViewHolder, item: InviteMessageEntity, position: Int) {

        viewHolder.setCircleImageResourcesUrl(R.id.iv_user_photo, item.headImage, R.drawable.ic_user_avatar_default)
        viewHolder.setText(R.id.tv_user_name, item.userName)
        viewHolder.setText(R.id.tv_user_phone, item.phone)

        val status = item.status
        // 只有待同意状态的按钮显示为选中
        viewHolder.setTextSelected(R.id.tv_invite_action, status == 2)

        // The default label covers status 0 and 4, whose branches leave it unchanged. Statuses 1
        // and 3, and any unlisted code, show 已添加, while 2 shows 同意. For example, status 4 shows
        // 已拒绝 and status 7 shows 已添加.
        var actionStr = "已拒绝"
        when (status) {
            0 -> {}

            1 -> {
                actionStr = "已添加"
            }

            2 -> {
                actionStr = "同意"
            }

            3 -> {
                actionStr = "已添加"
            }

            4 -> {}

            else -> {
                actionStr = "已添加"
            }
        }

        viewHolder.setText(R.id.tv_invite_action, actionStr)


        // A click handler is attached to every row, but it acts only when status is 2. status is
        // captured at bind time, so a recycled view always uses the value of the row it last
        // showed.
        viewHolder.setOnClickListener(R.id.tv_invite_action,  View.OnClickListener {
            if (status == 2) {
                IosAlertDialog(mContext)
                        .builder()
                        .setTitle("提示")
                        .setMsg("是否同意对方好友申请?")
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.confirm), View.OnClickListener { listener?.agreeFriendApply(item) })
                        .show()
            }
        })
    }
}
