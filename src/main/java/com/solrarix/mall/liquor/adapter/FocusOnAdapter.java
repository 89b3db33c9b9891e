/*
 * Binds each followed-member row: the avatar is loaded as a circle through UIUtils with the
 * default avatar drawable, and the nickname and signature are copied into their text views. The
 * layout and view cache come from ItemLayoutAdapter.
 */
package com.solrarix.mall.liquor.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.utils.UIUtils;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.model.FocusOnEntity;

import java.util.List;

/**
 * Rows of the members the user follows: avatar, nickname and signature.
 */
public class FocusOnAdapter extends ItemLayoutAdapter<FocusOnEntity.DataBean> {
    public FocusOnAdapter(int layoutRes, List<FocusOnEntity.DataBean> data) {
        super(layoutRes, data);
    }

    @Override
    protected void convert(Holder holder, FocusOnEntity.DataBean item) {
        // The holder caches the looked-up view, so later binds of this row skip findViewById.
        ImageView avatar = holder.getView(R.id.iv_focus_avatar);
        UIUtils.showCircleImage(avatar.getContext(), avatar, item.headPortrait, R.drawable.ic_user_avatar_default);
        ((TextView) holder.getView(R.id.tv_focus_name)).setText(item.nickname);
        ((TextView) holder.getView(R.id.tv_focus_sign)).setText(item.individualitySignature);
    }
}
