/*
 * RecyclerView row holder that caches child views by id and offers chained setters for text,
 * images, visibility, selection and clicks. The image setters share one Glide request built by
 * load(), which turns an empty url into no request and applies the placeholder; the circle and
 * round variants add a transform before loading into the ImageView.
 */
package com.renvafen.adapter.recyclerview.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renvafen.utils.GlideCircleTransform;
import com.renvafen.utils.GlideRoundTransform;

public class ViewHolder extends RecyclerView.ViewHolder {
    /**
     * Each id found once maps to its view; an id missing from the row stores null and is searched
     * again on the next call.
     */
    private final SparseArray<View> mViews = new SparseArray<>();
    private final Context mContext;
    private final View mConvertView;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mConvertView = itemView;
    }

    /**
     * Inflated against parent without attaching, so the row gets layout params for that parent and
     * the RecyclerView adds it itself.
     */
    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView);
    }

    /**
     * The cast is unchecked: asking for the wrong view type fails where the caller assigns the
     * result.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    /**
     * Loads url (remote or local path) with placeholderRes shown while loading and on failure;
     * -1 means no placeholder.
     */
    public ViewHolder setImageResourcesUrl(int viewId, String url, int placeholderRes) {
        load(url, placeholderRes).into((ImageView) getView(viewId));
        return this;
    }

    public ViewHolder setCircleImageResourcesUrl(int viewId, String url, int placeholderRes) {
        load(url, placeholderRes).transform(new GlideCircleTransform(mContext)).into((ImageView) getView(viewId));
        return this;
    }

    public ViewHolder setRoundImageResourcesUrl(int viewId, String url, int placeholderRes, int radius) {
        // radius is handed to GlideRoundTransform as given, and the transform is applied to the
        // loaded image before display.
        load(url, placeholderRes).transform(new GlideRoundTransform(mContext, radius)).into((ImageView) getView(viewId));
        return this;
    }

    private DrawableRequestBuilder<String> load(String url, int placeholderRes) {
        // An empty or null url loads null, so Glide fails the request at once and shows the
        // drawable set below instead of fetching anything; DiskCacheStrategy.ALL keeps both the
        // source image and the transformed result on disk.
        DrawableRequestBuilder<String> builder = Glide.with(mContext).load(TextUtils.isEmpty(url) ? null : url)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // With -1 neither drawable is set, so the view gets no placeholder while loading or after
        // a failure.
        if (placeholderRes != -1) builder = builder.placeholder(placeholderRes).error(placeholderRes);
        return builder;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        // Hidden views use GONE rather than INVISIBLE, so they take no space in the layout.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setSelected(int viewId, boolean selected) {
        getView(viewId).setSelected(selected);
        return this;
    }

    public ViewHolder setTextSelected(int viewId, boolean selected) {
        getView(viewId).setSelected(selected);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
