/*
 * Loads a group's profile off the main thread and shows its name, and an avatar, in views the
 * caller supplies. The constructor binds the context, id and views. The two setters pick how the
 * avatar is drawn and which placeholder drawable to use, and return this so calls chain.
 * showAvatarName looks the group up through EaseGroupUtils.getGroupInfo on an RxJava IO thread and
 * writes the result on the Android main thread. The observer reads the style fields only when the
 * result arrives, so setters take effect if called before that.
 */
package com.hyphenate.easeui.controller;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseGroup;
import com.hyphenate.easeui.utils.EaseGroupUtils;
import com.renvafen.utils.UIUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class EaseUIGroup {
    public static final int AVATAR_STYLE_ROUND = 1;
    public static final int AVATAR_STYLE_CIRCLE = 2;
    private Context context;
    private String groupId;
    private ImageView ivGroupAvatar;
    private TextView tvGroupName;
    /**
     * avatarStyle defaults to 0, which matches neither constant and so selects the plain image
     * load in onNext; avatarResId also defaults to 0.
     */
    private int avatarStyle, avatarResId;

    public EaseUIGroup(Context context, String groupId, ImageView ivGroupAvatar, TextView tvGroupName) {
        this.context = context;
        this.groupId = groupId;
        this.ivGroupAvatar = ivGroupAvatar;
        this.tvGroupName = tvGroupName;
    }

    /**
     * 设置头像样式
     * @param avatarStyle {@link EaseUIGroup#AVATAR_STYLE_CIRCLE}, {@link EaseUIGroup#AVATAR_STYLE_ROUND}
     */
    public EaseUIGroup setAvatarStyle(int avatarStyle) {
        this.avatarStyle = avatarStyle;
        return this;
    }

    /**
     * 设置加载中或加载失败时的头像占位资源
     * @param avatarResId drawable资源id
     */
    public EaseUIGroup setAvatarPlace(int avatarResId) {
        this.avatarResId = avatarResId;
        return this;
    }

    public EaseUIGroup showAvatarName() {
        // A null id becomes an empty string because RxJava 2's Observable.just rejects null; the
        // lookup then runs with the empty id.
        if (groupId == null) groupId = "";
        Observable.just(groupId)
                .map(new Function<String, EaseGroup>() {
                    @Override
                    public EaseGroup apply(String groupId) throws Exception {
                        return EaseGroupUtils.getGroupInfo(groupId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new Observer<EaseGroup>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(EaseGroup group) {
                        if (ivGroupAvatar != null) {
                            // Style 1 draws a rounded image with corner value 6, style 2 a
                            // circular one, and any other value, including the unset 0, a plain
                            // image; each call passes an empty URL with avatarResId as the
                            // placeholder.
                            switch (avatarStyle) {
                                case AVATAR_STYLE_ROUND:
                                    UIUtils.showRoundImage(context, ivGroupAvatar, "",
                                            avatarResId, 6);
                                    break;
                                case AVATAR_STYLE_CIRCLE:
                                    UIUtils.showCircleImage(context, ivGroupAvatar, "",
                                            avatarResId);
                                    break;
                                default:
                                    UIUtils.showImgFromUrl(context, ivGroupAvatar, "",
                                            avatarResId);
                            }
                        }
                        if (tvGroupName != null) {
                            tvGroupName.setText(group.getGroupName());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached when the lookup throws, when it returns null (RxJava 2's map
                        // rejects null results), or when onNext throws; the name view then gets a
                        // fixed fallback label and the avatar is left as it was.
                        e.printStackTrace();

                        if (tvGroupName != null) {
                            tvGroupName.setText("群聊");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });

        // Returns at once, before the lookup finishes, so the views change only later on the main
        // thread.
        return this;
    }
}
