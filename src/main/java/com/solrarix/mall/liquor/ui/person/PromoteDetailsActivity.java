/*
 * Shows the user's promotion details: it requests the superior's phone number for the stored token
 * and hosts two fragment pages, a subordinate list and a promotion record list. Requests go out
 * through the presenter in initData, and results come back through view(), which fills the phone
 * text. The radio buttons drive the pager from onClick, which also swaps the tabs between a bold
 * 15sp selected style and a normal 13sp style. Status bar styling runs first in initView, before
 * the views are bound.
 */
package com.solrarix.mall.liquor.ui.person;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.adapter.FragmentPageAdapter;
import com.solrarix.mall.liquor.base.BaseMVPActivity;
import com.solrarix.mall.liquor.model.SuperiorBean;
import com.solrarix.mall.liquor.mvp.Contract;
import com.solrarix.mall.liquor.mvp.Presenter;
import com.solrarix.mall.liquor.widget.NoScrollViewPager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromoteDetailsActivity extends BaseMVPActivity<Contract.View,Presenter> implements View.OnClickListener,Contract.View{

    private RelativeLayout bt_back;
    private NoScrollViewPager viewPagerPromote;
    private RadioButton btMySubordinates,btRecordDetail;
    private RadioGroup myPromoteRadioGroup;
    /**
     * Page order matters: index 0 is the subordinates page and index 1 is the records page, the
     * indices onClick passes to setCurrentItem.
     */
    private List<Fragment> promoteFragment;
    private TextView userPhone;
    private SharedPreferences sp;

    @Override
    protected Presenter initPresenter() {
        return new Presenter();
    }

    @Override
    protected void initView() {
        // setTranslucentStatus must run before setStatusBarFontDark: on API 23+ with dark set, the
        // latter replaces the decor view's system UI flags, dropping the layout-stable flag set
        // here.
        setTranslucentStatus();
        setStatusBarFontDark(true);
        bt_back = (RelativeLayout) findViewById(R.id.bt_back);
        myPromoteRadioGroup = (RadioGroup) findViewById(R.id.myPromoteRadioGroup);
        btMySubordinates = (RadioButton) findViewById(R.id.bt_MySubordinates);
        btRecordDetail = (RadioButton) findViewById(R.id.bt_RecordDetail);
        viewPagerPromote = (NoScrollViewPager) findViewById(R.id.view_pager_promote);
        userPhone = (TextView) findViewById(R.id.userPhone);

        btMySubordinates.setOnClickListener(this);
        btRecordDetail.setOnClickListener(this);

        bt_back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        // A missing token becomes an empty string and is still sent, so the request is made either
        // way.
        String token = sp.getString("token", "");
        getIntent().getStringExtra("tel");
        Map<String ,Object> params = new HashMap<>();
        params.put("token",token);
        Map<String,Object> param = new HashMap<>();
        // The token goes in the first map and the second map stays empty; the parsed SuperiorBean
        // is delivered to view().
        mPresenter.postPresenter("app/cellarmemberdb/superior",params,param,SuperiorBean.class);

        promoteFragment = new ArrayList<>();
        MySubordinatesFragment mySubordinatesFragment = new MySubordinatesFragment();
        RecordDetailsFragment recordDetailsFragment = new RecordDetailsFragment();
        promoteFragment.add(mySubordinatesFragment);
        promoteFragment.add(recordDetailsFragment);
        FragmentPageAdapter orderFragmentAdapter = new FragmentPageAdapter(getSupportFragmentManager(), promoteFragment);
        viewPagerPromote.setAdapter(orderFragmentAdapter);
        viewPagerPromote.setCurrentItem(0);
        // With two pages, a limit of 1 keeps the other page alive, so neither fragment is
        // recreated when switching tabs.
        viewPagerPromote.setOffscreenPageLimit(1);
        // Marks the first tab checked and gives it the 15sp selected size; both tabs otherwise
        // keep their layout styling until the first click.
        myPromoteRadioGroup.check(R.id.bt_MySubordinates);
        viewPagerPromote.setCurrentItem(0, true);
        btMySubordinates.setTextSize(15);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_MySubordinates:
                // Each branch sets both tabs, so the styling stays consistent whichever tab was
                // selected before.
                viewPagerPromote.setCurrentItem(0,true);
                btMySubordinates.setTextSize(15);
                btMySubordinates.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                btRecordDetail.setTextSize(13);
                btRecordDetail.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                break;
            case R.id.bt_RecordDetail:
                viewPagerPromote.setCurrentItem(1,true);
                btMySubordinates.setTextSize(13);
                btMySubordinates.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                btRecordDetail.setTextSize(15);
                btRecordDetail.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                break;
            case R.id.bt_back:
                finish();
                break;
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_promote_details;
    }

    @Override
    protected void setTranslucentStatus() {
        // On API 21+ the translucent flag is cleared and the layout is extended under a
        // transparent, app-drawn status bar. KitKat has no status bar colour API, so it falls back
        // to the translucent flag alone.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void setStatusBarFontDark(boolean dark) {
        // 小米
        try {
            Window window = getWindow();
            Class clazz = getWindow().getClass();
            // This vendor class exists only on some builds; elsewhere Class.forName throws, the
            // catch logs it, and the next attempt still runs because each attempt has its own try
            // block.
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (dark) {
                // setExtraFlags takes a value and a mask: passing the flag as both sets the bit,
                // while passing 0 with the flag as mask clears only that bit.
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 魅族
        try {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Reads a hidden static flag and a hidden instance field from the platform
            // LayoutParams. The flag is ORed in or masked out, then setAttributes is needed
            // because changing the LayoutParams object alone does not update the window.
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int value = darkFlag.getInt(null);
            int flags = meizuFlags.getInt(lp);
            if (dark) {
                flags |= value;
            } else {
                flags &= ~value;
            }
            meizuFlags.setInt(lp, flags);
            window.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // android6.0+系统
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && dark){
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void view(Object object) {
        if (object instanceof SuperiorBean){
            SuperiorBean superiorBean = (SuperiorBean) object;
            // Only code 0 updates the text; any other code leaves the phone field as it was. A
            // null data object means there is no superior, so a fixed message is shown instead.
            if(superiorBean.code == 0){
                if(superiorBean.data!= null){
                    userPhone.setText(superiorBean.data.mobilePhone);
                }else {
                    userPhone.setText("暂无上级");
                }
            }
        }
    }
}
