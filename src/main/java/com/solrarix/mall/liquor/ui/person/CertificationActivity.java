/*
 * Runs a real-name verification form: the user enters a name and ID number and supplies one photo
 * for each side of an ID card. Tapping a card side sets flag to 1 (front) or 2 (back), then offers
 * camera or album, each behind a runtime permission request. The picked image is cropped square,
 * and the crop result is uploaded through the presenter. The upload reply reaches view and is
 * stored for the side that flag names at that moment. Submitting posts the text fields and both
 * stored values with the saved token. flag is the only link between a side and these asynchronous
 * steps, so it must stay unchanged from the tap until the upload reply.
 */
package com.solrarix.mall.liquor.ui.person;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.kevin.crop.UCrop;
import com.renvafen.images.selector.MultiImageSelectorActivity;
import com.renvafen.utils.AppInfoUtil;
import com.renvafen.utils.GlideRoundTransform;
import com.renvafen.utils.LogUtil;
import com.renvafen.utils.UIUtils;
import com.renvafen.widget.IosAlertDialog;
import com.renvafen.widget.IosLoadingDialog;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.base.BaseMVPActivity;
import com.solrarix.mall.liquor.dialog.UploadPicDialog;
import com.solrarix.mall.liquor.model.CertificationSaveBean;
import com.solrarix.mall.liquor.model.UploadImageBean;
import com.solrarix.mall.liquor.mvp.Contract;
import com.solrarix.mall.liquor.mvp.Presenter;
import com.solrarix.mall.liquor.ui.CropAvatarActivity;
import com.solrarix.mall.liquor.widget.UploadPhotoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

//实名认证
public class CertificationActivity extends BaseMVPActivity<Contract.View, Contract.Presenter> implements View.OnClickListener, Contract.View {

    private RelativeLayout bt_back;
    private SharedPreferences sp;
    private LinearLayout frontOfIdCard, backOfIdCard;
    private ImageView fontIdPic, backIdPic;
    private EditText editIdName, editIdNumber;
    private TextView btAuthenticationInformation;
    private UploadPicDialog uploadDialog;
    /**
     * fontPic and backPic hold the data field of a successful upload reply and stay null until
     * then, which blocks submission; the RealImagePath fields hold the local source file chosen
     * for each side before cropping.
     */
    private String token, fontPic, backPic, fontRealImagePath, backRealImagePath;
    /**
     * 1 means front and 2 means back; onActivityResult, cropSwitchPhoto and view treat any value
     * other than 1 as back.
     */
    private int flag;

    @Override
    protected Contract.Presenter initPresenter() {
        return new Presenter();
    }

    @Override
    protected void initView() {
        setTranslucentStatus();
        setStatusBarFontDark(true);

        bt_back = findViewById(R.id.bt_back);
        frontOfIdCard = findViewById(R.id.frontOfIdCard);
        backOfIdCard = findViewById(R.id.backOfIdCard);
        fontIdPic = findViewById(R.id.fontIdPic);
        backIdPic = findViewById(R.id.backIdPic);
        editIdName = findViewById(R.id.editIdName);
        editIdNumber = findViewById(R.id.editIdNumber);
        btAuthenticationInformation = findViewById(R.id.btAuthenticationInformation);


        bt_back.setOnClickListener(this);
        frontOfIdCard.setOnClickListener(this);
        backOfIdCard.setOnClickListener(this);
        btAuthenticationInformation.setOnClickListener(this);


    }

    @Override
    protected void initData() {
        // The token is read once here and is an empty string if none was saved; it is sent
        // unchanged with the submit request.
        sp = getSharedPreferences("config", MODE_PRIVATE);
        token = sp.getString("token", "");


    }

