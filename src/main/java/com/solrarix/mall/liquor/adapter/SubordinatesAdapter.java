/*
 * Binds each referred-member row: a circular avatar loaded through UIUtils with the default avatar
 * drawable, then nickname, phone number and join time copied into text views. The layout and view
 * cache come from ItemLayoutAdapter.
 */
package com.solrarix.mall.liquor.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.utils.UIUtils;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.model.SubordinatesBean;

import java.util.List;

/**
 * Rows of the members the user referred: avatar, nickname, phone and join time.
 */
public class SubordinatesAdapter extends ItemLayoutAdapter<SubordinatesBean.DataBean> {
    public SubordinatesAdapter(int layoutRes, List<SubordinatesBean.DataBean> data) {
        super(layoutRes, data);
    }

    @Override
    protected void convert(Holder holder, SubordinatesBean.DataBean item) {
        // The context is taken from the view, so the adapter keeps no Context of its own.
        ImageView avatar = holder.getView(R.id.iv_subordinate_avatar);
        UIUtils.showCircleImage(avatar.getContext(), avatar, item.headPortrait, R.drawable.ic_user_avatar_default);
        ((TextView) holder.getView(R.id.tv_subordinate_name)).setText(item.nickname);
        ((TextView) holder.getView(R.id.tv_subordinate_phone)).setText(item.mobilePhone);
        ((TextView) holder.getView(R.id.tv_subordinate_time)).setText(item.createTime);
    }
}
