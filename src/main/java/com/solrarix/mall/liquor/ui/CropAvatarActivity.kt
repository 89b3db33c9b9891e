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
 * Crop target of UCrop: shows the picture from the input file Uri and, on 完成, writes its largest centred part of
 * the requested aspect ratio as JPEG to the output file Uri and returns RESULT_OK with that Uri.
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
        val ratio = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 1f) / intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1f)
        val width = Math.min(bitmap.width, Math.round(bitmap.height * ratio))
        val height = Math.min(bitmap.height, Math.round(width / ratio))
        val cropped = Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
        FileOutputStream(output.path).use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        finish()
    }
}
