/*
 * Shows a share image loaded from the server for the stored token and lets the user send it to a
 * WeChat chat or to the timeline. Both share paths snapshot the image container into a bitmap,
 * wrap it as an image message with a 150x150 PNG thumbnail, and send it through the IWXAPI created
 * in initData. No presenter requests are made, so view() has nothing to handle.
 */
package com.solrarix.mall.liquor.ui.person;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.base.BaseMVPActivity;
import com.solrarix.mall.liquor.mvp.Contract;
import com.solrarix.mall.liquor.mvp.Presenter;
import com.solrarix.mall.liquor.widget.SimpleUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class SharePromotionActivity extends BaseMVPActivity<Contract.View,Presenter> implements Contract.View,View.OnClickListener{
    private RelativeLayout bt_back;
    private ImageView shareImg;
    private RelativeLayout shareWx,shareFriendCircle;
    private RelativeLayout shareRelativeLayout;
    private SharedPreferences sp;
    /**
     * Created in initData; the share clicks call sendReq on it, so initData must have run before
     * either share button is pressed.
     */
    private IWXAPI api;

    @Override
    protected Presenter initPresenter() {
        return new Presenter();
    }

    @Override
    protected void initView() {
        setTranslucentStatus();
        setStatusBarFontDark(false);
        bt_back = (RelativeLayout) findViewById(R.id.bt_back);
        shareImg = (ImageView) findViewById(R.id.shareImg);
        shareRelativeLayout = (RelativeLayout) findViewById(R.id.shareRelativeLayout);
        shareWx = (RelativeLayout) findViewById(R.id.shareWx);
        shareFriendCircle = (RelativeLayout) findViewById(R.id.shareFriendCircle);

        bt_back.setOnClickListener(this);
        shareWx.setOnClickListener(this);
        shareFriendCircle.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        String token = sp.getString("token", "");
        // The token is appended as a query parameter to a base address read from a system property
        // with a fallback. The placeholder shows until the load completes, and
        // DiskCacheStrategy.ALL caches both the source and the resized image on disk.
        Glide.with(this).load(System.getProperty("mall.share.url", "https://shop.example/") + "app/cellarmemberdb/shareCode?token="+token).placeholder(R.drawable.default_error).diskCacheStrategy(DiskCacheStrategy.ALL).into(shareImg);
        // The third argument asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID",true);
    }

    @Override
    public void view(Object object) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_back:
                finish();
                break;
            case R.id.shareWx:
                // The snapshot covers the whole container, not just the ImageView, so anything
                // drawn inside that layout appears in the shared image.
                Bitmap cacheBitmapFromView = SimpleUtils.getCacheBitmapFromView(shareRelativeLayout);
                WXImageObject wxImageObject = new WXImageObject(cacheBitmapFromView);
                WXMediaMessage wxMediaMessage = new WXMediaMessage();
                wxMediaMessage.mediaObject = wxImageObject;
                // The thumbnail is scaled from the snapshot before the snapshot is recycled, since
                // createScaledBitmap reads the source bitmap. bmpToByteArray then recycles the
                // thumbnail once it has been encoded.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(cacheBitmapFromView, 150, 150, true);
                cacheBitmapFromView.recycle();
                wxMediaMessage.thumbData = bmpToByteArray(thumbBmp,true); //设置缩略图
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = wxMediaMessage;
                // WXSceneSession sends to a single chat; the timeline branch below differs only in
                // using WXSceneTimeline.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
                break;
            case R.id.shareFriendCircle:
                Bitmap cacheBitmapFromView1 = SimpleUtils.getCacheBitmapFromView(shareRelativeLayout);
                WXImageObject wxImageObject1 = new WXImageObject(cacheBitmapFromView1);
                WXMediaMessage wxMediaMessage1 = new WXMediaMessage();
                wxMediaMessage1.mediaObject = wxImageObject1;
                Bitmap thumbBmp1 = Bitmap.createScaledBitmap(cacheBitmapFromView1, 150, 150, true);
                cacheBitmapFromView1.recycle();
                wxMediaMessage1.thumbData = bmpToByteArray(thumbBmp1,true); //设置缩略图

                SendMessageToWX.Req req1 = new SendMessageToWX.Req();
                req1.message = wxMediaMessage1;
                req1.scene  = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req1);
                break;
        }
    }

    /**
     * Encodes the bitmap as PNG into an in-memory byte array. The bitmap is recycled only after
     * compress has read it, so callers must not use it again when needRecycle is true.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 is ignored by the encoder.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_share_promotion;
    }
}
