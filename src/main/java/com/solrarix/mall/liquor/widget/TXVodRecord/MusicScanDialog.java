/*
 * Shows a bottom-anchored dialog that lists the device's audio files from MediaStore and hands the
 * chosen file's path back to a listener. builder() must run first: it finds the list view, wires
 * the close and scan buttons and creates the window, using the inherited view and context. The
 * scan button queries MediaStore on a worker thread and posts the result to the main thread. There
 * it refills mList, the same list the adapter was built with, and item clicks report the path and
 * position, then dismiss.
 */
package com.solrarix.mall.liquor.widget.TXVodRecord;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.renvafen.adapter.recyclerview.CommonAdapter;
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter;
import com.renvafen.adapter.recyclerview.base.ViewHolder;
import com.renvafen.fragmentation.BaseActivity;
import com.renvafen.utils.LogUtil;
import com.renvafen.utils.ScreenUtils;
import com.renvafen.utils.UIUtils;
import com.renvafen.widget.CustomDialog;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.widget.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

public class MusicScanDialog extends CustomDialog implements View.OnClickListener{

    /**
     * Only consulted during a scan, to fill in a duration that MediaStore reports as 0.
     */
    private AudioControlPanel.AudioListener mAudioListener;

    private RecyclerView rvMusicList;

    private SelectedMusicListener listener;
    public interface SelectedMusicListener {
        void onSelectMusic(String path, int position);
    }

    /**
     * Handed to the adapter by reference on the first showMusicList call, so later clear/addAll
     * calls followed by notifyDataSetChanged refresh the visible rows.
     */
    private List<MediaEntity> mList = new ArrayList<>();
    private MusicScanAdapter mAdapter = null;

    public MusicScanDialog(Context context, AudioControlPanel.AudioListener audioListener) {
        super(context);
        mAudioListener = audioListener;
    }

    /**
     * Sets rvMusicList, so it has to be called before a scan result reaches showMusicList. Content
     * is full screen width and half screen height.
     */
    public MusicScanDialog builder() {
        rvMusicList = (RecyclerView) view.findViewById(R.id.rv_music_list);
        view.findViewById(R.id.iv_dialog_close).setOnClickListener(this);
        view.findViewById(R.id.btn_music_scan).setOnClickListener(this);

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view,
                new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(context),
                        ScreenUtils.getScreenHeight(context) / 2));

        Window window = dialog.getWindow();
        if (window != null) {
            // Gravity plus x = 0 and y = 0 pins the half-height sheet flush to the bottom-left
            // edge.
            window.setGravity(Gravity.BOTTOM | Gravity.START); //显示在左下角
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0; // 新位置X坐标
            lp.y = 0; // 新位置Y坐标
            window.setAttributes(lp);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_dialog_close: //关闭事件
                dismiss();
                break;
            case R.id.btn_music_scan: //扫描本地音乐文件
                ((BaseActivity) context).showLoading();
                // The media query runs off the main thread, and its result is shown back on it.
                new Thread(() -> {
                    // Null means no cursor, zero rows, or an exception before the first row. If
                    // every row lacks a path, the result is an empty list instead, which shows no
                    // toast.
                    List<MediaEntity> mediaList = getMusicList();
                    new Handler(Looper.getMainLooper()).post(() -> {
                        ((BaseActivity) context).dismissLoading();
                        // Cleared before adding, so a rescan replaces the old rows instead of
                        // appending duplicates. A null result therefore leaves the list empty.
                        mList.clear();
                        if(mediaList == null){
                            UIUtils.showToast(context, "本地暂无音乐");
                        }else{
                            mList.addAll(mediaList);
                        }
                        showMusicList(mList);
                    });
                }).start();
                break;
        }
    }

    private void showMusicList(List<MediaEntity> mList) {
        // The first call sets up the adapter, layout manager, divider and click handler. Later
        // calls only notify, because mList is the same list the adapter already holds.
        if(mAdapter == null){
            mAdapter = new MusicScanAdapter(context, mList, R.layout.recycler_item_music_scan);
            rvMusicList.setLayoutManager(new LinearLayoutManager(context));
            int colorResId = context.getResources().getColor(R.color.line_color);
            rvMusicList.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, 1, colorResId));
            rvMusicList.setAdapter(mAdapter);

            mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The position indexes the adapter's data, which is mList.
                    MediaEntity entity = (MediaEntity) mAdapter.getItem(position);
                    if(listener != null){
                        listener.onSelectMusic(entity.path, position);
                    }
                    dismiss();
                }
            });

        }else{
            mAdapter.notifyDataSetChanged();
        }
    }

    public MusicScanAdapter getAdapter() {
        return mAdapter;
    }

    public MusicScanDialog setOnSelectedMusicListener(SelectedMusicListener l){
        listener = l;
        return this;
    }

    public static class MusicScanAdapter extends CommonAdapter<MusicScanDialog.MediaEntity> {

        public MusicScanAdapter(Context context, List<MusicScanDialog.MediaEntity> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        protected void convertView(ViewHolder holder, MusicScanDialog.MediaEntity item, int position) {
            // The check mark shows while state keeps its default '\0'.
            holder.setVisible(R.id.iv_image_check, item.state == '\0');
            holder.setText(R.id.tv_music_name, item.title == null ? item.displayName : item.title);
            holder.setText(R.id.tv_music_duration, longToStrTime(item.duration));
        }

        /**
         * Converts milliseconds to minutes:seconds with the seconds zero-padded and minutes
         * unbounded: 125000 gives temp 125, m 2, s 5, "2:05", and 3723000 gives "62:03".
         */
        private String longToStrTime(long time) {
            long temp = time / 1000;
            long m = temp / 60;
            long s = temp % 60;
            return "" + m + ":" + (s > 9 ? s : "0" + s);
        }

    }

    /**
     * 获取本地音频文件
     */
    private List<MediaEntity> getMusicList() {
        List<MediaEntity> mediaList = null;
        Cursor cursor = null;
        try {
            // Asks only for the seven columns read below, sorted by title. No selection is given,
            // so every external audio entry is returned.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.SIZE}, null, null, MediaStore.Audio.Media.TITLE);
            if (cursor == null) {
                LogUtil.e("GetMediaList cursor is null.");
                return null;
            }
            if (cursor.getCount() <= 0) {
                LogUtil.e("GetMediaList cursor count is 0.");
                return null;
            }
            while (cursor.moveToNext()) {
                MediaEntity media = new MediaEntity();
                // Each getColumnIndex lookup is done per row. All of the columns come from the
                // projection above.
                media.id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                media.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                media.displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                media.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                media.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                media.path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                // Duration is in milliseconds, read as an int.
                media.duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                if (media.duration == 0 && mAudioListener != null) {
                    media.duration = mAudioListener.onGetMusicDuration(media.path);
                }
                // The list is created before the path check, so rows without a path still turn a
                // null result into an empty list.
                if (mediaList == null) {
                    mediaList = new ArrayList<>();
                }
                // Rows without a file path are skipped, since selection hands back only the path.
                if (media.path == null) {
                    continue;
                }
                mediaList.add(media);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early null returns, so the cursor is closed once
            // it has been opened.
            if (cursor != null) {
                cursor.close();
            }
        }

        return mediaList;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_music_scan;
    }


    /**
     * One audio row from MediaStore. Either title or, failing that, displayName is shown, together
     * with duration in milliseconds and path, which goes to the listener.
     */
    public static class MediaEntity{
        public int id;

        public String artist;
        public String title;
        public String displayName;
        public String path;
        public long size;
        public int duration;
        public char state = '\0';
    }


}
