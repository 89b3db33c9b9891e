/*
 * Shows the user's promotion records in a vertical list. initData posts one request with the
 * stored token, and view() receives the parsed RecordDetailsBean. If the list is non-empty it is
 * shown; if it is empty, an empty-state layout is shown instead.
 */
package com.solrarix.mall.liquor.ui.person;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.adapter.PromoteRecordAdapter;
import com.solrarix.mall.liquor.base.BaseMVPFragment;
import com.solrarix.mall.liquor.model.RecordDetailsBean;
import com.solrarix.mall.liquor.mvp.Contract;
import com.solrarix.mall.liquor.mvp.Presenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordDetailsFragment extends BaseMVPFragment<Contract.View,Presenter> implements Contract.View{
    private RecyclerView rvPromotionRecord;
    private SharedPreferences sp;
    private String token;
    private LinearLayout noHasRecord;

    @Override
    protected Presenter initPresenter() {
        return new Presenter();
    }

    @Override
    protected void initView(View v) {
        rvPromotionRecord = (RecyclerView) v.findViewById(R.id.rvPromotionRecord);
        noHasRecord = (LinearLayout) v.findViewById(R.id.noHasRecord);
    }

    @Override
    protected void initData() {
        sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        // The token is read once here; an absent one becomes an empty string that is still sent.
        token = sp.getString("token", "");
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        Map<String, Object> param = new HashMap<>();
        mPresenter.postPresenter("app/cellarmemberdb/promotionRecord", params, param, RecordDetailsBean.class);
        // The layout manager is attached here, while the adapter is attached only in view() once
        // data arrives.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvPromotionRecord.setLayoutManager(linearLayoutManager);

    }

    @Override
    public void view(Object object) {
        if(object instanceof RecordDetailsBean){
            RecordDetailsBean recordDetailsBean = (RecordDetailsBean) object;
            if(recordDetailsBean.code == 0){
                List<RecordDetailsBean.DataBean> data = recordDetailsBean.data;
                // For example, three records hide the empty-state layout and show the list, while
                // zero records do the opposite. A non-zero response code changes neither view.
                if(data.size()>0){
                    noHasRecord.setVisibility(View.GONE);
                    rvPromotionRecord.setVisibility(View.VISIBLE);
                    // Each successful response builds a new adapter over the returned list,
                    // replacing any previous one instead of updating it.
                    PromoteRecordAdapter promoteRecordAdapter = new PromoteRecordAdapter(R.layout.item_records_layout,data);
                    rvPromotionRecord.setAdapter(promoteRecordAdapter);
                }else {
                    noHasRecord.setVisibility(View.VISIBLE);
                    rvPromotionRecord.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_recorddetails_layout;
    }
}
