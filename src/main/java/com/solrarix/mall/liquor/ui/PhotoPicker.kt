package com.solrarix.mall.liquor.ui

import android.Manifest
import android.content.Intent
import android.view.View
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.renvafen.fragmentation.BaseActivity
import com.renvafen.widget.IosAlertDialog
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.widget.UploadPhotoDialog
import java.io.File

/**
 * Camera or album choice of the upload screens. The permission is asked first; the picked photo comes back to
 * the caller's onActivityResult (requestCode 2 camera, 3 album), read with [pickedPhotoPaths].
 */
fun showPhotoPicker(activity: BaseActivity, onCamera: () -> Unit, onAlbum: () -> Unit) {
    UploadPhotoDialog(activity).builder().setOnUploadPhotoListener(object : UploadPhotoDialog.UploadPhotoListener {
        override fun fromCamera() {
            XXPermissions.with(activity).permission(Manifest.permission.CAMERA).request(thenRun(activity, "相机", onCamera))
        }

        override fun fromAlbum() {
            XXPermissions.with(activity).permission(Permission.Group.STORAGE).request(thenRun(activity, "图片文件", onAlbum))
        }
    }).setCanceledOnTouchOutside(false).show()
}

private fun thenRun(activity: BaseActivity, what: String, action: () -> Unit) = object : OnPermission {
    override fun hasPermission(granted: List<String>, isAll: Boolean) = action()

    override fun noPermission(denied: List<String>, quick: Boolean) {
        IosAlertDialog(activity).builder()
            .setTitle("温馨提示")
            .setMsg("此功能需要访问您的" + what + "，请准允我们使用此项权限。可在-设置-应用-" + activity.getString(R.string.app_name) + "-权限进行开启!")
            .setNegativeButton(activity.getString(R.string.cancel), null)
            .setPositiveButton("带我去设置", View.OnClickListener { XXPermissions.gotoPermissionSettings(activity) })
            .show()
    }
}

/** Local paths picked with the camera (2) or the album (3); empty when nothing was picked. */
fun pickedPhotoPaths(requestCode: Int, data: Intent?, cameraFile: File?): List<String> = when (requestCode) {
    2 -> if (cameraFile != null && cameraFile.exists()) listOf(cameraFile.absolutePath) else emptyList()
    3 -> data?.getStringArrayListExtra("select_result") ?: emptyList<String>()
    else -> emptyList()
}

/** Uploads picked photos one at a time: [upload] starts one, [done] takes the finished path and starts the next. */
class PhotoUploadQueue(private val upload: (File) -> Unit) {
    private val pending = java.util.LinkedList<String>()
    private var current: String? = null

    val isBusy: Boolean get() = current != null

    fun addAll(paths: List<String>) {
        pending.addAll(paths)
        if (current == null) next()
    }

    fun done(): String? {
        val path = current
        next()
        return path
    }

    fun clear() {
        pending.clear()
        current = null
    }

    private fun next() {
        current = pending.poll()
        current?.let { upload(File(it)) }
    }
}
