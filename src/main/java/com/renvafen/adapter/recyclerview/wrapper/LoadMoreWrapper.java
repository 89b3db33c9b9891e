package com.renvafen.adapter.recyclerview.wrapper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adds a footer below a non-empty list: mode 0 shows the loading footer and asks the listener for
 * the next page when it is bound, mode 1 the no-more footer, mode 2 the failed footer (a tap
 * retries).
 */
public class LoadMoreWrapper extends WrapperAdapter {
    private static final int ITEM_TYPE_FOOTER = Integer.MAX_VALUE - 10;
    private final RecyclerView mRecyclerView;
    private final int[] mFooterLayoutIds = new int[3];
    private int mMode;
    /** Inner row count when the last load was asked for, -1 when none is pending. */
    private int mLoadingAt = -1;
    private OnLoadMoreListener mOnLoadMoreListener;

    public LoadMoreWrapper(Context context, RecyclerView.Adapter adapter, RecyclerView recyclerView) {
        super(context, adapter);
        mRecyclerView = recyclerView;
    }

    public LoadMoreWrapper setLoadMoreView(int layoutId) {
        mFooterLayoutIds[0] = layoutId;
        return this;
    }

    public LoadMoreWrapper setEmptyMoreView(int layoutId) {
        mFooterLayoutIds[1] = layoutId;
        return this;
    }

    public LoadMoreWrapper setLoadFailedView(int layoutId) {
        mFooterLayoutIds[2] = layoutId;
        return this;
    }

    public LoadMoreWrapper setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
        return this;
    }

    /**
     * @param mode 0 loading (arms the next load), 1 no more data, 2 load failed
     */
    public void showLoadMode(int mode) {
        mMode = mode;
        mLoadingAt = -1;
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        if (mFooterLayoutIds[mMode] == 0 || mInnerAdapter.getItemCount() == 0) return false;
        return !(mInnerAdapter instanceof EmptyWrapper && ((EmptyWrapper) mInnerAdapter).isShowEmpty());
    }

    @Override
    int extraType(int position) {
        return hasFooter() && position == mInnerAdapter.getItemCount() ? ITEM_TYPE_FOOTER - mMode : 0;
    }

    @Override
    boolean isExtraType(int viewType) {
        return viewType <= ITEM_TYPE_FOOTER && viewType > ITEM_TYPE_FOOTER - 3;
    }

    @Override
    View createExtraView(ViewGroup parent, int viewType) {
        View view = inflateFull(parent, mFooterLayoutIds[ITEM_TYPE_FOOTER - viewType], false);
        if (viewType == ITEM_TYPE_FOOTER - 2) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadMode(0);
                }
            });
        }
        return view;
    }

    @Override
    void bindExtra(RecyclerView.ViewHolder holder, int position) {
        // One request per page: asked again only once rows have arrived or the mode was reset.
        int count = mInnerAdapter.getItemCount();
        if (mMode != 0 || mLoadingAt == count || mOnLoadMoreListener == null) return;
        mLoadingAt = count;
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mOnLoadMoreListener.doLoadMore();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mInnerAdapter.getItemCount() + (hasFooter() ? 1 : 0);
    }

    public interface OnLoadMoreListener {
        void doLoadMore();
    }
}
