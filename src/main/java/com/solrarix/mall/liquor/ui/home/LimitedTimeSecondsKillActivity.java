/*
 * Hosts five pages in a NoScrollViewPager, each chosen by one of five radio buttons that sit above
 * status labels. Tapping the back image finishes the activity. Tapping a time button moves the
 * pager to the matching index and restyles all ten text views, so only the tapped pair appears
 * highlighted. initData builds the pages, four MySubordinatesFragment instances and one
 * FriendNearbyFragment, and opens on the third.
 */
package com.solrarix.mall.liquor.ui.home;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.adapter.FragmentPageAdapter;
import com.solrarix.mall.liquor.base.BaseActivity;
import com.solrarix.mall.liquor.ui.friend.FriendNearbyFragment;
import com.solrarix.mall.liquor.ui.person.MySubordinatesFragment;
import com.solrarix.mall.liquor.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 限时秒杀
 */

public class LimitedTimeSecondsKillActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Page indices 0 to 4 match the first through fifth time buttons, in that order.
     */
    private NoScrollViewPager limitedTimeKillViewPager;
    private RadioGroup limitedRadioGroup;
    /**
     * The five time buttons whose clicks choose the page; the selected one is white at size 28 and
     * the rest use limited_color at size 25.
     */
    private RadioButton limitedFirstPointTime, limitedSecondPointTime, limitedThirdPointTime, limitedFourthPointTime,
            limitedFifthPointTime;
    /**
     * Status labels, one per time button and changed with it; the selected one is white at size 13
     * and the rest use limited_color at size 12.
     */
    private TextView limitedFirstStatus, limitedSecondStatus, limitedThirdStatus, limitedFourthStatus, limitedFifthStatus;

    private ImageView btBack;
    @Override
    protected int initLayout() {
        return R.layout.activity_limited_time_seconds_kill;
    }

    @Override
    protected void initView() {
        setTranslucentStatus();
        setStatusBarFontDark(true);
        btBack = (ImageView) findViewById(R.id.btBack);
        limitedTimeKillViewPager = (NoScrollViewPager) findViewById(R.id.limitedTimeKillViewPager);
        limitedRadioGroup = (RadioGroup) findViewById(R.id.limitedRadioGroup);
        limitedFirstPointTime = (RadioButton) findViewById(R.id.limitedFirstPointTime);
        limitedSecondPointTime = (RadioButton) findViewById(R.id.limitedSecondPointTime);
        limitedThirdPointTime = (RadioButton) findViewById(R.id.limitedThirdPointTime);
        limitedFourthPointTime = (RadioButton) findViewById(R.id.limitedFourthPointTime);
        limitedFifthPointTime = (RadioButton) findViewById(R.id.limitedFifthPointTime);
        limitedFirstStatus = (TextView) findViewById(R.id.limitedFirstStatus);
        limitedSecondStatus = (TextView) findViewById(R.id.limitedSecondStatus);
        limitedThirdStatus = (TextView) findViewById(R.id.limitedThirdStatus);
        limitedFourthStatus = (TextView) findViewById(R.id.limitedFourthStatus);
        limitedFifthStatus = (TextView) findViewById(R.id.limitedFifthStatus);

        // The buttons report through View.OnClickListener rather than a checked-change listener,
        // so tapping the already-selected button runs its case again and reapplies the same style.
        btBack.setOnClickListener(this);
        limitedFirstPointTime.setOnClickListener(this);
        limitedSecondPointTime.setOnClickListener(this);
        limitedThirdPointTime.setOnClickListener(this);
        limitedFourthPointTime.setOnClickListener(this);
        limitedFifthPointTime.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The page order here fixes the index mapping used in onClick; the FriendNearbyFragment
        // sits at index 4, behind the fifth button.
        List<Fragment> list = new ArrayList<>();
        list.add(new MySubordinatesFragment());
        list.add(new MySubordinatesFragment());
        list.add(new MySubordinatesFragment());
        list.add(new MySubordinatesFragment());
        // Created with the plain constructor, so it gets no arguments Bundle, unlike newInstance.
        list.add(new FriendNearbyFragment());
        // Wraps the five fragments with the support fragment manager.
        FragmentPageAdapter fragmentPageAdapter = new FragmentPageAdapter(getSupportFragmentManager(), list);
        limitedTimeKillViewPager.setAdapter(fragmentPageAdapter);
        // This index is replaced a few lines below, so the page that ends up shown is index 2.
        limitedTimeKillViewPager.setCurrentItem(3);
        // With five pages and a limit of 5, every page is within the limit of any current page, so
        // the ViewPager creates all five and keeps them.
        limitedTimeKillViewPager.setOffscreenPageLimit(5);
        // check() only marks the button as checked and does not call onClick, so the highlight
        // style for the starting selection is applied by hand below.
        limitedRadioGroup.check(R.id.limitedThirdPointTime);
        // Moves to index 2 so the opening page matches the checked third button.
        limitedTimeKillViewPager.setCurrentItem(2, true);
        // Only the third button is restyled at start; the status labels keep their layout styles
        // until a button is tapped. setTextSize(float) takes scaled pixels, so 28 here means 28sp.
        limitedThirdPointTime.setTextColor(getResources().getColor(R.color.white));
        limitedThirdPointTime.setTextSize(28);

    }

    @Override
    public void onClick(View v) {
        // Each time-button case sets the pager index first and then restyles all five buttons and
        // all five labels, because the previous selection is not tracked and any of them may be
        // highlighted.
        switch (v.getId()) {
            // The back image closes this screen.
            case R.id.btBack:
                finish();
                break;
            // First button goes to page 0; its pair becomes white 28/13 and the other four pairs
            // become limited_color 25/12.
            case R.id.limitedFirstPointTime:
                limitedTimeKillViewPager.setCurrentItem(0, true);
                limitedFirstPointTime.setTextColor(getResources().getColor(R.color.white));
                limitedFirstPointTime.setTextSize(28);
                limitedSecondPointTime.setTextColor(getResources().getColor(R.color.limited_color));
                limitedSecondPointTime.setTextSize(25);
                limitedThirdPointTime.setTextColor(getResources().getColor(R.color.limited_color));
                limitedThirdPointTime.setTextSize(25);
                limitedFourthPointTime.setTextColor(getResources().getColor(R.color.limited_color));
                limitedFourthPointTime.setTextSize(25);
                limitedFifthPointTime.setTextColor(getResources().getColor(R.color.limited_color));
                limitedFifthPointTime.setTextSize(25);

                // Labels follow the same rule as the buttons: white and 13 for the selected one,
                // limited_color and 12 for the rest.
                limitedFirstStatus.setTextColor(getResources().getColor(R.color.white));
                limitedFirstStatus.setTextSize(13);
                limitedSecondStatus.setTextColor(getResources().getColor(R.color.limited_color));
                limitedSecondStatus.setTextSize(12);
                limitedThirdStatus.setTextColor(getResources().getColor(R.color.limited_color));
                limitedThirdStatus.setTextSize(12);
                limitedFourthStatus.setTextColor(getResources().getColor(R.color.limited_color));
                limitedFourthStatus.setTextSize(12);
                limitedFifthStatus.setTextColor(getResources().getColor(R.color.limited_color));
                limitedFifthStatus.setTextSize(12);
                break;
            // Second button goes to page 1 and gets the highlight, and the other pairs are reset
            // to the plain style.
            case R.id.limitedSecondPointTime:
                limitedTimeKillViewPager.setCurrentItem(1, true);
                limitedFirstPointTime.setTextColor(getResources().getColor(R.color.limited_color));
                limitedFirstPointTime.setTextSize(25);
                limitedSecondPointTime.setTextColor(getResources().getColor(R.color.white));
                limitedSecondPointTime.setTextSize(28);
                limitedThirdPointTime.setTextColor(getResources().getColor(R.color.limited_color));
                limitedThirdPointTime.setTextSize(25);
                limitedFourthPointTime.setTextColor(getResources().getColor(R.color.limited_color));
                limitedFourthPointTime.setTextSize(25);
                limitedFifthPointTime.setTextColor(getResources().getColor(R.color.limited_color));
                limitedFifthPointTime.setTextSize(25);

                limitedFirstStatus.setTextColor(getResources().getColor(R.color.limited_color));
                limitedFirstStatus.setTextSize(12);
                limitedSecondStatus.setTextColor(getResources().getColor(R.color.white));
                limitedSecondStatus.setTextSize(13);
                limitedThirdStatus.setTextColor(getResources().getColor(R.color.limited_color));
                limitedThirdStatus.setTextSize(12);
                limitedFourthStatus.setTextColor(getResources().getColor(R.color.limited_color));
                limitedFourthStatus.setTextSize(12);
                limitedFifthStatus.setTextColor(getResources().getColor(R.color.limited_color));
                limitedFifthStatus.setTextSize(12);
                break;
            // Third button goes to page 2, the page opened by initData, and gets the highlight,
            // and the other pairs are reset.
            case R.id.limitedThirdPointTime:
                limitedTimeKillViewPager.setCurrentItem(2, true);
                limitedFirstPointTime.setTextColor(getResources().getColor(R.color.limited_color));
                limitedFirstPointTime.setTextSize(25);
                limitedSecondPointTime.setTextColor(getResources().getColor(R.color.limited_color));
                limitedSecondPointTime.setTextSize(25);
                limitedThirdPointTime.setTextColor(getResources().getColor(R.color.white));
                limitedThirdPointTime.setTextSize(28);
                limitedFourthPointTime.setTextColor(getResources().getColor(R.color.limited_color));
                limitedFourthPointTime.setTextSize(25);
                limitedFifthPointTime.setTextColor(getResources().getColor(R.color.limited_color));
                limitedFifthPointTime.setTextSize(25);

                limitedFirstStatus.setTextColor(getResources().getColor(R.color.limited_color));
                limitedFirstStatus.setTextSize(12);
                limitedSecondStatus.setTextColor(getResources().getColor(R.color.limited_color));
                limitedSecondStatus.setTextSize(12);
                limitedThirdStatus.setTextColor(getResources().getColor(R.color.white));
                limitedThirdStatus.setTextSize(13);
                limitedFourthStatus.setTextColor(getResources().getColor(R.color.limited_color));
                limitedFourthStatus.setTextSize(12);
                limitedFifthStatus.setTextColor(getResources().getColor(R.color.limited_color));
                limitedFifthStatus.setTextSize(12);
                break;
            // Fourth button goes to page 3 and gets the highlight, and the other pairs are reset.
            case R.id.limitedFourthPointTime:
                limitedTimeKillViewPager.setCurrentItem(3, true);
                limitedFirstPointTime.setTextColor(getResources().getColor(R.color.limited_color));
                limitedFirstPointTime.setTextSize(25);
                limitedSecondPointTime.setTextColor(getResources().getColor(R.color.limited_color));
                limitedSecondPointTime.setTextSize(25);
                limitedThirdPointTime.setTextColor(getResources().getColor(R.color.limited_color));
                limitedThirdPointTime.setTextSize(25);
                limitedFourthPointTime.setTextColor(getResources().getColor(R.color.white));
                limitedFourthPointTime.setTextSize(28);
                limitedFifthPointTime.setTextColor(getResources().getColor(R.color.limited_color));
                limitedFifthPointTime.setTextSize(25);

                limitedFirstStatus.setTextColor(getResources().getColor(R.color.limited_color));
                limitedFirstStatus.setTextSize(12);
                limitedSecondStatus.setTextColor(getResources().getColor(R.color.limited_color));
                limitedSecondStatus.setTextSize(12);
                limitedThirdStatus.setTextColor(getResources().getColor(R.color.limited_color));
                limitedThirdStatus.setTextSize(12);
                limitedFourthStatus.setTextColor(getResources().getColor(R.color.white));
                limitedFourthStatus.setTextSize(13);
                limitedFifthStatus.setTextColor(getResources().getColor(R.color.limited_color));
                limitedFifthStatus.setTextSize(12);
                break;
            // Fifth button goes to page 4, the nearby-members fragment, and gets the highlight,
            // and the other pairs are reset.
            case R.id.limitedFifthPointTime:
                limitedTimeKillViewPager.setCurrentItem(4, true);
                limitedFirstPointTime.setTextColor(getResources().getColor(R.color.limited_color));
                limitedFirstPointTime.setTextSize(25);
                limitedSecondPointTime.setTextColor(getResources().getColor(R.color.limited_color));
                limitedSecondPointTime.setTextSize(25);
                limitedThirdPointTime.setTextColor(getResources().getColor(R.color.limited_color));
                limitedThirdPointTime.setTextSize(25);
                limitedFourthPointTime.setTextColor(getResources().getColor(R.color.limited_color));
                limitedFourthPointTime.setTextSize(25);
                limitedFifthPointTime.setTextColor(getResources().getColor(R.color.white));
                limitedFifthPointTime.setTextSize(28);

                limitedFirstStatus.setTextColor(getResources().getColor(R.color.limited_color));
                limitedFirstStatus.setTextSize(12);
                limitedSecondStatus.setTextColor(getResources().getColor(R.color.limited_color));
                limitedSecondStatus.setTextSize(12);
                limitedThirdStatus.setTextColor(getResources().getColor(R.color.limited_color));
                limitedThirdStatus.setTextSize(12);
                limitedFourthStatus.setTextColor(getResources().getColor(R.color.limited_color));
                limitedFourthStatus.setTextSize(12);
                // The fifth label is the only one turned white here.
                limitedFifthStatus.setTextColor(getResources().getColor(R.color.white));
                limitedFifthStatus.setTextSize(13);
                break;

        }
    }
}
