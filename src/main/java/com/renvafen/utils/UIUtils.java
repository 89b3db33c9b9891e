/*
 * Shared UI shortcuts. The three image methods all go through load and differ only in
 * transformations: none, a circle crop, or a centre crop followed by rounded corners. That order
 * puts the corners on the cropped bitmap.
 */
package com.renvafen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.renvafen.widget.IosAlertDialog;

public class UIUtils {

    /** A null or empty message shows nothing. */
    public static void showToast(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) return;
        // The application context keeps a short-lived toast from holding on to an activity.
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static View getXmlView(Context context, int layoutId) {
        // With no parent, the root element's layout_ attributes are not turned into layout params.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /** res is the placeholder and error image; -1 means none. */
    public static void showImgFromUrl(Context context, ImageView iv, String url, int res) {
        load(context, iv, url, res);
    }

    public static void showCircleImage(Context context, ImageView iv, String url, int res) {
        load(context, iv, url, res, new GlideCircleTransform(context));
    }

    public static void showRoundImage(Context context, ImageView iv, String url, int res, int radius) {
        load(context, iv, url, res, new CenterCrop(context), new GlideRoundTransform(context, radius));
    }

    private static void load(Context context, ImageView iv, String url, int res, BitmapTransformation... transforms) {
        if (TextUtils.isEmpty(url)) {
            // Clearing cancels any earlier request for this view, so a slower old load cannot land
            // on it later, for instance in a reused list row.
            Glide.clear(iv);
            if (res != -1) iv.setImageResource(res);
            return;
        }
        DrawableRequestBuilder<String> request = Glide.with(context).load(url);
        // The same drawable stands in while loading and on failure.
        if (res != -1) request = request.placeholder(res).error(res);
        if (transforms.length > 0) request = request.transform(transforms);
        request.into(iv);
    }

    public static void callPhone(Context context, String number) {
        // ACTION_CALL dials at once and needs the CALL_PHONE permission; without it startActivity
        // throws a SecurityException.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // A non-activity context has no task to join, so the call needs NEW_TASK to start an
        // activity.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showNoNetDialog(final Activity activity) {
        new IosAlertDialog(activity).builder().setTitle("网络不可用").setMsg("请检查网络设置")
                .setNegativeButton("取消", null)
                .setPositiveButton("设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }).show();
    }
}
