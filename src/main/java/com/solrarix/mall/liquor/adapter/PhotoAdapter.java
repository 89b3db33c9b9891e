/*
 * Album editor grid over a list of image URLs with one extra "+" cell at the end: the item count
 * is the list size plus one, and the cell whose position equals the size is the add cell. Binding
 * shows or hides the add label, loads the URL into photo cells, and sets a click listener that
 * calls the add listener for the last cell or the delete listener with the current adapter
 * position for a photo. The list is held by reference; callers change it and notify the adapter.
 */
package com.solrarix.mall.liquor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvafen.utils.UIUtils;
import com.solrarix.mall.liquor.R;

import java.util.List;

/**
 * Album grid: one cell per photo and a last "+" cell. A photo tap reports its position to the
 * BtnDelImageListener, the "+" tap calls the BtnAddImageListener.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {
    private final Context mContext;
    private final List<String> mList;
    private BtnAddImageListener mAddListener;
    private BtnDelImageListener mDelListener;

    public interface BtnAddImageListener {
        void addImage();
    }

    public interface BtnDelImageListener {
        void delImage(int position);
    }

    public PhotoAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
    }

    public void setOnAddImageListener(BtnAddImageListener listener) {
        mAddListener = listener;
    }

    public void setOnDelImageListener(BtnDelImageListener listener) {
        mDelListener = listener;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoHolder(LayoutInflater.from(mContext).inflate(R.layout.item_photo_album_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final PhotoHolder holder, int position) {
        // With two photos, positions 0 and 1 are photos and 2 is the add cell; an empty list gives
        // a single add cell.
        final boolean add = position == mList.size();
        holder.add.setVisibility(add ? View.VISIBLE : View.GONE);
        if (add) {
            // Clears any image a recycled holder still shows from an earlier photo.
            holder.photo.setImageDrawable(null);
        } else {
            UIUtils.showImgFromUrl(mContext, holder.photo, mList.get(position), R.drawable.list_item_place_photo);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (add && mAddListener != null) {
                    mAddListener.addImage();
                } else if (!add && mDelListener != null) {
                    // Uses the holder's current adapter position, not the bound one, so a tap
                    // after removals reports the row's present index.
                    mDelListener.delImage(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size() + 1;
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final View add;

        PhotoHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.iv_photo_album);
            add = itemView.findViewById(R.id.tv_photo_add);
        }
    }
}
