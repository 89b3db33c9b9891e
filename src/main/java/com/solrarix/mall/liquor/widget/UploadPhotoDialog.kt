/*
 * A bottom action sheet that offers camera, album or cancel as the source of a photo. builder
 * wires the three labels to onClick and creates a screen-wide window pinned to the bottom-left.
 * onClick maps each choice to one listener callback, and cancel calls none. If no listener is set,
 * the camera and album taps only close the sheet.
 */
package com.solrarix.mall.liquor.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.CustomDialog
import com.solrarix.mall.liquor.R

/**
 * 上传图片的对话框
 */
class UploadPhotoDialog(context: Context) : CustomDialog(context), View.OnClickListener {
    private var listener: UploadPhotoListener? = null

    fun builder(): UploadPhotoDialog {
        view.findViewById<TextView>(R.id.tv_start_camera).setOnClickListener(this) //打开相机
        view.findViewById<TextView>(R.id.tv_start_album).setOnClickListener(this) //打开图库
        view.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener(this) //取消

        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog.setContentView(
                view, ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        val dialogWindow = dialog.window
        if (dialogWindow != null) {
            // With x and y at 0 and the full screen width, the sheet sits flush along the bottom
            // edge.
            dialogWindow.setGravity(Gravity.START or Gravity.BOTTOM) //此处可以设置dialog显示的位置

            val lp = dialogWindow.attributes //获取对话框当前的参数值

            lp.x = 0 //新位置X坐标

            lp.y = 0 //新位置Y坐标

            dialogWindow.attributes = lp
        }

        return this
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_start_camera -> {
                // The sheet closes before the callback runs, so whatever the listener opens starts
                // with this dialog already gone.
                dismiss()
                listener?.fromCamera()
            }
            R.id.tv_start_album -> {
                dismiss()
                listener?.fromAlbum()
            }
            R.id.tv_dialog_cancel -> dismiss()
        }
    }

    fun setOnUploadPhotoListener(listener: UploadPhotoListener): UploadPhotoDialog {
        this.listener = listener
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_upload_photo
    }

    interface UploadPhotoListener {

        /**
         * 照相取图
         */
        fun fromCamera()

        /**
         * 从相册中取图
         */
        fun fromAlbum()
    }
}
