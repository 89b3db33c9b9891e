/*
 * Shows the current user's profile from UserDataUtil.user and edits one field at a time through
 * updateUserInfo. The name and the signature come back from child screens through
 * onFragmentResult. Sex comes from an action sheet and the birthday from a date picker. The avatar
 * goes from the photo picker through a square UCrop crop to uploadPhoto. A successful update
 * redraws the rows, and so does each return to the screen, which shows changes made elsewhere,
 * such as the phone number.
 */
package com.solrarix.mall.liquor.ui.person

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.kevin.crop.UCrop
import com.renvafen.utils.UIUtils
import com.renvafen.widget.ActionSheetDialog
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.SuccessToastUtil
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.Observer
import com.solrarix.mall.liquor.ui.CropAvatarActivity
import com.solrarix.mall.liquor.ui.pickedPhotoPaths
import com.solrarix.mall.liquor.ui.showPhotoPicker
import kotlinx.android.synthetic.main.fragment_user_info.*
import java.io.File
import java.util.UUID

/**
 * 个人资料：each row edits one field through PersonViewModel.updateUserInfo (type 1 avatar … 5 signature).
 */
class UserInfoFragment : MVVMFragment<PersonViewModel>(), View.OnClickListener {

    companion object {
        /**
         * Tells the name result and the signature result apart in onFragmentResult.
         */
        private const val REQUEST_NAME = 1
        private const val REQUEST_SIGN = 2
    }

    override fun createViewModel(): PersonViewModel = PersonViewModel(context)

    override fun getLayoutId(): Int = R.layout.fragment_user_info

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setTitle("个人资料")
        title_bar.setLeftLayoutClickListener { pop() }
        // All rows share onClick, which routes by view id.
        for (row in arrayOf(ll_user_avatar, ll_user_name, ll_user_sex, ll_user_birthday, ll_user_sign, ll_user_phone, ll_user_album)) {
            row.setOnClickListener(this)
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        showUser()
    }

    private fun showUser() {
        val user = UserDataUtil.user
        UIUtils.showCircleImage(context, iv_user_avatar, user.headImage, R.drawable.list_item_place_photo)
        tv_user_name.text = user.userName
        // Any sex value other than 1 or 2 shows an empty field.
        tv_user_sex.text = when (user.sex) {
            1 -> "男"
            2 -> "女"
            else -> ""
        }
        tv_user_birthday.text = user.birthday
        tv_user_sign.text = user.sign
        tv_user_phone.text = user.phone
    }

    /**
     * The first argument is always null here, and only the named field is set; type tells
     * updateUserInfo which field changed.
     */
    private fun update(nickname: String? = null, sex: Int? = null, birthday: String? = null, sign: String? = null, type: Int) {
        mActivity.showLoading()
        mViewModel?.updateUserInfo(null, nickname, sex, birthday, sign, type)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The album allows a single photo, since only one image becomes the avatar.
            R.id.ll_user_avatar -> showPhotoPicker(mActivity, { startCamera() }, { startAlbum(1, true) })
            R.id.ll_user_name -> startForResult(ChangeNameFragment(), REQUEST_NAME)
            R.id.ll_user_sign -> startForResult(ChangeSignFragment(), REQUEST_SIGN)
            R.id.ll_user_phone -> start(ChangePhoneFragment())
            R.id.ll_user_album -> startActivity(Intent(activity, PhotoAlbumActivity::class.java))
            R.id.ll_user_sex -> ActionSheetDialog(context).builder()
                .addSheetItem("男", "#007AFF", ActionSheetDialog.OnSheetItemClickListener { update(sex = 1, type = 3) })
                .addSheetItem("女", "#007AFF", ActionSheetDialog.OnSheetItemClickListener { update(sex = 2, type = 3) })
                .show()
            // The picker always opens at 1 January 1990, not at the stored birthday.
            R.id.ll_user_birthday -> DatePickerDialog(context, DatePickerDialog.OnDateSetListener { _, year, month, day ->
                update(birthday = String.format("%04d-%02d-%02d", year, month + 1, day), type = 4)
            }, 1990, 0, 1).show()
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Cancelled results and results without data change nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_NAME -> update(nickname = data.getString("user_name"), type = 2)
            REQUEST_SIGN -> update(sign = data.getString("user_sign"), type = 5)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 69 is handled as the crop result: its output file is uploaded only if it exists,
        // and the return keeps it from being treated as a photo pick.
        if (requestCode == 69) {
            val output = if (data == null) null else UCrop.getOutput(data)
            if (output?.path != null && File(output.path).exists()) {
                mActivity.showLoading()
                mViewModel?.uploadPhoto(File(output.path))
            }
            return
        }
        // Only the last picked path is cropped. Each crop writes to a new random file in the cache
        // directory, with a 1:1 aspect ratio.
        val path = pickedPhotoPaths(requestCode, data, cameraFile).lastOrNull() ?: return
        UCrop.of(Uri.fromFile(File(path)), Uri.fromFile(File(mActivity.cacheDir, UUID.randomUUID().toString() + ".jpg")))
            .withTargetActivity(CropAvatarActivity::class.java)
            .withAspectRatio(1f, 1f).start(mActivity, this)
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.updateUserInfoData, object : Observer<Int> {
            override fun onChange(t: Int?) {
                mActivity.dismissLoading()
                SuccessToastUtil.showToast(context, "修改成功")
                // Redraws from UserDataUtil.user, not from t.
                showUser()
            }
        })
        registerObserver(mViewModel?.errorData, object : Observer<String> {
            override fun onChange(t: String?) {
                mActivity.dismissLoading()
                UIUtils.showToast(context, t)
            }
        })
    }
}
