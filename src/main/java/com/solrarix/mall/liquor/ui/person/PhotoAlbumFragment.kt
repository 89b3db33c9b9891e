/*
 * Photo management screen. It sets up a title bar whose left button pops the fragment, and offers
 * two builders for modal dialogs: one with image actions and one with upload choices. Each builder
 * dismisses and drops any dialog it made before, creates a fresh one bound to the hosting
 * activity, and wires its buttons so every choice closes that dialog. It then shows the dialog
 * with back-key and outside-tap cancelling turned off. Only the delete action goes further: it
 * chains a confirmation dialog whose positive button shows a centered toast built from a custom
 * layout.
 */
package com.solrarix.mall.liquor.ui.person

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Toast
import com.renvafen.widget.AppTitleBar
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.dialog.ImageSetDialog
import com.solrarix.mall.liquor.dialog.UploadPicDialog
import com.solrarix.mall.liquor.widget.CommonDialog

/**
 * 照片管理
 */
class PhotoAlbumFragment : MVVMFragment<PersonViewModel>(), View.OnClickListener {

    /**
     * The most recent image-action dialog. It is kept so a later build can dismiss it first, and
     * the button callbacks read it to close it.
     */
    private var imageSetDialog: ImageSetDialog? = null

    private var uploadPicDialog: UploadPicDialog? = null

    override fun createViewModel(): PersonViewModel = PersonViewModel(context)

    override fun getLayoutId(): Int = R.layout.activity_photo_album

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        requireView().findViewById<AppTitleBar>(R.id.title_bar)
                .setLeftLayoutClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        pop()
                    }

                })
    }


    override fun onClick(v: View) {
        when (v.id) {

        }
    }


    /**
     * Dismissing the old dialog before replacing the reference keeps two of these dialogs from
     * staying on screen at once.
     */
    fun initImageSetDialog() {
        if (imageSetDialog != null) {
            imageSetDialog?.dismiss()
            imageSetDialog = null
        }

        imageSetDialog = ImageSetDialog(activity)
        imageSetDialog?.setOnImageSetBtnClickListener(object : ImageSetDialog.ImageSetBtnClickListener{

            override fun onSetMasterDiagramClicked() {
                imageSetDialog?.dismiss()
            }

            // The image dialog closes before the confirmation opens, so only the confirmation is
            // visible while the user decides.
            override fun onDelImageClicked() {
                imageSetDialog?.dismiss()
                val dialog = CommonDialog(context)
                dialog.setTitle("提示")
                        .setMessage("是否确认删除该照片")
                        .setOnClickBottomListener(object : CommonDialog.OnClickBottomListener {
                            override fun onPositiveClick() {
                                dialog.dismiss()
                                val toast = Toast(context)
                                toast.setView(View.inflate(context, R.layout.toast_layout, null))
                                toast.setGravity(Gravity.CENTER, 0, 0)
                                toast.duration = Toast.LENGTH_SHORT
                                toast.show()
                            }

                            override fun onNegtiveClick() {
                                dialog.dismiss()
                            }
                        }).show()

                // The dim is applied after show() by reassigning the window attributes. 0.8 sits
                // on Android's 0 (no dim) to 1 (fully dark) scale.
                val window = dialog.window
                val attrs = window.attributes
                attrs.dimAmount = 0.8f
                window.attributes = attrs
            }

            override fun onSetCloseClicked() {
                imageSetDialog?.dismiss()
            }

        })
        // With both flags off, the dialog closes only through its own buttons or a later rebuild.
        imageSetDialog?.setCancelable(false)
        imageSetDialog?.setCanceledOnTouchOutside(false)
        imageSetDialog?.show()
    }


    fun initUploadImageDialog() {
        if (uploadPicDialog != null) {
            uploadPicDialog?.dismiss()
            uploadPicDialog = null
        }

        // Camera, gallery and close all just dismiss the dialog here.
        uploadPicDialog = UploadPicDialog(activity)
        uploadPicDialog?.setOnCameraBtnClickListener(object : UploadPicDialog.CameraBtnClickListener {

            override fun onBtnCameraClicked() {
                uploadPicDialog?.dismiss()
            }

            override fun onBtnPicClicked() {
                uploadPicDialog?.dismiss()
            }

            override fun onCloseClicked() {
                uploadPicDialog?.dismiss()
            }

        })
        uploadPicDialog?.setCancelable(false)
        uploadPicDialog?.setCanceledOnTouchOutside(false)
        uploadPicDialog?.show()
    }


}
