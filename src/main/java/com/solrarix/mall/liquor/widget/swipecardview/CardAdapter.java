/*
 * Adapts a list of nearby members into card views for the swipe stack. Each bind loads the photo
 * through UIUtils with a placeholder, fills the name and a sex label, and hides both swipe
 * indicators.
 */
package com.solrarix.mall.liquor.widget.swipecardview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.utils.UIUtils;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.model.SelectNearMemberBean;

import java.util.List;

/**
 * Cards of nearby members for SwipeFlingAdapterView: photo, nickname and sex.
 */
public class CardAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<SelectNearMemberBean.DataBean.ListBean> mList;

    public CardAdapter(Context context, List<SelectNearMemberBean.DataBean.ListBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so callers that stay below getCount never reach mList.get.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public SelectNearMemberBean.DataBean.ListBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift as cards are removed from the front.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A supplied convertView is reused; SwipeFlingAdapterView always passes null, so cards
        // there are always freshly inflated.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_swipe_card_layout, parent, false);
        SelectNearMemberBean.DataBean.ListBean item = getItem(position);
        UIUtils.showImgFromUrl(mContext, (ImageView) view.findViewById(R.id.iv_card_photo), item.headPortrait,
                R.drawable.list_item_place_photo);
        ((TextView) view.findViewById(R.id.tv_card_name)).setText(item.nickname);
        ((TextView) view.findViewById(R.id.tv_card_sex)).setText(item.gender == 1 ? "男" : item.gender == 2 ? "女" : "");
        // Both indicators start each bind fully transparent, so a card never shows a leftover
        // swipe hint.
        view.findViewById(R.id.item_swipe_left_indicator).setAlpha(0);
        view.findViewById(R.id.item_swipe_right_indicator).setAlpha(0);
        return view;
    }
}