    @Override
    protected int initLayout() {
        return R.layout.activity_certification;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;

            //正面上传
            case R.id.frontOfIdCard:
                // flag is set before the dialog opens because the camera, album, crop and upload
                // callbacks all read it later to decide which side they fill.
                flag = 1;
                new UploadPhotoDialog(this)
                        .builder()
                        .setOnUploadPhotoListener(new UploadPhotoDialog.UploadPhotoListener() {
                            @Override
                            public void fromCamera() {
                                XXPermissions.with(CertificationActivity.this)
                                        .permission(Manifest.permission.CAMERA)
                                        .request(new OnPermission() {
                                            @Override
                                            public void hasPermission(List<String> granted, boolean isAll) {
                                                // Runs only after the camera permission is granted;
                                                // the capture result returns to onActivityResult
                                                // under REQUEST_CODE_CAMERA.
                                                startCamera();
                                            }

                                            @Override
                                            public void noPermission(List<String> denied, boolean quick) {
                                                // On denial, a dialog explains the need and its
                                                // positive button opens the app's permission
                                                // settings; the picture flow stops here.
                                                new IosAlertDialog(CertificationActivity.this).builder()
                                                        .setTitle("温馨提示")
                                                        .setMsg("此功能需要访问您的相机，请准允我们使用此项权限。可在-设置-应用-" + getString(R.string.app_name) + "-权限进行开启!")
                                                        .setNegativeButton(getString(R.string.cancel), null)
                                                        .setPositiveButton("带我去设置", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                XXPermissions.gotoPermissionSettings(CertificationActivity.this);
                                                            }
                                                        }).show();
                                            }
                                        });
                            }

                            @Override
                            public void fromAlbum() {
                                XXPermissions.with(CertificationActivity.this)
                                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                        .request(new OnPermission() {
                                            @Override
                                            public void hasPermission(List<String> granted, boolean isAll) {
                                                // Asks for exactly one image in single-select mode,
                                                // so onActivityResult gets at most one path for this
                                                // side.
                                                startAlbum(1, true);
                                            }

                                            @Override
                                            public void noPermission(List<String> denied, boolean quick) {
                                                new IosAlertDialog(CertificationActivity.this).builder()
                                                        .setTitle("温馨提示")
                                                        .setMsg("此功能需要访问您的相机，请准允我们使用此项权限。可在-设置-应用-" + getString(R.string.app_name) + "-权限进行开启!")
                                                        .setNegativeButton(getString(R.string.cancel), null)
                                                        .setPositiveButton("带我去设置", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                XXPermissions.gotoPermissionSettings(CertificationActivity.this);
                                                            }
                                                        }).show();
                                            }
                                        });
                            }
                        })
                        .setCanceledOnTouchOutside(false)
                        .show();

                break;

            //反面上传
            case R.id.backOfIdCard:

                flag = 2;
                new UploadPhotoDialog(this)
                        .builder()
                        .setOnUploadPhotoListener(new UploadPhotoDialog.UploadPhotoListener() {
                            @Override
                            public void fromCamera() {
                                XXPermissions.with(CertificationActivity.this)
                                        .permission(Manifest.permission.CAMERA)
                                        .request(new OnPermission() {
                                            @Override
                                            public void hasPermission(List<String> granted, boolean isAll) {
                                                startCamera();
                                            }

                                            @Override
                                            public void noPermission(List<String> denied, boolean quick) {
                                                new IosAlertDialog(CertificationActivity.this).builder()
                                                        .setTitle("温馨提示")
                                                        .setMsg("此功能需要访问您的相机，请准允我们使用此项权限。可在-设置-应用-" + getString(R.string.app_name) + "-权限进行开启!")
                                                        .setNegativeButton(getString(R.string.cancel), null)
                                                        .setPositiveButton("带我去设置", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                XXPermissions.gotoPermissionSettings(CertificationActivity.this);
                                                            }
                                                        }).show();
                                            }
                                        });
                            }

                            @Override
                            public void fromAlbum() {
                                XXPermissions.with(CertificationActivity.this)
                                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                        .request(new OnPermission() {
                                            @Override
                                            public void hasPermission(List<String> granted, boolean isAll) {
                                                startAlbum(1, true);
                                            }

                                            @Override
                                            public void noPermission(List<String> denied, boolean quick) {
                                                new IosAlertDialog(CertificationActivity.this).builder()
                                                        .setTitle("温馨提示")
                                                        .setMsg("此功能需要访问您的相机，请准允我们使用此项权限。可在-设置-应用-" + getString(R.string.app_name) + "-权限进行开启!")
                                                        .setNegativeButton(getString(R.string.cancel), null)
                                                        .setPositiveButton("带我去设置", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                XXPermissions.gotoPermissionSettings(CertificationActivity.this);
                                                            }
                                                        }).show();
                                            }
                                        });
                            }
                        })
                        .setCanceledOnTouchOutside(false)
                        .show();

                break;
            case R.id.btAuthenticationInformation:

                // Both images must have uploaded successfully, because fontPic and backPic are set
                // only in view on a code 0 reply; blank name or number fields also block the
                // request.
                if (TextUtils.isEmpty(editIdName.getText().toString()) || TextUtils.isEmpty(editIdNumber.getText().toString()) || fontPic == null || backPic == null) {
                    Toast.makeText(this, "请输入您的信息", Toast.LENGTH_SHORT).show();
                } else {
                    //新增实名认证url
                    Map<String, Object> params = new HashMap<>();
                    // Only the token goes in the first map; the form fields and the two uploaded
                    // values go in the second map handed to postPresenter.
                    params.put("token", token);


                    Map<String, Object> filePart = new HashMap<>();
                    filePart.put("name", editIdName.getText().toString());
                    filePart.put("identityNumber", editIdNumber.getText().toString());
                    filePart.put("idCardFront", fontPic);
                    filePart.put("idCardReverse", backPic);
                    // The reply is parsed as CertificationSaveBean and comes back through view.
                    mPresenter.postPresenter("app/cellarmemberverifiedauditdb/save", params, filePart, CertificationSaveBean.class);
                }
                break;
        }
    }

    //调用相机
    protected static final int REQUEST_CODE_CAMERA = 2;

    /**
     * Stores the capture target in cameraFile before launching the camera, because
     * onActivityResult reads that field to find the photo. With no SD card it shows a toast and
     * returns without starting anything.
     */
    public void startCamera() {
        //判断是否挂载了SD卡
        if (!AppInfoUtil.isSdcardExist()) {
            UIUtils.showToast(this, getString(R.string.sd_card_does_not_exist));
            return;
        }

        // The temp directory is created on demand; each capture gets a random UUID name, so
        // earlier captures are never overwritten.
        File picDir = new File(Environment.getExternalStorageDirectory(), "tongchengjiujiao" + "/temp");
        if (!picDir.exists()) {
            picDir.mkdirs();
        }
        cameraFile = new File(picDir, UUID.randomUUID() + ".jpg");

        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(this, "com.solrarix.mall.liquor.fileProvider", cameraFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        }
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    //从相册选取照片
    protected static final int REQUEST_CODE_LOCAL = 3;

    /**
     * maxCount and isSingle are passed to the selector as extras; the chosen paths come back under
     * REQUEST_CODE_LOCAL in the "select_result" list.
     */
    public void startAlbum(int maxCount, boolean isSingle) {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", false);
        // 最大图片选择数量
        intent.putExtra("max_select_count", maxCount);
        // 设置模式 (支持 单选MODE_SINGLE 或者 多选MODE_MULTI)
        if (isSingle) {
            intent.putExtra("select_count_mode", 0);
        } else {
            intent.putExtra("select_count_mode", 1);
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    /**
     * Set by startCamera and read when the camera returns; it keeps the last capture target until
     * the next capture replaces it.
     */
    private File cameraFile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not read here. A cancelled camera leaves cameraFile missing and a
        // cancelled album returns null data, so the path becomes null and cropSwitchPhoto does
        // nothing.
        switch (requestCode) {
            // 裁剪结果
            case 69:
                handleCropResult(data);
                break;
            //返回拍摄的图片
            case REQUEST_CODE_CAMERA:
                if (flag == 1) {

                    // The camera writes to cameraFile, so the file exists only if a photo was
                    // saved; for example, backing out of the camera leaves it absent and the path
                    // null.
                    if (cameraFile != null && cameraFile.exists()) {
                        fontRealImagePath = cameraFile.getAbsolutePath();
                        LogUtil.i("相机拍摄图片路径>>>" + fontRealImagePath);
                    } else {
                        fontRealImagePath = null;
                    }
                    cropSwitchPhoto(flag);
                } else {

                    if (cameraFile != null && cameraFile.exists()) {
                        backRealImagePath = cameraFile.getAbsolutePath();
                        LogUtil.i("相机拍摄图片路径>>>" + backRealImagePath);
                    } else {
                        backRealImagePath = null;
                    }
                    cropSwitchPhoto(flag);
                }

                break;

            case REQUEST_CODE_LOCAL:

                if (flag == 1) {

                    if (data != null) {
                        // The loop assigns every returned path, so the last one wins; startAlbum
                        // asks for a single image, so normally there is one.
                        ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                        for (String path : paths) {
                            fontRealImagePath = path;
                        }
                    } else {
                        fontRealImagePath = null;
                    }
                    cropSwitchPhoto(flag);
                } else {
                    if (data != null) {
                        ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                        for (String path : paths) {
                            backRealImagePath = path;
                        }
                    } else {
                        backRealImagePath = null;
                    }
                    cropSwitchPhoto(flag);
                }

                break;
        }
    }

    /**
     * Turns the crop output into an upload; a null intent, such as one from a cancelled crop,
     * returns silently.
     */
    private void handleCropResult(Intent result) {
        if (result == null) {
            return;
        }
        // The output URI is the cache file chosen in cropSwitchPhoto, and getPath gives its
        // filesystem path.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            String realImagePath = resultUri.getPath();
            LogUtil.i("上传图片路径: " + realImagePath);
            final File file = new File(realImagePath);
            if (!file.exists()) {
                UIUtils.showToast(this, "获取图片路径失败了，请重试");
            } else {

                final HashMap<String, Object> map = new HashMap<>();
                // The reply arrives in view as UploadImageBean and is assigned to the side flag
                // names when it arrives.
                mPresenter.headIcon("app/file/upload", map, file);
            }

        }
    }

    private IosLoadingDialog loadingDialog;

    /**
     * The dialog is built on first use and reused on later calls.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new IosLoadingDialog(this)
                    .builder();
        }
        loadingDialog.show();
    }

    /**
     * The parameter shadows the field with the same value. A null source path, which means nothing
     * was picked, skips cropping. Otherwise the image is cropped at a 1:1 ratio into a new random
     * file in the cache directory, using CropAvatarActivity as the crop screen.
     */
    private void cropSwitchPhoto(int flag) {
        //判断选择的是正面图片还是反面图片

        if (flag == 1) {
            if (fontRealImagePath == null) return;
            UCrop.of(Uri.fromFile(new File(fontRealImagePath)), Uri.fromFile(new File(getCacheDir(), UUID.randomUUID() + ".jpg")))
                    .withTargetActivity(CropAvatarActivity.class)
                    .withAspectRatio(1f, 1f)
                    .start(this);
        } else {
            if (backRealImagePath == null) return;
            UCrop.of(Uri.fromFile(new File(backRealImagePath)), Uri.fromFile(new File(getCacheDir(), UUID.randomUUID() + ".jpg")))
                    .withTargetActivity(CropAvatarActivity.class)
                    .withAspectRatio(1f, 1f)
                    .start(this);
        }
    }

    /**
     * Receives every presenter reply and dispatches on its type: upload replies fill an image
     * side, and save replies finish submission.
     */
    @Override
    public void view(Object object) {
        if (object instanceof UploadImageBean) {
            UploadImageBean bean = (UploadImageBean) object;
            // Replies with a nonzero code are ignored, so the side keeps its previous image and
            // value.
            if (bean.code == 0) {
                if (flag == 1) {
                    // The placeholder shows while the uploaded image loads; the stored fontPic is
                    // the value later sent as idCardFront.
                    Glide.with(this)
                            .load(bean.data)
                            .transform(new CenterCrop(this), new GlideRoundTransform(this, 5))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.id_front)
                            .into(fontIdPic);
                    fontPic = bean.data;
                } else {
                    Glide.with(this)
                            .load(bean.data)
                            .transform(new CenterCrop(this), new GlideRoundTransform(this, 5))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.id_back)
                            .into(backIdPic);
                    backPic = bean.data;

                }

            }

        } else if (object instanceof CertificationSaveBean) {
            CertificationSaveBean bean = (CertificationSaveBean) object;
            if (bean.code == 0) {
                Toast.makeText(this, bean.msg, Toast.LENGTH_SHORT).show();
                // This screen is not finished, so going back from SubmitCertificationActivity
                // returns to the filled-in form.
                startActivity(new Intent(CertificationActivity.this, SubmitCertificationActivity.class));

            } else {
                Toast.makeText(this, bean.msg, Toast.LENGTH_SHORT).show();
            }

        }

    }
}
