/*
 * Shows the signed-in user's photo album in a three-column grid and lets the user add, reorder and
 * delete photos. initData asks for the profile with the saved token, and the presenter hands each
 * response to view(), which branches on the bean type. A profile response rebuilds the grid. An
 * upload response leads to a profile update, and each update response leads to another profile
 * load. Adding a photo runs a permission request, then the camera or the picker, then
 * onActivityResult, a square crop, the upload in handleCropResult, and finally view. The callbacks
 * share userInfoBean, photoAlbumList, uploadUrlList and flag, which are filled in only by a
 * profile response.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.kevin.crop.UCrop;
import com.renvafen.images.selector.MultiImageSelectorActivity;
import com.renvafen.utils.AppInfoUtil;
import com.renvafen.utils.LogUtil;
import com.renvafen.utils.UIUtils;
import com.renvafen.widget.IosAlertDialog;
import com.renvafen.widget.IosLoadingDialog;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.adapter.PhotoAdapter;
import com.solrarix.mall.liquor.adapter.PhotoAlbumAdapter;
import com.solrarix.mall.liquor.base.BaseMVPActivity;
import com.solrarix.mall.liquor.dialog.ImageSetDialog;
import com.solrarix.mall.liquor.model.AttentionSuccessBean;
import com.solrarix.mall.liquor.model.DelPhotoAlbumSuccessBean;
import com.solrarix.mall.liquor.model.ShowPictureSuccessBean;
import com.solrarix.mall.liquor.model.UploadImageBean;
import com.solrarix.mall.liquor.model.UserInfoBean;
import com.solrarix.mall.liquor.mvp.Contract;
import com.solrarix.mall.liquor.mvp.Presenter;
import com.solrarix.mall.liquor.ui.CropAvatarActivity;
import com.solrarix.mall.liquor.widget.CommonDialog;
import com.solrarix.mall.liquor.widget.UploadPhotoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves as the presenter's view, which receives every response through view(Object), and as the
 * click listener for the back button.
 */
