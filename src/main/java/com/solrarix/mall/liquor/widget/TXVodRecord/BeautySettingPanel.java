/*
 * Lets the user pick a beauty style or a colour filter and set its strength on one shared seek
 * bar, then reports the result to a registered listener. Two tab labels switch which list is
 * visible, and the selected tab decides how onProgressChanged reads the seek bar. Clicking a list
 * item records the choice in mBeautyStyle or mFilterIndex, moves the adapter's highlight and sets
 * a default strength. Every strength change builds a fresh BeautyParams tagged with a
 * BEAUTY_PARAM_* key. Filter choices are turned into bitmaps from drawable resources each time a
 * report is made.
 */
package com.solrarix.mall.liquor.widget.TXVodRecord;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvafen.adapter.recyclerview.CommonAdapter;
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter;
import com.renvafen.adapter.recyclerview.base.ViewHolder;
import com.renvafen.utils.AutoUtils;
import com.solrarix.mall.liquor.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 美颜
 */
public class BeautySettingPanel extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Keys passed as the second argument of onBeautyParamsChange; they tell the listener which
     * fields of BeautyParams carry the new value.
     */
    public static final int BEAUTY_PARAM_BEAUTY = 1;
    public static final int BEAUTY_PARAM_WHITE = 2;
    public static final int BEAUTY_PARAM_FILTER = 5;
    /**
     * Style values equal the positions in the list built by initBeautyStyle, 0 to 3, so a click
     * position maps straight onto them.
     */
    public static final int BEAUTY_STYLE_SMOOTH = 0; //光滑
    public static final int BEAUTY_STYLE_NATURAL = 1; //自然
    public static final int BEAUTY_STYLE_HAZY = 2;    //p图柔化
    public static final int BEAUTY_STYLE_WHITE = 3;   //美白

    private SeekBar sbBeautyValue; //美颜/美白/红润程度
    private TextView tvBeautyValue; //美颜/美白/红润值
    private RecyclerView rvBeautyStyle; //美颜风格
    private RecyclerView rvBeautyFilter; //滤镜效果
    private TextView tvBeautyStyle; //样式
    private TextView tvBeautyFilter; //滤镜
    private Context context;
    private BeautyParamsChangeListener mBeautyChangeListener;
    /**
     * Starts at 0, BEAUTY_STYLE_SMOOTH, matching the first style item, which is built already
     * selected.
     */
    private int mBeautyStyle;
    /**
     * List position of the chosen filter, also used as the index for getFilterBitmapByIndex; 0 is
     * the first item, which gets no bitmap.
     */
    private int mFilterIndex;

    /**
     * Receives a new BeautyParams for each strength change; only the fields named by the key are
     * filled, and the rest keep their defaults.
     */
    public interface BeautyParamsChangeListener {
        void onBeautyParamsChange(BeautySettingPanel.BeautyParams params, int key);
    }

    /**
     * Inflates the panel layout into this view itself and wires it up; a listener can only be set
     * afterwards, so the defaults applied during construction reach no listener.
     */
    public BeautySettingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.tx_record_beauty_panel, this);
        initView();
    }

    private void initView() {
        sbBeautyValue = (SeekBar) findViewById(R.id.sb_beauty_value);
        tvBeautyValue = (TextView) findViewById(R.id.tv_beauty_value);
        rvBeautyStyle = (RecyclerView) findViewById(R.id.rv_beauty_style);
        rvBeautyFilter = (RecyclerView) findViewById(R.id.rv_beauty_filter);
        tvBeautyStyle = (TextView) findViewById(R.id.tv_beauty_style);
        tvBeautyFilter = (TextView) findViewById(R.id.tv_beauty_filter);

        tvBeautyStyle.setOnClickListener(this);
        tvBeautyFilter.setOnClickListener(this);
        // The seek bar listener is set before setProgress below, so that call runs
        // onProgressChanged and the value label shows 4; with no listener registered yet, nothing
        // else happens.
        sbBeautyValue.setOnSeekBarChangeListener(this);
        // The style tab starts selected, so strength changes are read as smoothing or whitening
        // until the filter tab is chosen.
        tvBeautyStyle.setSelected(true);
        sbBeautyValue.setProgress(4); //默认美颜程度4
        initBeautyStyle();
        initBeautyFilter();
    }

    /**
     * 美颜风格
     */
    private void initBeautyStyle() {
        // Order matters: each entry's index is the position switched on in the click handler
        // below, and the first entry starts selected to match the adapter's initial highlight at
        // 0.
        List<BeautyStyle> styles = new ArrayList<>();
        styles.add(new BeautyStyle(R.drawable.ic_beauty_style_smooth, "光滑", true));
        styles.add(new BeautyStyle(R.drawable.ic_beauty_style_natural, "自然", false));
        styles.add(new BeautyStyle(R.drawable.ic_beauty_style_hazy, "P图", false));
        styles.add(new BeautyStyle(R.drawable.ic_beauty_style_white, "美白", false));

        final BeautyCommonAdapter adapter = new BeautyCommonAdapter(context, styles, R.layout.recycler_item_beauty_style);
        // Four columns hold all four styles in one row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        rvBeautyStyle.setLayoutManager(gridLayoutManager);
        rvBeautyStyle.setAdapter(adapter);

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                adapter.checkItem(position);
                // Positions 0 to 3 map directly to the BEAUTY_STYLE_* values. SeekBar reports a
                // change only when the progress value actually differs. For example, switching
                // from smooth to natural leaves it at 4, so onProgressChanged is called directly
                // below to tell the listener about the new style.
                int oldProgress = sbBeautyValue.getProgress();
                // Each case sets mBeautyStyle before setProgress, because setProgress runs
                // onProgressChanged when the value differs, and that call reads mBeautyStyle.
                switch (position) {
                    case 0:
                        mBeautyStyle = BEAUTY_STYLE_SMOOTH;
                        sbBeautyValue.setProgress(4);
                        break;
                    case 1:
                        mBeautyStyle = BEAUTY_STYLE_NATURAL;
                        sbBeautyValue.setProgress(4);
                        break;
                    case 2:
                        mBeautyStyle = BEAUTY_STYLE_HAZY;
                        sbBeautyValue.setProgress(4);
                        break;
                    case 3:
                        mBeautyStyle = BEAUTY_STYLE_WHITE;
                        // Whitening starts at 1, the same default that BeautyParams gives
                        // mWhiteLevel.
                        sbBeautyValue.setProgress(1);
                        break;
                }
                if (sbBeautyValue.getProgress() == oldProgress) {
                    BeautySettingPanel.this.onProgressChanged(sbBeautyValue, oldProgress, false);
                }
            }
        });
    }

    /**
     * 美颜滤镜
     */
    private void initBeautyFilter() {
        // Eighteen entries whose positions 1 to 17 line up with the cases in
        // getFilterBitmapByIndex; position 0 has no case there, so it yields a null bitmap.
        List<BeautyStyle> filters = new ArrayList<>();
        filters.add(new BeautyStyle(R.drawable.ic_beauty_filter_empty, "无", true));
        filters.add(new BeautyStyle(R.drawable.ic_beauty_filter_biaozhun, "标准", false));
        filters.add(new BeautyStyle(R.drawable.ic_beauty_filter_yinghong, "樱红", false));
        filters.add(new BeautyStyle(R.drawable.ic_beauty_filter_yunshang, "云裳", false));
        filters.add(new BeautyStyle(R.drawable.ic_beauty_filter_chunzhen, "纯真", false));
        filters.add(new BeautyStyle(R.drawable.ic_beauty_filter_bailan, "白兰", false));
        filters.add(new BeautyStyle(R.drawable.ic_beauty_filter_yuanqi, "元气",  false));
        filters.add(new BeautyStyle(R.drawable.ic_beauty_filter_chaotuo, "超脱",  false));
        filters.add(new BeautyStyle(R.drawable.ic_beauty_filter_xiangfen, "香氛", false));
        filters.add(new BeautyStyle(R.drawable.ic_beauty_filter_white, "美白", false));
        filters.add(new BeautyStyle(R.drawable.ic_beauty_filter_langman, "浪漫", false));
        filters.add(new BeautyStyle(R.drawable.ic_beauty_filter_qingxin, "清新", false));
        filters.add(new BeautyStyle(R.drawable.ic_beauty_filter_weimei, "唯美", false));
        filters.add(new BeautyStyle(R.drawable.ic_beauty_filter_fennen, "粉嫩", false));
        filters.add(new BeautyStyle(R.drawable.ic_beauty_filter_huaijiu, "怀旧", false));
        filters.add(new BeautyStyle(R.drawable.ic_beauty_filter_landiao, "蓝调", false));
        filters.add(new BeautyStyle(R.drawable.ic_beauty_filter_qingliang, "清凉", false));
        filters.add(new BeautyStyle(R.drawable.ic_beauty_filter_rixi, "日系", false));

        BeautyCommonAdapter adapter = new BeautyCommonAdapter(context, filters, R.layout.recycler_item_beauty_filter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvBeautyFilter.setLayoutManager(linearLayoutManager);
        // The decoration below reads the item count through this reference to find the last item.
        final BeautyCommonAdapter finalAdapter = adapter;
        rvBeautyFilter.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The first item gets half a gap on its left, the others a full gap, and the last
                // also gets half a gap on its right. If the gap were 30 px, the row would start
                // with 15, have 30 between items and end with 15.
                int position = parent.getChildLayoutPosition(view);

                int space = AutoUtils.getDisplayWidthValue(30);
                if (position == 0) {
                    outRect.left = space / 2;
                } else {
                    outRect.left = space;
                }

                if (position == finalAdapter.getItemCount() - 1) {
                    outRect.right = space / 2;
                }
            }
        });
        rvBeautyFilter.setAdapter(adapter);

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The highlight moves and the index is stored before the progress change, because
                // setProgress below runs onProgressChanged, which reads mFilterIndex to pick the
                // bitmap.
                adapter.checkItem(position);
                mFilterIndex = position;
                // Each filter sets its own default strength on the shared seek bar. Positions 9 to
                // 17 all fall to 5. If the new default equals the current progress, the callback
                // is made directly below for the new filter.
                int oldProgress = sbBeautyValue.getProgress();
                // Example: moving from filter 2 to filter 3 keeps progress at 8, so setProgress
                // sends nothing and the direct call below sends filter 3 with level 8.
                switch (position) {
                    case 0:
                        sbBeautyValue.setProgress(0);
                        break;
                    case 1:
                        sbBeautyValue.setProgress(4);
                        break;
                    case 2:
                        sbBeautyValue.setProgress(8);
                        break;
                    case 3:
                        sbBeautyValue.setProgress(8);
                        break;
                    case 4:
                        sbBeautyValue.setProgress(8);
                        break;
                    case 5:
                        sbBeautyValue.setProgress(10);
                        break;
                    case 6:
                        sbBeautyValue.setProgress(8);
                        break;
                    case 7:
                        sbBeautyValue.setProgress(10);
                        break;
                    case 8:
                        sbBeautyValue.setProgress(5);
                        break;
                    default:
                        sbBeautyValue.setProgress(5);
                        break;
                }
                if (sbBeautyValue.getProgress() == oldProgress) {
                    BeautySettingPanel.this.onProgressChanged(sbBeautyValue, oldProgress, false);
                }
            }
        });
    }

    /**
     * Shared by both lists. It keeps one highlighted item, whose position is held in
     * mSelectPosition and starts at 0, so each list must build its first entry as selected.
     */
    private static class BeautyCommonAdapter extends CommonAdapter<BeautyStyle> {
        private int mSelectPosition;

        BeautyCommonAdapter(Context context, List<BeautyStyle> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        protected void convertView(ViewHolder holder, BeautyStyle item, int position) {
            holder.setImageResource(R.id.iv_beauty_style, item.styleImage);
            holder.setTextSelected(R.id.tv_beauty_style, item.isSelected);
            holder.setText(R.id.tv_beauty_style, item.styleName);
        }

        /**
         * Clears the flag on the old item before setting the new one, so exactly one item stays
         * flagged; clicking the same item clears it and then sets it again. The whole list is
         * redrawn, since two rows may change.
         */
        void checkItem(int position) {
            BeautyStyle selectBeauty = getItem(mSelectPosition);
            selectBeauty.isSelected = false;
            BeautyStyle beauty = getItem(position);
            beauty.isSelected = true;
            notifyDataSetChanged();
            mSelectPosition = position;
        }
    }

    /**
     * Holder for one list entry, used for both styles and filters; isSelected is changed in place
     * by checkItem.
     */
    private static class BeautyStyle {
        int styleImage;
        String styleName;
        boolean isSelected;

        BeautyStyle(int styleImage, String styleName, boolean isSelected) {
            this.styleImage = styleImage;
            this.styleName = styleName;
            this.isSelected = isSelected;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_beauty_style:
                // Already on this tab, so there is nothing to change.
                if (tvBeautyStyle.isSelected()) return;
                tvBeautyStyle.setSelected(true);
                tvBeautyFilter.setSelected(false);
                rvBeautyStyle.setVisibility(VISIBLE);
                rvBeautyFilter.setVisibility(GONE);
                break;
            case R.id.tv_beauty_filter:
                if (tvBeautyFilter.isSelected()) return;
                tvBeautyStyle.setSelected(false);
                tvBeautyFilter.setSelected(true);
                rvBeautyStyle.setVisibility(GONE);
                rvBeautyFilter.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Decodes a new bitmap on every call for indexes 1 to 17; 0 and any other index give null.
     * onProgressChanged calls this on every strength change on the filter tab, so dragging the bar
     * decodes the same drawable again for each step.
     */
    public Bitmap getFilterBitmapByIndex(int index) {
        Bitmap filterBitmap = null;
        switch (index) {
            case 1:
                filterBitmap = decodeResource(getResources(), R.drawable.video_record_filter_biaozhun);
                break;
            case 2:
                filterBitmap = decodeResource(getResources(), R.drawable.video_record_filter_yinghong);
                break;
            case 3:
                filterBitmap = decodeResource(getResources(), R.drawable.video_record_filter_yunshang);
                break;
            case 4:
                filterBitmap = decodeResource(getResources(), R.drawable.video_record_filter_chunzhen);
                break;
            case 5:
                filterBitmap = decodeResource(getResources(), R.drawable.video_record_filter_bailan);
                break;
            case 6:
                filterBitmap = decodeResource(getResources(), R.drawable.video_record_filter_yuanqi);
                break;
            case 7:
                filterBitmap = decodeResource(getResources(), R.drawable.video_record_filter_chaotuo);
                break;
            case 8:
                filterBitmap = decodeResource(getResources(), R.drawable.video_record_filter_xiangfen);
                break;
            case 9:
                filterBitmap = decodeResource(getResources(), R.drawable.video_record_filter_white);
                break;
            case 10:
                filterBitmap = decodeResource(getResources(), R.drawable.video_record_filter_langman);
                break;
            case 11:
                filterBitmap = decodeResource(getResources(), R.drawable.video_record_filter_qingxin);
                break;
            case 12:
                filterBitmap = decodeResource(getResources(), R.drawable.video_record_filter_weimei);
                break;
            case 13:
                filterBitmap = decodeResource(getResources(), R.drawable.video_record_filter_fennen);
                break;
            case 14:
                filterBitmap = decodeResource(getResources(), R.drawable.video_record_filter_huaijiu);
                break;
            case 15:
                filterBitmap = decodeResource(getResources(), R.drawable.video_record_filter_landiao);
                break;
            case 16:
                filterBitmap = decodeResource(getResources(), R.drawable.video_record_filter_qingliang);
                break;
            case 17:
                filterBitmap = decodeResource(getResources(), R.drawable.video_record_filter_rixi);
                break;
        }
        return filterBitmap;
    }

    /**
     * Opens the resource only to fill value with the density it was stored for, then closes the
     * stream; a failed close is ignored, since nothing is read from the stream.
     */
    private Bitmap decodeResource(Resources resources, int id) {
        TypedValue value = new TypedValue();
        InputStream is = resources.openRawResource(id, value);
        try {
            is.close();
        } catch (IOException e) {
            // ignore
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Setting the target density to the resource's own density keeps BitmapFactory from
        // scaling the image to the screen density, so the bitmap keeps the file's pixel size.
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(resources, id, opts);
    }

    /**
     * Only one listener is kept; a later call replaces it, and passing null stops reports.
     */
    public void setOnBeautyParamsChangeListener(BeautyParamsChangeListener changeListener) {
        this.mBeautyChangeListener = changeListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        tvBeautyValue.setText(String.valueOf(progress));
        // The selected tab, not the last list clicked, decides what the progress means.
        if (tvBeautyStyle.isSelected()) { //美颜美白
            switch (mBeautyStyle) {
                // The three smoothing styles report alike: level plus style, with key
                // BEAUTY_PARAM_BEAUTY.
                case BEAUTY_STYLE_SMOOTH:
                    if (mBeautyChangeListener != null) {
                        BeautyParams params = new BeautyParams();
                        params.mBeautyLevel = progress;
                        params.mBeautyStyle = mBeautyStyle;
                        mBeautyChangeListener.onBeautyParamsChange(params, BEAUTY_PARAM_BEAUTY);
                    }
                    break;
                case BEAUTY_STYLE_NATURAL:
                    if (mBeautyChangeListener != null) {
                        BeautyParams params = new BeautyParams();
                        params.mBeautyLevel = progress;
                        params.mBeautyStyle = mBeautyStyle;
                        mBeautyChangeListener.onBeautyParamsChange(params, BEAUTY_PARAM_BEAUTY);
                    }
                    break;
                case BEAUTY_STYLE_HAZY:
                    if (mBeautyChangeListener != null) {
                        BeautyParams params = new BeautyParams();
                        params.mBeautyLevel = progress;
                        params.mBeautyStyle = mBeautyStyle;
                        mBeautyChangeListener.onBeautyParamsChange(params, BEAUTY_PARAM_BEAUTY);
                    }
                    break;
                // Whitening fills only mWhiteLevel, with key BEAUTY_PARAM_WHITE, and mBeautyStyle
                // in the params stays 0. Example: picking the whitening item sets progress 1,
                // which sends mWhiteLevel 1 with key 2.
                case BEAUTY_STYLE_WHITE:
                    if (mBeautyChangeListener != null) {
                        BeautyParams params = new BeautyParams();
                        params.mWhiteLevel = progress;
                        mBeautyChangeListener.onBeautyParamsChange(params, BEAUTY_PARAM_WHITE);
                    }
                    break;
            }
        } else if (tvBeautyFilter.isSelected()) { //美颜滤镜
            if (mBeautyChangeListener != null) {
                // For the first filter, mFilterIndex is 0, so mFilterBmp is null and the strength
                // sent with it is 0.
                Bitmap filter = getFilterBitmapByIndex(mFilterIndex);
                BeautyParams params = new BeautyParams();
                params.mFilterBmp = filter;
                params.mFilterLevel = progress;
                mBeautyChangeListener.onBeautyParamsChange(params, BEAUTY_PARAM_FILTER);
            }
        }
    }

    /**
     * Touch start and stop need no handling; every value change arrives through onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Value object sent to the listener. A new one is built for each report, so fields not set for
     * the given key keep these defaults, which match the seek bar's defaults of 4 for smoothing
     * and 1 for whitening.
     */
    public static class BeautyParams {
        public int mBeautyStyle = 0;
        public int mBeautyLevel = 4;
        public int mWhiteLevel = 1;
        public int mRuddyLevel = 0;
        public Bitmap mFilterBmp;
        public int mFilterLevel;
    }
}
