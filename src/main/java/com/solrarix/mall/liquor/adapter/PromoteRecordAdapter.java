/*
 * Binds each promotion record row: nickname, the amount with a leading plus sign, and the creation
 * time, each written unchanged into its text view through ItemLayoutAdapter's cached holder.
 */
package com.solrarix.mall.liquor.adapter;

import android.widget.TextView;

import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.model.RecordDetailsBean;

import java.util.List;

/**
 * Rows of the user's promotion records: member, amount and time.
 */
public class PromoteRecordAdapter extends ItemLayoutAdapter<RecordDetailsBean.DataBean> {
    public PromoteRecordAdapter(int layoutRes, List<RecordDetailsBean.DataBean> data) {
        super(layoutRes, data);
    }

    /**
     * A null amount shows as "+null", since Java string concatenation turns null into that text.
     */
    @Override
    protected void convert(Holder holder, RecordDetailsBean.DataBean item) {
        ((TextView) holder.getView(R.id.tv_record_name)).setText(item.nickname);
        ((TextView) holder.getView(R.id.tv_record_amount)).setText("+" + item.amount);
        ((TextView) holder.getView(R.id.tv_record_time)).setText(item.createTime);
    }
}