public class PhotoAlbumActivity extends BaseMVPActivity<Contract.View, Presenter> implements Contract.View, View.OnClickListener {
    private RecyclerView photoAlbumRecyclerView;
    /**
     * The private "config" preferences, read here only for the saved login token.
     */
    private SharedPreferences sp;
    /**
     * Read once in initData. Profile loads carry it in the request map, while update calls carry
     * it in the content map.
     */
    private String token;
    /**
     * Latest profile response. Every update request copies its fields, so the profile fields this
     * screen does not change are sent back as they were loaded. It is null until the first profile
     * response arrives.
     */
    private UserInfoBean userInfoBean;
    private PhotoAdapter photoAdapter;
    /**
     * The camera and picker use different request codes so that onActivityResult can tell their
     * results apart. The crop step comes back under a separate code, 69.
     */
    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;
    /**
     * Each capture writes to a new file with a random name, and onActivityResult checks whether
     * that file exists to decide if a photo was taken.
     */
    private File cameraFile;
    /**
     * The image that will be cropped next. When it is null, cropSwitchPhoto returns without
     * cropping.
     */
    private String realImagePath;
    private IosLoadingDialog loadingDialog;//转圈动画
    /**
     * Set back to false on each profile load. The first successful upload after a load sets it to
     * true, so the album string is seeded into uploadUrlList only once.
     */
    private boolean flag;//检测是否是第一次上传
    /**
     * The pieces joined into the photoAlbum value after an upload. The list is cleared on each
     * profile load.
     */
    private List<String> uploadUrlList=new ArrayList<>();//上传的相册地址
    private ImageSetDialog imageSetDialog;
    /**
     * The position passed to the last delImage callback.
     */
    private int index;
    /**
     * The album split on commas, with empty entries removed. Set-as-first reorders it in place. It
     * stays null until a profile response arrives with a non-null album.
     */
    private List<String> photoAlbumList;
    private boolean delFflag;
    @Override
    protected Presenter initPresenter() {
        return new Presenter();
    }
    @Override
    protected void initView() {
        setTranslucentStatus();
        setStatusBarFontDark(true);
        RelativeLayout imgViewLeftRel= (RelativeLayout) findViewById(R.id.imgViewLeftRel);
        photoAlbumRecyclerView = (RecyclerView) findViewById(R.id.photoAlbumRecyclerView);
        imgViewLeftRel.setOnClickListener(this);
    }
    @Override
    protected void initData() {
        sp = getSharedPreferences("config", MODE_PRIVATE);//config这个文件只有这个工程能够使用
        // If no token is saved, an empty string is sent.
        token=sp.getString("token","");
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("token", token);
        Map<String, Object> contentMap = new HashMap<>();
        // The token goes in the request map and the content map stays empty. The response comes
        // back to view() as a UserInfoBean and builds the grid.
        mPresenter.postPresenter("app/cellarmemberdb/info", requestMap, contentMap, UserInfoBean.class);

        /**
         * 相册查看页，三列
         */
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // Only the layout manager is set here. The adapter is attached in view() once the profile
        // response arrives.
        photoAlbumRecyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void view(Object o) {
        // Profile response. A code of 0 means success, and any other code shows the server
        // message.
        if (o instanceof UserInfoBean) {
            userInfoBean= (UserInfoBean) o;
            if (userInfoBean.code == 0) {
                // Resetting the flag and the list means the next upload seeds from the album
                // string that was just loaded, not from an older one.
                flag=false;
                uploadUrlList.clear();
                List<String> imgList = new ArrayList<String>();

                // A null album sends a default profile instead of building the grid. An empty
                // string still takes this branch and gives an empty list.
                if(userInfoBean.data.photoAlbum!=null){
                    // Arrays.asList is fixed-size, so it is copied into an ArrayList so that later
                    // add and remove calls work. An empty string splits into a one-element list
                    // holding "", and that entry is dropped.
                    List<String> urlList = Arrays.asList(userInfoBean.data.photoAlbum.split(","));
                    photoAlbumList = new ArrayList<String>(urlList);
                    photoAlbumList.remove("");

                    // The adapter gets its own copy of the list, so reordering photoAlbumList for
                    // set-as-first does not change what the adapter holds.
                    for (String url : photoAlbumList) {
                        imgList.add(url);
                    }
                    PhotoAlbumAdapter photoAlbumAdapter = new PhotoAlbumAdapter(R.layout.item_photo_album_layout, imgList);

                    /////////////拿到数据源，添加点击事件等处理//////////////////////
                    photoAdapter = new PhotoAdapter(PhotoAlbumActivity.this,imgList);
                    photoAlbumRecyclerView.setAdapter(photoAdapter);

                    // The add button opens a dialog with two choices, camera or album. Each choice
                    // asks for its own permission before it opens anything.
                    photoAdapter.setOnAddImageListener(new PhotoAdapter.BtnAddImageListener() {
                                @Override
                                public void addImage() {
                                    //上传图片
                                    UploadPhotoDialog uploadPhotoDialog = new UploadPhotoDialog(PhotoAlbumActivity.this);
                                    uploadPhotoDialog.builder().setOnUploadPhotoListener(new UploadPhotoDialog.UploadPhotoListener() {
                                        @Override
                                        public void fromCamera() {
                                            /**
                                             * 权限工具类的使用
                                             */
                                            XXPermissions.with(PhotoAlbumActivity.this)
                                                    // 申请单个权限
                                                    .permission(Manifest.permission.CAMERA)
                                                    .request(new OnPermission() {

                                                        @Override
                                                        public void hasPermission(List<String> granted, boolean isAll) {
                                                            //开启相机
                                                            startCamera();
                                                        }

                                                        @Override
                                                        public void noPermission(List<String> denied, boolean quick) {
                                                            // Cancel only closes this dialog. The positive
                                                            // button opens the system settings page for this
                                                            // app's permissions.
                                                            IosAlertDialog iosAlertDialog = new IosAlertDialog(PhotoAlbumActivity.this);
                                                            iosAlertDialog.builder().setTitle("温馨提示").setMsg("此功能需要访问您的相机，请准允我们使用此项权限。可在-设置-应用-" + getString(R.string.app_name) + "-权限进行开启!").setNegativeButton(getString(R.string.cancel), null)
                                                                    .setPositiveButton("带我去设置", new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            XXPermissions.gotoPermissionSettings(PhotoAlbumActivity.this);
                                                                        }
                                                                    }).show();
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void fromAlbum() {
                                            /**
                                             * 权限工具类的使用
                                             */
                                            XXPermissions.with(PhotoAlbumActivity.this)
                                                    // 申请单个权限
                                                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                                    .request(new OnPermission() {

                                                        @Override
                                                        public void hasPermission(List<String> granted, boolean isAll) {
                                                            //每次最多选择一张照片
                                                            startAlbum(1, true);
                                                        }

                                                        @Override
                                                        public void noPermission(List<String> denied, boolean quick) {
                                                            // Same settings prompt as in the camera branch.
                                                            IosAlertDialog iosAlertDialog = new IosAlertDialog(PhotoAlbumActivity.this);
                                                            iosAlertDialog.builder().setTitle("温馨提示").setMsg("此功能需要访问您的相机，请准允我们使用此项权限。可在-设置-应用-" + getString(R.string.app_name) + "-权限进行开启!").setNegativeButton(getString(R.string.cancel), null)
                                                                    .setPositiveButton("带我去设置", new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            XXPermissions.gotoPermissionSettings(PhotoAlbumActivity.this);
                                                                        }
                                                                    }).show();
                                                        }
                                                    });
                                        }
                                    }).setCanceledOnTouchOutside(false).show();
                                }
                            });
                    // Tapping a photo's action opens the set-as-first or delete dialog for that
                    // grid position.
                    photoAdapter.setOnDelImageListener(new PhotoAdapter.BtnDelImageListener() {
                        @Override
                        public void delImage(int position) {
                            index=position;
                            initImageSetDialog(position);
                        }
                    });
                }else{
                    //相册为空时，提交一次默认资料
                    Map<String, Object> requestMap = new HashMap<>();
                    Map<String, Object> contentMap = new HashMap<>();
                    contentMap.put("token", token);
                    contentMap.put("headPortrait", "http://cdn.example/file/d87266a375724d1ca7a732c2c0858011.PNG");
                    contentMap.put("nickname",userInfoBean.data.nickname);
                    contentMap.put("gender",userInfoBean.data.gender);
                    contentMap.put("birthday", "");
                    contentMap.put("photoAlbum", "");
                    contentMap.put("province", "");
                    contentMap.put("city", "");
                    contentMap.put("selfIntroduction","");
                    mPresenter.postPresenter("app/cellarmemberdb/update", requestMap, contentMap, ShowPictureSuccessBean.class);
                }
                Log.i("我的相册里面的图片", imgList.size()+"");
            } else {
                Toast.makeText(PhotoAlbumActivity.this,userInfoBean.msg,Toast.LENGTH_SHORT).show();
            }
        }else if(o instanceof  UploadImageBean){
            //上传图片成功
            UploadImageBean uploadImageBean= (UploadImageBean) o;
            if(uploadImageBean.code==0){
                // On the first successful upload after each load, the album string as last loaded
                // is seeded as one element, so the joined result keeps the old photos in front. For
                // example, album "a,b" plus upload "c" gives ["a,b","c"], which joins to "a,b,c".
                // The flag and list are reset on each load, so a second upload "d" gives "a,b,c,d".
                if(!flag){
                    flag=true;
                    uploadUrlList.add(userInfoBean.data.photoAlbum);
                }
                uploadUrlList.add(uploadImageBean.data);//追加新上传的图片地址
                // Joins with commas, adding a comma before each item except the first non-empty
                // one. For example, if the album was "" at load and "c" is uploaded, the seed ""
                // adds nothing and the result is "c", with no leading comma.
                StringBuilder sb = new StringBuilder();
                for (String item : uploadUrlList) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(item);
                }
                Log.i("上传的地址",sb.toString());
//拼接新的地址
                Map<String, Object> requestMap = new HashMap<>();
                Map<String, Object> contentMap = new HashMap<>();
                contentMap.put("token", token);
                contentMap.put("headPortrait",userInfoBean.data.headPortrait);
                contentMap.put("nickname",userInfoBean.data.nickname);
                contentMap.put("gender",userInfoBean.data.gender);
                contentMap.put("birthday", userInfoBean.data.birthday);
                contentMap.put("photoAlbum", sb.toString());
                contentMap.put("province", userInfoBean.data.province);
                contentMap.put("city",userInfoBean.data.city);
                contentMap.put("selfIntroduction",userInfoBean.data.selfIntroduction);
                // Asking for AttentionSuccessBean sends the response to the branch below, which
                // reloads the profile.
                mPresenter.postPresenter("app/cellarmemberdb/update", requestMap, contentMap, AttentionSuccessBean.class);
            }else{
                Toast.makeText(PhotoAlbumActivity.this,uploadImageBean.msg,Toast.LENGTH_SHORT).show();
                // A failed upload sends no update.
                return;
            }
            //上传成功
        }else if(o instanceof AttentionSuccessBean){
            // Response to saving after an upload. On success it reloads the profile, which
            // rebuilds the grid and resets the upload state.
            AttentionSuccessBean changeSuccessBean= (AttentionSuccessBean) o;
            if(changeSuccessBean.code==0){
                Toast.makeText(PhotoAlbumActivity.this,changeSuccessBean.msg,Toast.LENGTH_SHORT).show();
                Map<String, Object> requestMap = new HashMap<>();
                requestMap.put("token", token);
                Map<String, Object> contentMap = new HashMap<>();
                mPresenter.postPresenter("app/cellarmemberdb/info", requestMap, contentMap, UserInfoBean.class);
            }else {
                Toast.makeText(PhotoAlbumActivity.this,changeSuccessBean.msg,Toast.LENGTH_SHORT).show();
            }

        }else if(o instanceof DelPhotoAlbumSuccessBean){
            // Response to saving after a delete. On success it shows a centered custom toast, asks
            // for a profile reload and finishes the activity.
            DelPhotoAlbumSuccessBean delPhotoAlbumSuccessBean= (DelPhotoAlbumSuccessBean) o;
            if(delPhotoAlbumSuccessBean.code==0){
                /**
                 * 删除成功，居中显示自定义样式的Toast
                 */
                Toast toast = new Toast(PhotoAlbumActivity.this);
                toast.setView(View.inflate(PhotoAlbumActivity.this, R.layout.toast_layout, null));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);//时间
                toast.show();


                Map<String, Object> requestMap = new HashMap<>();
                requestMap.put("token", token);
                Map<String, Object> contentMap = new HashMap<>();
                mPresenter.postPresenter("app/cellarmemberdb/info", requestMap, contentMap, UserInfoBean.class);
                finish();
            }else {
                Toast.makeText(PhotoAlbumActivity.this,delPhotoAlbumSuccessBean.msg,Toast.LENGTH_SHORT).show();
            }
        }else if(o instanceof ShowPictureSuccessBean){
            // Response to the default-profile save and to the set-as-first save. On success both
            // reload the profile, and the reload redraws the grid.
            ShowPictureSuccessBean showPictureSuccessBean= (ShowPictureSuccessBean) o;
            if(showPictureSuccessBean.code==0){
                Toast.makeText(PhotoAlbumActivity.this,showPictureSuccessBean.msg,Toast.LENGTH_SHORT).show();
                Map<String, Object> requestMap = new HashMap<>();
                requestMap.put("token", token);
                Map<String, Object> contentMap = new HashMap<>();
                mPresenter.postPresenter("app/cellarmemberdb/info", requestMap, contentMap, UserInfoBean.class);
            }else {
                Toast.makeText(PhotoAlbumActivity.this,showPictureSuccessBean.msg,Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view with a click listener.
        switch (v.getId()) {
            case R.id.imgViewLeftRel:
                finish();
                break;
        }
    }


    /**
     * 开启相机
     */
    public void startCamera() {
        // The photo goes to external storage, so without it a toast is shown and the camera does
        // not open.
        if (!AppInfoUtil.isSdcardExist()) {
            UIUtils.showToast(PhotoAlbumActivity.this, getString(R.string.sd_card_does_not_exist));
            return;
        }
        // A temp folder under the external storage root, created on first use.
        File dir = new File(Environment.getExternalStorageDirectory(), "tongchengjiujiao/temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A random UUID name gives each capture its own file, so an earlier photo is never
        // overwritten.
        cameraFile = new File(dir, UUID.randomUUID() + ".jpg");
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);//开启相机
        if (Build.VERSION.SDK_INT >= 24) {
            Uri photoFile = FileProvider.getUriForFile(PhotoAlbumActivity.this, "com.solrarix.mall.liquor.fileProvider", cameraFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFile);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(cameraFile));
        }
        // The result arrives in onActivityResult under REQUEST_CODE_CAMERA.
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * 开启相册
     *
     * @param number 最大图片数量
     * @param single 是否单选
     */
    public void startAlbum(int number, boolean single) {
        // The picker returns the chosen paths under "select_result", which onActivityResult reads.
        Intent intent = new Intent(PhotoAlbumActivity.this, MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        intent.putExtra("show_camera", false);
        //最大的数量
        intent.putExtra("max_select_count", number);
        if (single) {
            // 单选
            intent.putExtra("select_count_mode", 0);
        } else {
            // 多选
            intent.putExtra("select_count_mode", 1);
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked. Each branch decides from the file or the returned data
        // whether anything was picked.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CAMERA://相机返回

                // When the capture is cancelled, the file may never be written. The path then
                // becomes null and the crop is skipped.
                if (cameraFile != null && cameraFile.exists()) {
                    realImagePath = cameraFile.getAbsolutePath();
                    LogUtil.i("相机拍摄图片路径>>>" + realImagePath);
                } else
                    realImagePath = null;
                cropSwitchPhoto();//进行剪裁
                break;
            case REQUEST_CODE_LOCAL://相册返回
                // A null intent, for example after backing out of the picker, clears the path and
                // skips the crop. With several paths the last one wins, so ["a.jpg","b.jpg"] gives
                // "b.jpg".
                if (data != null) {
                    // 获取选择路径数据
                    List<String> list = data.getStringArrayListExtra("select_result");
                    for (String path : list) {
                        //图片路径，保留最后一张
                        realImagePath = path;
                    }
                } else
                    realImagePath = null;
                cropSwitchPhoto();//进行剪裁
                break;
            // Results under code 69 go to handleCropResult, which uploads the cropped file.
            case 69://剪裁返回
                handleCropResult(data);//剪裁完成后，上传图片
                break;
        }

    }

    /**
     * Gets the cropped file through UCrop.getOutput and uploads it only if the file exists. The
     * upload response comes back to view() as an UploadImageBean. A null intent or a null output
     * URI ends the method quietly.
     */
    private void handleCropResult(Intent result) {
        if (result == null) {
            return;
        }
        Uri resultUri = UCrop.getOutput(result);//剪裁结果
        if (resultUri != null) {
            // getPath turns the file URI that cropSwitchPhoto passed as the destination back into
            // a filesystem path.
            String path = resultUri.getPath();
            LogUtil.i("上传图片路径: " + path);
            File file = new File(path);
            if (file.exists()) {
                Map<String, Object> parameterMap = new HashMap<>();
                // Sends the file to app/file/upload with no extra parameters.
                mPresenter.headIcon("app/file/upload", parameterMap, file);
            } else {
                UIUtils.showToast(PhotoAlbumActivity.this, "获取图片路径失败了，请重试");
            }
        }

    }

    public void showLoading() {

        // The loading dialog is built the first time it is needed and reused after that.
        if (loadingDialog == null) {
            loadingDialog = new IosLoadingDialog(PhotoAlbumActivity.this).builder();
        }
        loadingDialog.show();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_photo_album;
    }

    /**
     * 按1:1比例剪裁选中的图片
     */
    private void cropSwitchPhoto() {
        // A null path, after a cancelled capture or an empty pick, means there is nothing to crop.
        if (realImagePath == null) {
            return;
        }
        // The cropped image goes to a new file with a random name in the app's cache directory, so
        // each crop keeps its own output. The crop screen is CropAvatarActivity with a fixed 1:1
        // ratio.
        UCrop.of(Uri.fromFile(new File(realImagePath)), Uri.fromFile(new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg")))
                .withTargetActivity(CropAvatarActivity.class)
                .withAspectRatio(1, 1)
                .start(this);
    }
    /**
     * Closes any dialog still open from an earlier tap so that only one is showing. The new dialog
     * offers set as first, delete and close, each acting on the photo at position.
     */
    public void initImageSetDialog(int position) {
        if (imageSetDialog != null) {
            imageSetDialog.dismiss();
            imageSetDialog = null;
        }
        imageSetDialog = new ImageSetDialog(PhotoAlbumActivity.this);
        imageSetDialog.setOnImageSetBtnClickListener(new ImageSetDialog.ImageSetBtnClickListener() {
            @Override
            public void onSetMasterDiagramClicked() {
                imageSetDialog.dismiss();
                // remove returns the photo that was taken out, and add(0, …) puts it at the front.
                // For example, [a,b,c] with position 2 becomes [c,a,b] and is saved as "c,a,b".
                photoAlbumList.add(0,photoAlbumList.remove(position));//将当前图片放到第一张
                StringBuilder sb = new StringBuilder();
                for (String item : photoAlbumList) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(item);
                }
                //拼接新的地址
                Map<String, Object> requestMap = new HashMap<>();
                Map<String, Object> contentMap = new HashMap<>();
                contentMap.put("token", token);
                contentMap.put("headPortrait",userInfoBean.data.headPortrait);
                contentMap.put("nickname",userInfoBean.data.nickname);
                contentMap.put("gender",userInfoBean.data.gender);
                contentMap.put("birthday", userInfoBean.data.birthday);
                contentMap.put("photoAlbum", sb.toString());
                contentMap.put("province", userInfoBean.data.province);
                contentMap.put("city", userInfoBean.data.city);
                contentMap.put("selfIntroduction",userInfoBean.data.selfIntroduction);
                // The ShowPictureSuccessBean response reloads the profile, and the reload rebuilds
                // photoAlbumList from the server.
                mPresenter.postPresenter("app/cellarmemberdb/update", requestMap, contentMap, ShowPictureSuccessBean.class);
            }

            @Override
            public void onDelImageClicked() {
                imageSetDialog.dismiss();

                //对话框
                final CommonDialog commonDialog = new CommonDialog(PhotoAlbumActivity.this);
                commonDialog.setTitle("提示").setMessage("是否确认删除该照片").setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        // The positions refer to a new split of the loaded album string, not to
                        // photoAlbumList. For example, "a,b,c" with position 1 leaves [a,c] and
                        // saves "a,c".
                        List<String> urlList = Arrays.asList(userInfoBean.data.photoAlbum.split(","));
                        List<String> urlPhotoAlbumList = new ArrayList<String>(urlList);
                        //移除掉当前相册的链接
                        urlPhotoAlbumList.remove(position);
                        //删除上传的图片
                        if(uploadUrlList.size()>0){
                            if(uploadUrlList.size()==2){
                                uploadUrlList.remove(position);
                            }else{
                                uploadUrlList.remove(position);
                            }
                        }
                StringBuilder sb = new StringBuilder();
                for (String item : urlPhotoAlbumList) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(item);
                }
                Log.i("删除之后的图片链接", sb.toString());
                //重新保存相册
                Map<String, Object> requestMap = new HashMap<>();
                Map<String, Object> contentMap = new HashMap<>();
                contentMap.put("token", token);
                contentMap.put("headPortrait",userInfoBean.data.headPortrait);
                contentMap.put("nickname",userInfoBean.data.nickname);
                contentMap.put("gender",userInfoBean.data.gender);
                contentMap .put("birthday", userInfoBean.data.birthday);
                contentMap.put("photoAlbum",sb.toString());
                contentMap.put("province", userInfoBean.data.province);
                contentMap.put("city", userInfoBean.data.city);
                contentMap.put("selfIntroduction",userInfoBean.data.selfIntroduction);
                // Asking for DelPhotoAlbumSuccessBean sends the response to the delete branch of
                // view(), which toasts, reloads and finishes.
                mPresenter.postPresenter("app/cellarmemberdb/update", requestMap, contentMap, DelPhotoAlbumSuccessBean.class);
                commonDialog.dismiss();

            }
            @Override
            public void onNegtiveClick() {
                commonDialog.dismiss();
            }
        }).show();
        // A dimAmount of 0.8 darkens the screen behind the confirmation dialog. On a 0 to 1 scale,
        // 0 means no dimming and 1 means fully black.
        Window window = commonDialog.getWindow();
        WindowManager.LayoutParams windowlp = window.getAttributes();
        windowlp.dimAmount = 0.8f;
        window.setAttributes(windowlp);

            }

            @Override
            public void onSetCloseClicked() {
                imageSetDialog.dismiss();
            }
        });
        // The back key and touches outside are both disabled, so only the dialog's three buttons
        // close it.
        imageSetDialog.setCancelable(false);
        imageSetDialog.setCanceledOnTouchOutside(false);
        imageSetDialog.show();
    }
}
