package com.solrarix.mall.liquor.adapter;

import com.solrarix.mall.liquor.model.FocusOnEntity;

import java.util.List;

/**
 * Rows of the user's followers; same row as FocusOnAdapter.
 */
public class FansAdapter extends FocusOnAdapter {
    public FansAdapter(int layoutRes, List<FocusOnEntity.DataBean> data) {
        super(layoutRes, data);
    }
}
