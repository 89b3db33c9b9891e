/*
 * Shows the members the current user follows, and lets the user cancel a follow by swiping that
 * row. initData reads the saved token, requests the attention list, and installs the swipe menu.
 * Responses come back through view(). A FocusOnEntity replaces the adapter. A CancelAttentionBean
 * shows the server message and, when its code is 0, requests the list again. The swipe handler
 * depends on focusOnAdapter, which exists only after the first successful list response, and on
 * the token read in initData.
 */
package com.solrarix.mall.liquor.ui.person;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.adapter.FocusOnAdapter;
import com.solrarix.mall.liquor.base.BaseMVPActivity;
import com.solrarix.mall.liquor.model.CancelAttentionBean;
import com.solrarix.mall.liquor.model.FocusOnEntity;
import com.solrarix.mall.liquor.mvp.Contract;
import com.solrarix.mall.liquor.mvp.Presenter;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoucusonActivity extends BaseMVPActivity<Contract.View, Presenter> implements Contract.View, View.OnClickListener {
    private SwipeMenuRecyclerView rv_foucus_on_list;
    private SharedPreferences sp;
    /**
     * Loaded once in initData and sent as the query token with the list, cancel and reload
     * requests.
     */
    private String token;
    /**
     * Null until a list response with code 0 arrives; each such response swaps in a new instance.
     */
    private FocusOnAdapter focusOnAdapter;
    private RelativeLayout bt_back;

    @Override
    protected Presenter initPresenter() {
        return new Presenter();
    }

    @Override
    protected void initView() {
        setTranslucentStatus();
        setStatusBarFontDark(true);
        rv_foucus_on_list = (SwipeMenuRecyclerView) findViewById(R.id.rv_foucus_on_list);
        bt_back = (RelativeLayout) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        sp = getSharedPreferences("config", MODE_PRIVATE);
        // With no stored token, an empty string is used and sent as is.
        token = sp.getString("token", "");
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        // The adapter is attached only when this response reaches view(), so the list is empty
        // until then.
        mPresenter.getPresenter("app/cellarmemberattentiondb/attentionMembers", map, FocusOnEntity.class);
        initSlide();
    }

    /**
     * Sets a vertical layout and gives each row a single right-side "取消关注" item that posts a
     * cancel request for that row's member.
     */
    private void initSlide() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        rv_foucus_on_list.setLayoutManager(linearLayoutManager);
        // 创建菜单：
        SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                SwipeMenuItem addItem = new SwipeMenuItem(FoucusonActivity.this)
                        .setText("取消关注")
                        .setBackgroundColor(getResources().getColor(R.color.del_color))
                        .setTextColor(Color.WHITE)// 文字颜色。
                        .setTextSize(15) // 文字大小。
                        .setWidth(240)// 宽度。
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 占满。
                rightMenu.addMenuItem(addItem); // 添加一个按钮到右侧菜单。
            }
        };
        rv_foucus_on_list.setSwipeMenuCreator(mSwipeMenuCreator);
        SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // Closing the menu before sending lets the row return to its normal position right
                // away.
                menuBridge.closeMenu();
                int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
                int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
                int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
                Map<String, Object> queryMap = new HashMap<>();
                queryMap.put("token", token);
                Map<String, Object> params = new HashMap<>();
                // With one menu item per row, adapterPosition alone picks the member. For example,
                // a swipe on the first row sends data element 0's memberId as beAttentionMemberId.
                params.put("beAttentionMemberId", focusOnAdapter.getData().get(adapterPosition).memberId);
                // The token travels in the query and the member id in the body; the reply is
                // delivered to view() as a CancelAttentionBean.
                mPresenter.postPresenter("app/cellarmemberattentiondb/cancelAttention", queryMap, params, CancelAttentionBean.class);
            }
        };
        rv_foucus_on_list.setSwipeMenuItemClickListener(mMenuItemClickListener);
    }

    @Override
    public void view(Object object) {
        // One callback receives both result types, so the branch is chosen with instanceof.
        if (object instanceof FocusOnEntity) {
            FocusOnEntity focusOnEntity = (FocusOnEntity) object;
            // When the code is not 0, nothing changes and no message is shown.
            if (focusOnEntity.code == 0) {
                List<FocusOnEntity.DataBean> attentionList = focusOnEntity.data;
                // A new adapter on every success means a reload after cancelling rebuilds the
                // entire list.
                focusOnAdapter = new FocusOnAdapter(R.layout.item_focus_on_list_layout, attentionList);
                rv_foucus_on_list.setAdapter(focusOnAdapter);
            }
        } else if (object instanceof CancelAttentionBean) {
            CancelAttentionBean cancelAttentionBean = (CancelAttentionBean) object;
            if (cancelAttentionBean.code == 0) {
                // Success and failure both toast the server message; only success goes on to
                // reload.
                Toast.makeText(this, cancelAttentionBean.msg, Toast.LENGTH_SHORT).show();
                Map<String, Object> queryMap = new HashMap<>();
                queryMap.put("token", token);
                // Requests the attention list again so the cancelled member disappears.
                mPresenter.getPresenter("app/cellarmemberattentiondb/attentionMembers", queryMap, FocusOnEntity.class);
            } else {
                Toast.makeText(this, cancelAttentionBean.msg, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Only bt_back has this activity as its click listener.
        if (v.getId() == R.id.bt_back) {
            finish();
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_focus_on_layout;
    }
}
