/*
 * Shows a fixed delivery-range layout under a translucent status bar with dark icons; initData
 * loads nothing, so only the layout's own content appears.
 */
package com.solrarix.mall.liquor.ui.person;

import android.content.SharedPreferences;

import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.base.BaseActivity;

//配送范围

public class DistanceScopeActivity extends BaseActivity {


    private SharedPreferences sp;

    @Override
    protected void initView() {
        setTranslucentStatus();
        setStatusBarFontDark(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int initLayout() {
        return R.layout.activity_distance_scope;
    }
}
