/*
 * Read-only album grid: each cell loads its URL into the photo view with a placeholder, using the
 * same view ids as PhotoAdapter's cells.
 */
package com.solrarix.mall.liquor.adapter;

import android.view.View;
import android.widget.ImageView;

import com.renvafen.utils.UIUtils;
import com.solrarix.mall.liquor.R;

import java.util.List;

/**
 * Album photos, one image per cell.
 */
public class PhotoAlbumAdapter extends ItemLayoutAdapter<String> {
    public PhotoAlbumAdapter(int layoutRes, List<String> data) {
        super(layoutRes, data);
    }

    @Override
    protected void convert(Holder holder, String url) {
        ImageView photo = holder.getView(R.id.iv_photo_album);
        UIUtils.showImgFromUrl(photo.getContext(), photo, url, R.drawable.list_item_place_photo);
        // Hidden on every bind because the cell layout carries the add label.
        holder.getView(R.id.tv_photo_add).setVisibility(View.GONE);
    }
}
