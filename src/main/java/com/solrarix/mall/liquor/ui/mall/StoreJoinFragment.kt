/*
 * Runs a store-join application form with four text fields and three store photos, and submits it
 * through the view model. Each photo goes through the same chain: tapping a slot opens a
 * camera/album dialog, the chosen file is cropped to a square, the crop is uploaded, and the
 * uploadPhotoData observer stores the returned value in that slot. Two fields link these
 * asynchronous steps: uploadType records which slot is being filled, and realImagePath carries the
 * local file path from capture to crop to display. The submit, upload and error paths each show or
 * dismiss the activity's loading indicator, and the observers registered in dataObserver end it.
 */
package com.solrarix.mall.liquor.ui.mall

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.kevin.crop.UCrop
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.renvafen.widget.AppTitleBar
import com.renvafen.widget.IosAlertDialog
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.SuccessToastUtil
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.ui.CropAvatarActivity
import com.solrarix.mall.liquor.widget.UploadPhotoDialog
import java.io.File
import java.util.UUID

/**
 * 入驻申请
 */
class StoreJoinFragment : MVVMFragment<MallViewModel>(), View.OnClickListener {

    /**
     * These three fields hold the string delivered by uploadPhotoData for each slot, not a local
     * path; submission stops with a toast while any of them is null or empty.
     */
    private var aroundImage: String? = null
    private var insideImage: String? = null
    private var coverImage: String? = null
    /**
     * Set from the camera file or album result, replaced by the crop output path, and finally
     * shown in the slot's ImageView once the upload reports back.
     */
    private var realImagePath: String? = null
    //1，封面图 2，周边图 3内部图
    private var uploadType: Int = 0

    /**
     * Each call builds a new MallViewModel from the fragment's context.
     */
    override fun createViewModel(): MallViewModel {
        return MallViewModel(context)
    }

