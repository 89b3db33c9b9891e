/*
 * Loads a user's profile by id off the main thread and shows the avatar and name in views the
 * caller supplies. The constructor binds the context, id and views. The setters choose the avatar
 * drawing style and the placeholder drawable, and return this for chaining. showUserAvatarName
 * fetches the user through EaseUserUtils.getUserInfo on an RxJava IO thread and updates the views
 * on the main thread. The style fields are read only when the result arrives.
 */
package com.hyphenate.easeui.controller;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.renvafen.utils.UIUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class EaseUIUser {
    public static final int AVATAR_STYLE_ROUND = 1;
    public static final int AVATAR_STYLE_CIRCLE = 2;
    private Context context;
    private String easeId;
    private ImageView ivUserAvatar;
    private TextView tvUserName;
    /**
     * Both default to 0; a style of 0 matches no constant and falls to the plain image load.
     */
    private int avatarStyle, avatarResId;

    public EaseUIUser(Context context, String easeId, ImageView ivUserAvatar, TextView tvUserName) {
        this.context = context;
        this.easeId = easeId;
        this.ivUserAvatar = ivUserAvatar;
        this.tvUserName = tvUserName;
    }

    /**
     * 设置头像样式
     * @param avatarStyle {@link EaseUIUser#AVATAR_STYLE_CIRCLE}, {@link EaseUIUser#AVATAR_STYLE_ROUND}
     */
    public EaseUIUser setAvatarStyle(int avatarStyle) {
        this.avatarStyle = avatarStyle;
        return this;
    }

    /**
     * 设置加载中或加载失败时的头像占位资源
     * @param avatarResId drawable资源id
     */
    public EaseUIUser setAvatarPlace(int avatarResId) {
        this.avatarResId = avatarResId;
        return this;
    }

    /**
     * 显示头像和名称
     */
    public EaseUIUser showUserAvatarName() {
        // Observable.just in RxJava 2 rejects null, so a missing id is replaced with an empty
        // string before the lookup.
        if (easeId == null) easeId = "";
        Observable.just(easeId)
                .map(new Function<String, EaseUser>() {
                    @Override
                    public EaseUser apply(String easeId) throws Exception {
                        return EaseUserUtils.getUserInfo(easeId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new Observer<EaseUser>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(EaseUser easeUser) {
                        if (ivUserAvatar != null) {
                            // Style 1 gives a rounded image with corner value 6, style 2 a circle,
                            // and anything else a plain load; each uses the user's head image URL,
                            // with avatarResId as the placeholder.
                            switch (avatarStyle) {
                                case AVATAR_STYLE_ROUND:
                                    UIUtils.showRoundImage(context, ivUserAvatar, easeUser.getHeadImage(),
                                            avatarResId, 6);
                                    break;
                                case AVATAR_STYLE_CIRCLE:
                                    UIUtils.showCircleImage(context, ivUserAvatar, easeUser.getHeadImage(),
                                            avatarResId);
                                    break;
                                default:
                                    UIUtils.showImgFromUrl(context, ivUserAvatar, easeUser.getHeadImage(),
                                            avatarResId);
                            }
                        }
                        if (tvUserName != null) {
                            tvUserName.setText(easeUser.getUserName());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Runs when the lookup throws, returns null (rejected by RxJava 2's map)
                        // or onNext throws; the error is only printed, so both views keep their
                        // earlier contents.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });

        // Returns before the lookup completes, so the views change only later.
        return this;
    }
}
