/*
 * Base for adapters that decorate another RecyclerView adapter: subclasses claim positions through
 * extraType, create and bind those rows themselves, and map the remaining positions to the inner
 * adapter through innerPosition. View types decide ownership from creation through binding to span
 * sizing, so extra types must never collide with inner ones, and 0 is reserved for inner rows.
 * Wrappers can be stacked, since each passes unclaimed types to whatever adapter it wraps.
 */
package com.renvafen.adapter.recyclerview.wrapper;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the wrappers: its own rows (extra types) span the full width, every other row is the
 * inner adapter's, and changes of the inner adapter are passed on.
 */
abstract class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final Context mContext;
    final RecyclerView.Adapter mInnerAdapter;

    @SuppressWarnings("unchecked")
    WrapperAdapter(Context context, RecyclerView.Adapter adapter) {
        mContext = context;
        mInnerAdapter = adapter;
        // Every kind of inner change becomes a full refresh of the wrapper, because inner
        // positions and counts shift relative to the wrapper's own rows.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /** The view type of the wrapper's own row at position, or 0 for a row of the inner adapter. */
    abstract int extraType(int position);

    /**
     * True for the view types this wrapper creates itself; every other type goes to the inner
     * adapter.
     */
    abstract boolean isExtraType(int viewType);

    abstract View createExtraView(ViewGroup parent, int viewType);

    /**
     * Called instead of the inner bind for the wrapper's own rows; by default it does nothing.
     */
    void bindExtra(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Maps a list position to the inner adapter's position; the identity suits wrappers that add
     * nothing before the inner rows.
     */
    int innerPosition(int position) {
        return position;
    }

    View inflateFull(ViewGroup parent, int layoutId, boolean fullHeight) {
        // Inflating with parent but not attaching gives the view non-null layout params, which the
        // next lines overwrite.
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // fullHeight lets a single row fill the RecyclerView, as the empty view does.
        if (fullHeight) view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        int type = extraType(position);
        // Example: a header wrapper with one header returns 100000 at position 0, and at position
        // 1 asks the inner adapter for its type at 0.
        return type != 0 ? type : mInnerAdapter.getItemViewType(innerPosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Non-extra types go to the inner adapter, which may itself be a wrapper that owns them.
        if (!isExtraType(viewType)) return mInnerAdapter.onCreateViewHolder(parent, viewType);
        // The wrapper's own rows need no holder logic, so an empty anonymous holder wraps the
        // view.
        return new RecyclerView.ViewHolder(createExtraView(parent, viewType)) {
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Decides by the type the holder was created with rather than recomputing it from
        // position.
        if (isExtraType(holder.getItemViewType())) {
            bindExtra(holder, position);
        } else {
            mInnerAdapter.onBindViewHolder(holder, innerPosition(position));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mInnerAdapter.onAttachedToRecyclerView(recyclerView);
        // The span lookup is only installed if a layout manager is already set when the adapter is
        // attached.
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) lm;
            final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Extra rows take the whole row; other rows keep the span the previous lookup
                    // gives for their inner position, which is 1 with the default lookup.
                    if (isExtraType(getItemViewType(position))) return grid.getSpanCount();
                    return old.getSpanSize(innerPosition(position));
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (isExtraType(holder.getItemViewType())) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Staggered grids have no span lookup, so full width is set on each extra row's params
            // as it appears.
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        } else {
            mInnerAdapter.onViewAttachedToWindow(holder);
        }
    }
}
