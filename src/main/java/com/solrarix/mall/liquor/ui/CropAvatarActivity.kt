package com.solrarix.mall.liquor.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.kevin.crop.UCrop
import com.renvafen.utils.UIUtils
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.base.BaseActivity
import kotlinx.android.synthetic.main.activity_crop_avatar.*
import java.io.FileOutputStream

/**
 * Crop target of UCrop (withAspectRatio(1, 1) at every caller): shows the picture from the input file Uri and,
 * on 完成, writes its centred square as JPEG to the output file Uri and returns RESULT_OK with that Uri.
 */
class CropAvatarActivity : BaseActivity() {

    private var source: Bitmap? = null

    override fun initLayout(): Int = R.layout.activity_crop_avatar

    override fun initView() {
        title_bar.setTitle("裁剪")
        title_bar.setRightTitle("完成")
        title_bar.setLeftLayoutClickListener { finish() }
        title_bar.setRightTitleClickListener { crop() }
    }

    override fun initData() {
        val input = intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI)
        source = input?.path?.let { BitmapFactory.decodeFile(it) }
        if (source == null) {
            UIUtils.showToast(this, "图片加载失败")
            finish()
        } else {
            iv_crop_image.setImageBitmap(source)
        }
    }

    private fun crop() {
        val bitmap = source ?: return
        val output = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI) ?: return
        val side = Math.min(bitmap.width, bitmap.height)
        val square = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
        FileOutputStream(output.path).use { square.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        finish()
    }
}
