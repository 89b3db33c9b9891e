/*
 * Shows the current user's subordinates, or an empty-state panel when there are none. initData
 * reads the saved token, posts the subordinate request, and gives the RecyclerView a vertical
 * layout. The presenter then calls view() with a SubordinatesBean, which decides whether the list
 * or the noHasSuboridinates panel is visible and, when there are rows, attaches a new adapter.
 */
package com.solrarix.mall.liquor.ui.person;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.adapter.SubordinatesAdapter;
import com.solrarix.mall.liquor.base.BaseMVPFragment;
import com.solrarix.mall.liquor.model.SubordinatesBean;
import com.solrarix.mall.liquor.mvp.Contract;
import com.solrarix.mall.liquor.mvp.Presenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySubordinatesFragment extends BaseMVPFragment<Contract.View, Presenter> implements Contract.View {

    private RecyclerView rvSubordinates;
    private LinearLayout noHasSuboridinates;
    /**
     * Read in initData and sent as the query token; an empty string is used if none is stored.
     */
    private String token;
    private SharedPreferences sp;

    @Override
    protected Presenter initPresenter() {
        return new Presenter();
    }

    @Override
    protected void initView(View view) {

        rvSubordinates = (RecyclerView) view.findViewById(R.id.rvSubordinates);
        noHasSuboridinates = (LinearLayout) view.findViewById(R.id.noHasSuboridinates);
    }

    @Override
    protected void initData() {
        sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        token = sp.getString("token", "");
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("token", token);
        // The body map is empty, so the token in the query map is the only data sent.
        mPresenter.postPresenter("app/cellarmemberdb/subordinate", queryMap, new HashMap<String, Object>(), SubordinatesBean.class);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        // Only the layout manager is set here; the adapter is attached later in view().
        rvSubordinates.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void view(Object object) {
        if (object instanceof SubordinatesBean) {
            SubordinatesBean subordinatesBean = (SubordinatesBean) object;
            // A non-zero code leaves both views' visibility as it was.
            if (subordinatesBean.code == 0) {
                List<SubordinatesBean.DataBean> subordinatesList = subordinatesBean.data;
                // Exactly one of the two views is shown. For example, a list of 3 hides the empty
                // panel and shows the rows, while a list of 0 does the reverse.
                if (subordinatesList.size() > 0) {
                    noHasSuboridinates.setVisibility(View.GONE);
                    rvSubordinates.setVisibility(View.VISIBLE);
                    // The adapter is created fresh for each response and is not kept in a field.
                    SubordinatesAdapter subordinatesAdapter = new SubordinatesAdapter(R.layout.item_subordinate_layout, subordinatesList);
                    rvSubordinates.setAdapter(subordinatesAdapter);
                } else {
                    noHasSuboridinates.setVisibility(View.VISIBLE);
                    rvSubordinates.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_subordinates_layout;
    }
}
