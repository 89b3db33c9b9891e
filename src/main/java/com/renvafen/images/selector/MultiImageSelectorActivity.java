/*
 * Builds a grid of the device's images from MediaStore, newest first, and returns the chosen file
 * paths to the caller. In single mode the first tap finishes with that one path, and the done
 * button is hidden. In multi mode taps toggle paths in the selected list, up to maxCount, and the
 * done button finishes with that list. The selected list drives both the done label and each
 * cell's check mark, so every change to it is followed by updateDone and a redraw of the adapter.
 */
package com.renvafen.images.selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renvafen.common.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the device's images. Extras: "max_select_count", "select_count_mode" (0 single, 1 multi).
 * Returns RESULT_OK with the chosen paths in "select_result"; a cancel returns no data.
 */
public class MultiImageSelectorActivity extends Activity {
    private final ArrayList<String> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private int maxCount;
    private boolean single;
    private TextView tvDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renvafen_image_selector);
        // Values below 1 are raised to 1; with no extra the cap is 9.
        maxCount = Math.max(1, getIntent().getIntExtra("max_select_count", 9));
        // Any mode other than 0, including a missing extra, means multi-select.
        single = getIntent().getIntExtra("select_count_mode", 1) == 0;
        tvDone = (TextView) findViewById(R.id.mis_done);
        tvDone.setVisibility(single ? View.GONE : View.VISIBLE);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the done button does nothing.
                if (!selected.isEmpty()) finishWith(selected);
            }
        });
        findViewById(R.id.mis_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult gives the caller RESULT_CANCELED and no intent data.
                finish();
            }
        });
        loadImages();
        final BaseAdapter adapter = new ImageAdapter();
        GridView grid = (GridView) findViewById(R.id.mis_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                if (single) {
                    ArrayList<String> one = new ArrayList<>();
                    one.add(path);
                    finishWith(one);
                } else if (!selected.remove(path)) {
                    // At the cap, for example with 9 of 9 chosen, the tap only shows a toast with
                    // the limit and leaves the label and grid unchanged.
                    if (selected.size() >= maxCount) {
                        Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selected.add(path);
                }
                updateDone();
                adapter.notifyDataSetChanged();
            }
        });
        // Sets the first label, for example 0/9.
        updateDone();
    }

    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the grid empty.
        if (cursor == null) return;
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path, or whose file no longer exists, are skipped, so every listed
                // path points to an existing file.
                if (path != null && new File(path).exists()) images.add(path);
            }
        } finally {
            cursor.close();
        }
    }

    private void updateDone() {
        tvDone.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }

    private void finishWith(ArrayList<String> paths) {
        // The list is passed as is, in the order the paths were chosen.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        finish();
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.renvafen_image_selector_item, parent, false);
                // The height is set only when a cell is first inflated, to a third of the grid's
                // width; recycled cells keep it.
                convertView.findViewById(R.id.mis_image).getLayoutParams().height = parent.getWidth() / 3;
            }
            String path = images.get(position);
            View check = convertView.findViewById(R.id.mis_check);
            check.setVisibility(single ? View.GONE : View.VISIBLE);
            // The check state is worked out again from the selected list on every bind, since a
            // recycled cell still carries the previous path's state.
            check.setSelected(selected.contains(path));
            Glide.with(MultiImageSelectorActivity.this).load(new File(path)).centerCrop()
                    .into((android.widget.ImageView) convertView.findViewById(R.id.mis_image));
            return convertView;
        }
    }
}