    /**
     * Title bar wiring: the left action closes the fragment with pop(), the right action validates
     * and submits, and the three image views route taps to onClick.
     */
    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        view!!.findViewById<AppTitleBar>(R.id
            .title_bar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
        view!!.findViewById<AppTitleBar>(R.id
                .title_bar).setRightTitleClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Text inputs are trimmed, so input made only of spaces counts as empty.
                val companyName = view!!.findViewById<EditText>(R.id.et_company_name).text.toString().trim()
                val productBrand = view!!.findViewById<EditText>(R.id.et_product_brand).text.toString().trim()
                val linkName = view!!.findViewById<EditText>(R.id.et_user_name).text.toString().trim()
                val linkPhone = view!!.findViewById<EditText>(R.id.et_user_phone).text.toString().trim()
                // Checks run in a fixed order and the first failure shows its toast and returns.
                // For example, if all four texts are filled but no cover was uploaded, only the
                // storefront-photo message appears and nothing is sent.
                if (companyName.isEmpty()){
                    UIUtils.showToast(context, "请输入您的公司名称")
                    return
                }
                if (productBrand.isEmpty()){
                    UIUtils.showToast(context, "请输入您的产品品牌")
                    return
                }
                if (linkName.isEmpty()){
                    UIUtils.showToast(context, "请输入联系人姓名")
                    return
                }
                if (linkPhone.isEmpty()){
                    UIUtils.showToast(context, "请输入联系人号码")
                    return
                }
                if (coverImage.isNullOrEmpty()){
                    UIUtils.showToast(context, "请上传店铺门面照片")
                    return
                }
                if (aroundImage.isNullOrEmpty()){
                    UIUtils.showToast(context, "请上传店铺面积照片")
                    return
                }
                if (insideImage.isNullOrEmpty()){
                    UIUtils.showToast(context, "请上传店铺内部装修照片")
                    return
                }
                // This loading indicator is only dismissed by the successData or errorData
                // observer.
                mActivity.showLoading()
                mViewModel?.storeJoin(companyName, productBrand, linkName, linkPhone, coverImage, aroundImage, insideImage)
            }
        })
        //点击添加封面图片
        view!!.findViewById<ImageView>(R.id.iv_store_cover).setOnClickListener(this)
        //点击周边
        view!!.findViewById<ImageView>(R.id.iv_store_around).setOnClickListener(this)
        //点击内部
        view!!.findViewById<ImageView>(R.id.iv_store_inside).setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_store_join
    }

    /**
     * addPhoto only shows the dialog and returns at once, so uploadType is set before any image
     * comes back. Whichever slot was tapped last decides where the next upload result lands.
     */
    override fun onClick(v: View) {
        when(v.id){
            //封面
            R.id.iv_store_cover -> {
                addPhoto()
                uploadType = 1
            }
            //周边
            R.id.iv_store_around -> {
                addPhoto()
                uploadType = 2
            }
            //内部
            R.id.iv_store_inside -> {
                addPhoto()
                uploadType = 3
            }
        }
    }

    /**
     * The dialog cannot be dismissed by touching outside it. Each choice first requests its
     * permission and only starts capture when the permission is granted.
     */
    private fun addPhoto() {
        UploadPhotoDialog(context).builder().setOnUploadPhotoListener(object : UploadPhotoDialog.UploadPhotoListener{
            override fun fromCamera() {
                // If the camera permission is granted, startCamera runs, and its result is handled
                // under request code 2 in onActivityResult.
                XXPermissions.with(mActivity) // 申请单个权限
                    .permission(Manifest.permission.CAMERA)
                    .request(object : OnPermission {
                        override fun hasPermission(granted: List<String>, isAll: Boolean) {
                            startCamera()
                        }
                        // On denial, no capture starts; the alert only offers a shortcut to the
                        // app's permission settings.
                        override fun noPermission(denied: List<String>, quick: Boolean) {
                            IosAlertDialog(context).builder()
                                .setTitle("温馨提示")
                                .setMsg("此功能需要访问您的相机，请准允我们使用此项权限。可在-设置-应用-" + getString(R.string.app_name) + "-权限进行开启!")
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton("带我去设置",
                                    object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            XXPermissions.gotoPermissionSettings(context)
                                        }
                                    }).show()
                        }
                    })
            }

            override fun fromAlbum() {
                // The storage permission group gates the album picker, whose result is handled
                // under request code 3.
                XXPermissions.with(mActivity)
                    .permission(Permission.Group.STORAGE)
                    .request(object : OnPermission {
                        override fun hasPermission(granted: List<String>, isAll: Boolean) {
                            startAlbum(1, true)
                        }
                        override fun noPermission(denied: List<String>, quick: Boolean) {
                            IosAlertDialog(context).builder()
                                .setTitle("温馨提示")
                                .setMsg("此功能需要访问您的图片文件，请准允我们使用此项权限。可在-设置-应用-" + getString(R.string.app_name) + "-权限进行开启!")
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton("带我去设置",
                                    object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            XXPermissions.gotoPermissionSettings(context)
                                        }
                                    }).show()
                        }
                    })
            }

        }).setCanceledOnTouchOutside(false).show()
    }

    /**
     * Results are routed by request code alone. When no path is available, realImagePath is
     * cleared and cropSwitchPhoto returns early.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            //相机拍摄回来
            2 -> {
                // cameraFile must exist on disk to count as a capture; otherwise the pending path
                // is cleared so no crop starts.
                if (cameraFile != null && cameraFile.exists()) {
                    realImagePath = cameraFile.absolutePath
                    LogUtil.i("相机拍摄图片路径>>>$realImagePath")
                } else {
                    realImagePath = null
                }
                cropSwitchPhoto()
            }
            //相册选择回来
            3 -> {
                if (data != null) {
                    val path = data.getStringArrayListExtra("select_result")
                    // Every selected path overwrites the previous one, so only the last entry of
                    // select_result is cropped.
                    for (mPath in path) {
                        LogUtil.i("从相册选的路径>>>>>>>$mPath")
                        realImagePath = mPath
                    }
                } else {
                    realImagePath = null
                }
                cropSwitchPhoto()
            }
            //裁剪回来
            69 -> {
                handleCropResult(data)
            }
        }
    }

    /**
     * 摄像头或者相册拍摄或选取完成之后进去裁剪页面
     */
    private fun cropSwitchPhoto() {
        // A null path ends the chain here, so no crop screen opens and nothing is uploaded.
        realImagePath ?: return
        //必须是绝对路径
        val uri = Uri.fromFile(File(realImagePath!!))
        // A random UUID file name in the cache directory gives each crop its own output file
        // instead of overwriting an earlier one.
        val destinationUri = Uri.fromFile(File(mActivity.cacheDir, UUID.randomUUID().toString() + ".jpg"))
        // The crop is locked to a 1:1 ratio and started with this fragment, so its result comes
        // back here under code 69.
        UCrop.of(uri, destinationUri)
            .withTargetActivity(CropAvatarActivity::class.java)    //做自己的个性化设置
            .withAspectRatio(1f, 1f).start(mActivity, this)
    }

    /**
     * 裁剪之后处理
     */
    private fun handleCropResult(result: Intent?) {
        // A null result intent is ignored and the slot keeps its previous value.
        result ?: return
        val output = UCrop.getOutput(result)
        if (output != null) {
            realImagePath = output.path
            LogUtil.i("上传图片路径: $realImagePath")
            // The crop output is checked on disk before upload; if it is missing, the user is
            // asked to retry and the loading indicator is never shown.
            val file = File(realImagePath!!)
            if (!file.exists()) {
                UIUtils.showToast(context, "获取图片路径失败了，请重试")
                return
            }
            mActivity.showLoading()
            mViewModel?.uploadPhoto(file)
        }

    }

    override fun dataObserver() {
        super.dataObserver()
        // Upload results are assigned by the current uploadType; with the initial value 0, no slot
        // and no image view changes, though loading is still dismissed.
        registerObserver(mViewModel?.uploadPhotoData, object : com.solrarix.mall.liquor.base.Observer<String> {
            override fun onChange(t: String?) {
                when(uploadType){
                    1 -> coverImage = t
                    2 -> aroundImage = t
                    3 -> insideImage = t
                }
                mActivity.dismissLoading()
                when(uploadType){
                    // The view shows the local cropped file from realImagePath, while the slot
                    // field keeps the server-returned string that submission sends.
                    1 -> UIUtils.showImgFromUrl(context, view!!.findViewById(R.id.iv_store_cover), realImagePath, -1)
                    2 -> UIUtils.showImgFromUrl(context, view!!.findViewById(R.id.iv_store_around), realImagePath, -1)
                    3 -> UIUtils.showImgFromUrl(context, view!!.findViewById(R.id.iv_store_inside), realImagePath, -1)
                }
            }
        })

        //提交成功
        registerObserver(mViewModel?.successData, object : com.solrarix.mall.liquor.base.Observer<Any> {
            // A successful submission dismisses loading, shows the confirmation toast and leaves
            // the screen via pop().
            override fun onChange(t: Any?) {
                mActivity.dismissLoading()
                SuccessToastUtil.showToast(context, "提交成功\n稍后将有客服联系你")
                pop()
            }
        })

        // This single error observer serves both uploads and submission: it dismisses loading and
        // shows the message as given.
        registerObserver(mViewModel?.errorData, object : com.solrarix.mall.liquor.base.Observer<String> {
            override fun onChange(t: String?) {
                mActivity.dismissLoading()
                UIUtils.showToast(context, t)
            }
        })


    }

}
