/*
 * Shows the members who follow the current user, and lets the user remove a follower by swiping
 * that row. initData reads the saved token, asks the presenter to load the fans list, and sets up
 * the swipe menu. The presenter later hands each response to view(). A FocusOnEntity builds a new
 * adapter for the list. A CancelAttentionBean shows the server message and, on success, reloads
 * the list. The token and fansAdapter fields are shared by the swipe handler and view(), and rows
 * can be removed only after a successful list response has set fansAdapter.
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
import com.solrarix.mall.liquor.adapter.FansAdapter;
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

public class FansActivity extends BaseMVPActivity<Contract.View, Presenter> implements Contract.View, View.OnClickListener {
    private SwipeMenuRecyclerView fansSwipRecyclerView;
    private SharedPreferences sp;
    /**
     * Read once in initData and reused for the initial load, every removal request and every
     * reload.
     */
    private String token;
    /**
     * Stays null until the first successful list response and is replaced on each later one; the
     * swipe handler reads row data from whatever adapter is current.
     */
    private FansAdapter fansAdapter;
    private RelativeLayout bt_back;

    @Override
    protected Presenter initPresenter() {
        return new Presenter();
    }

    @Override
    protected void initView() {
        setTranslucentStatus();
        setStatusBarFontDark(true);
        fansSwipRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.fansSwipRecyclerView);
        bt_back = (RelativeLayout) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A missing token falls back to the empty string, and that value is still sent with every
        // request.
        sp = getSharedPreferences("config", MODE_PRIVATE);
        token = sp.getString("token", "");
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        // The list stays empty until the response reaches view(), because the adapter is created
        // only there.
        mPresenter.getPresenter("app/cellarmemberattentiondb/fansMembers", map, FocusOnEntity.class);
        initSlide();
    }

    /**
     * Makes the list vertical and gives every row one right-side "移除" item; tapping it posts an
     * unfollow for that row's member.
     */
    private void initSlide() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        fansSwipRecyclerView.setLayoutManager(linearLayoutManager);
        // 创建菜单：
        SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                SwipeMenuItem addItem = new SwipeMenuItem(FansActivity.this)
                        .setText("移除")
                        .setBackgroundColor(getResources().getColor(R.color.del_color))
                        .setTextColor(Color.WHITE)// 文字颜色。
                        .setTextSize(15) // 文字大小。
                        .setWidth(240)// 宽度。
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 占满。
                rightMenu.addMenuItem(addItem); // 添加一个按钮到右侧菜单。
            }
        };
        fansSwipRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // Closes the menu first so the row slides back before the request goes out.
                menuBridge.closeMenu();
                int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
                int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
                int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
                Map<String, Object> queryMap = new HashMap<>();
                queryMap.put("token", token);
                Map<String, Object> params = new HashMap<>();
                // Only adapterPosition is needed because each row has a single menu item. For
                // example, swiping the third row gives position 2, so data element 2's memberId is
                // sent as attentionMemberId.
                params.put("attentionMemberId", fansAdapter.getData().get(adapterPosition).memberId);
                // The token goes in the query map and the member id in the body, and the result
                // comes back to view() as a CancelAttentionBean.
                mPresenter.postPresenter("app/cellarmemberattentiondb/unfollow", queryMap, params, CancelAttentionBean.class);
            }
        };
        fansSwipRecyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);
    }

    @Override
    public void view(Object object) {
        // Both the list and the unfollow results arrive through this one callback, so the branch
        // is chosen by the object's type.
        if (object instanceof FocusOnEntity) {
            FocusOnEntity focusOnEntity = (FocusOnEntity) object;
            // A non-zero code leaves the current list and adapter untouched and shows no message.
            if (focusOnEntity.code == 0) {
                List<FocusOnEntity.DataBean> fansList = focusOnEntity.data;
                // A fresh adapter is built on each success, so a reload after a removal replaces
                // the whole list.
                fansAdapter = new FansAdapter(R.layout.item_focus_on_list_layout, fansList);
                fansSwipRecyclerView.setAdapter(fansAdapter);
            }
        } else if (object instanceof CancelAttentionBean) {
            CancelAttentionBean cancelAttentionBean = (CancelAttentionBean) object;
            if (cancelAttentionBean.code == 0) {
                // The server's message is shown whether or not the unfollow succeeded, but only
                // success triggers a reload.
                Toast.makeText(this, cancelAttentionBean.msg, Toast.LENGTH_SHORT).show();
                Map<String, Object> queryMap = new HashMap<>();
                queryMap.put("token", token);
                // Reloads the same endpoint with the same token so the removed follower drops out
                // of the list.
                mPresenter.getPresenter("app/cellarmemberattentiondb/fansMembers", queryMap, FocusOnEntity.class);
            } else {
                Toast.makeText(this, cancelAttentionBean.msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // bt_back is the only view registered with this listener.
        if (v.getId() == R.id.bt_back) {
            finish();
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_fans_layout;
    }
}
