/*
 * Shows nearby members as a stack of swipeable cards and lets the user follow one by swiping it
 * right. initData reads the saved filters and the user's coordinates, then asks the presenter for
 * nearby members. The presenter's results come back through view(Object), which branches on the
 * result type. A member list fills the card stack and installs the fling listener, while a follow
 * result only shows a toast. Cards removed from the head of nearList keep the adapter and the
 * empty-state layout in step.
 */
package com.solrarix.mall.liquor.ui.friend;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solrarix.mall.liquor.MallApplication;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.base.BaseMVPFragment;
import com.solrarix.mall.liquor.model.AttentionSuccessBean;
import com.solrarix.mall.liquor.model.SelectNearMemberBean;
import com.solrarix.mall.liquor.mvp.Contract;
import com.solrarix.mall.liquor.mvp.Presenter;
import com.solrarix.mall.liquor.widget.swipecardview.CardAdapter;
import com.solrarix.mall.liquor.widget.swipecardview.SwipeFlingAdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附近好友fragment
 */

public class FriendNearbyFragment extends BaseMVPFragment<Contract.View, Presenter> implements Contract.View {

    private List<List<String>> list = new ArrayList<>();
    /**
     * Member list from the latest successful response, shared by the adapter and the fling
     * listener; removals from its head are what shrink the card stack.
     */
    private List<SelectNearMemberBean.DataBean.ListBean> nearList;
    private CardAdapter adapter;
    private double longitude, latitude;
    /**
     * Filter values and the token are read from preferences in initData; a missing key becomes an
     * empty string and is sent to the server that way, and the token is reused later as a header
     * for follow requests.
     */
    private String gender, lowAge, highAge, distance, token;
    private SwipeFlingAdapterView flingContainer;
    private LinearLayout noHasFriend;
    private SharedPreferences sp;

    public static FriendNearbyFragment newInstance(Bundle bundle) {
        FriendNearbyFragment f = new FriendNearbyFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected Presenter initPresenter() {
        return new Presenter();
    }

    @Override
    protected void initView(View view) {
        flingContainer = (SwipeFlingAdapterView) view.findViewById(R.id.frame);
        noHasFriend = (LinearLayout) view.findViewById(R.id.noHasFriend);
    }

    @Override
    protected void initData() {
        // All filter values and the token live in the private "config" preferences file.
        sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        token = sp.getString("token", "");
        lowAge = sp.getString("lowAge", "");
        highAge = sp.getString("highAge", "");
        distance = sp.getString("distance", "");
        gender = sp.getString("sex", "");
        // Coordinates are whatever the application instance currently holds; they are sent as
        // doubles.
        latitude = MallApplication.Companion.getInstance().getLatitude();
        longitude = MallApplication.Companion.getInstance().getLongitude();
        Log.i("我所获取的经纬度", "经度" + longitude + "纬度" + latitude);

        // The form mixes empty strings for page and limit with the filter strings and the two
        // double coordinates.
        Map<String, Object> formMap = new HashMap<>();
        formMap.put("page", "");
        formMap.put("limit", "");
        formMap.put("token", token);
        formMap.put("longitude", longitude);
        formMap.put("latitude", latitude);
        formMap.put("gender", gender);
        formMap.put("startAge", lowAge);
        formMap.put("endAge", highAge);
        formMap.put("distance", distance);

        // The response is handled in view(Object), which builds the card stack.
        mPresenter.getPresenter("app/cellarmemberdb/selectNearMember", formMap, SelectNearMemberBean.class);
        // The listener is empty, so tapping a card does nothing.
        flingContainer.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    static void makeToast(Context ctx, String s) {
        Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
    }


    /**
     * Fires the same right exit as a swipe, using the top card's listener, so an adapter must
     * already be set by view().
     */
    public void right() {
        /**
         * Trigger the right event manually.
         */
        flingContainer.getTopCardListener().selectRight();
    }

    public void left() {
        flingContainer.getTopCardListener().selectLeft();
    }

    @Override
    public void view(Object o) {
        // Only the two result types below are handled; for a member list with a non-zero code
        // nothing changes on screen.
        if (o instanceof SelectNearMemberBean) {
            SelectNearMemberBean data = (SelectNearMemberBean) o;
            if (data.code == 0) {
                nearList = data.data.list;
                // Each non-empty response gets a fresh adapter over the same nearList object, so
                // later removals from that list show in the stack.
                if (nearList.size() > 0) {
                    flingContainer.setVisibility(View.VISIBLE);
                    noHasFriend.setVisibility(View.GONE);
                    adapter = new CardAdapter(getActivity(), nearList);
                    flingContainer.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
                        @Override
                        public void removeFirstObjectInAdapter() {
                            // Drops the head so the next card becomes position 0, then refreshes
                            // the adapter.
                            nearList.remove(0);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onLeftCardExit(Object dataObject) {
                            //Do something on the left!
                            makeToast(getActivity(), "不喜欢");
                            // Once the list is empty, the card stack is hidden and the empty-state
                            // layout shown.
                            if (nearList.size() == 0) {
                                flingContainer.setVisibility(View.GONE);
                                noHasFriend.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onRightCardExit(Object dataObject) {
                            if (nearList.size() == 0) {
                                flingContainer.setVisibility(View.GONE);
                                noHasFriend.setVisibility(View.VISIBLE);
                            }
                            // dataObject is the member on the swiped card; its memberId goes in
                            // the form and the token goes in the headers, and the response comes
                            // back to view() as an AttentionSuccessBean.
                            SelectNearMemberBean.DataBean.ListBean data = (SelectNearMemberBean.DataBean.ListBean) dataObject;
                            Map<String, Object> headerMap = new HashMap<>();

                            headerMap.put("token", token);
                            Map<String, Object> formMap = new HashMap<>();
                            formMap.put("beAttentionMemberId", data.memberId);
                            mPresenter.postPresenter("app/cellarmemberattentiondb/attention", headerMap, formMap, AttentionSuccessBean.class);
                        }

                        @Override
                        public void onAdapterAboutToEmpty(int itemsInAdapter) {
                        }

                        @Override
                        public void onScroll(float scrollProgressPercent) {
                            try {
                                View view = flingContainer.getSelectedView();
                                // Negative progress lights the right indicator and positive
                                // progress lights the left one; for example, -0.4 gives the right
                                // indicator alpha 0.4 and the left one 0. If there is no selected
                                // view, the resulting NullPointerException is caught and printed.
                                view.findViewById(R.id.item_swipe_right_indicator).setAlpha(scrollProgressPercent < 0 ? -scrollProgressPercent : 0);
                                view.findViewById(R.id.item_swipe_left_indicator).setAlpha(scrollProgressPercent > 0 ? scrollProgressPercent : 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // An empty list switches straight to the empty-state layout.
                    flingContainer.setVisibility(View.GONE);
                    noHasFriend.setVisibility(View.VISIBLE);
                }
            }
        } else if (o instanceof AttentionSuccessBean) {
            AttentionSuccessBean data = (AttentionSuccessBean) o;
            // Code 0 shows a fixed success message; any other code shows the server's msg text.
            if (data.code == 0) {
                makeToast(getActivity(), "关注成功");
            } else {
                makeToast(getActivity(), data.msg);
            }
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_friend_nearbly_layout;
    }
}
