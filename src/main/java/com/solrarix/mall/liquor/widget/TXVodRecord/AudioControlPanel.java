/*
 * A custom LinearLayout panel that edits the audio settings of a recording and forwards every
 * change to an AudioListener. Three tab buttons switch between a volume section, a reverberation
 * grid and a voice-change grid. Slider moves become float volumes, and grid taps become integer
 * effect types. Background music is picked through a MusicScanDialog that is built once and
 * reused, while the panel remembers which list row is playing so it can mark and unmark rows.
 * Volumes are cached as percentages, so a listener attached later still receives the current
 * values.
 */
package com.solrarix.mall.liquor.widget.TXVodRecord;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.renvafen.adapter.recyclerview.CommonAdapter;
import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter;
import com.renvafen.adapter.recyclerview.base.ViewHolder;
import com.solrarix.mall.liquor.R;

import java.util.ArrayList;
import java.util.List;

public class AudioControlPanel extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private Button          btnSelectBgm;
    private Button          btnStopBgm;
    private Button          btnAudioSystem;
    private Button          btnAudioReverberation;
    private Button          btnAudioVoiceChange;
    private LinearLayout    llAudioSystem;
    private RecyclerView    rvAudioReverberation;
    private RecyclerView    rvVoiceChange;
    private SeekBar         sbBgmVolume;
    private SeekBar         sbVoiceVolume;

    /**
     * Percent value, set to slider progress times 2; it is sent to the listener divided by 100, so
     * the default 100 becomes 1.0f.
     */
    private int             mMicVolume                  = 100;          //缓存音量值
    private int             mBGMVolume                  = 100;          //缓存音量值
    private AudioListener   mAudioListener;
    private MusicScanDialog mMusicScanDialog;                           //音乐列表对话框
    /**
     * Grid position of the active reverberation item; it starts at 0 to match the item that is
     * created already selected.
     */
    private int             mReverberationType;                         //混响设置
    /**
     * Grid position, not the type value sent to the listener, because positions 5 to 9 map to
     * other numbers in initVoiceChange.
     */
    private int             mVoiceChangeType;                           //变声设置
    /**
     * -1 means no track is marked as playing; it guards the row-reset steps in playBGM and
     * stopBGM.
     */
    private int             mSelectMusicPosition        = -1;           //选中的音乐下标

    private Context context;

    /**
     * The layout is inflated into this view before initView, because initView looks up the child
     * views by id; the context is kept for the adapters and the dialog.
     */
    public AudioControlPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.tx_audio_control_panel, this);
        initView();
    }

    /**
     * Sends the cached volumes straight away, so a listener set after the sliders have moved still
     * matches them; for example, mBGMVolume 100 sends 1.0f. Passing null makes no callback.
     */
    public void setAudioListener(AudioListener listener) {
        mAudioListener = listener;

        if (mAudioListener != null) {
            mAudioListener.onSetBGMVolume(mBGMVolume / 100.f);
            mAudioListener.onSetMicVolume(mMicVolume / 100.f);
        }
    }

    private void initView() {
        btnSelectBgm = (Button) findViewById(R.id.btn_select_bgm);
        btnStopBgm = (Button) findViewById(R.id.btn_stop_bgm);
        btnAudioSystem = (Button) findViewById(R.id.btn_audio_system);
        btnAudioReverberation = (Button) findViewById(R.id.btn_audio_reverberation);
        btnAudioVoiceChange = (Button) findViewById(R.id.btn_audio_voice_change);
        llAudioSystem = (LinearLayout) findViewById(R.id.ll_audio_system);
        rvAudioReverberation = (RecyclerView) findViewById(R.id.rv_audio_reverberation);
        rvVoiceChange = (RecyclerView) findViewById(R.id.rv_voice_change);
        sbBgmVolume = (SeekBar) findViewById(R.id.sb_bgm_volume);
        sbVoiceVolume = (SeekBar) findViewById(R.id.sb_voice_volume);

        btnSelectBgm.setOnClickListener(this);
        btnStopBgm.setOnClickListener(this);
        btnAudioSystem.setOnClickListener(this);
        btnAudioReverberation.setOnClickListener(this);
        btnAudioVoiceChange.setOnClickListener(this);

        sbBgmVolume.setOnSeekBarChangeListener(this);
        sbVoiceVolume.setOnSeekBarChangeListener(this);

        // Marks the volume tab as active from the start, so its first click returns early in
        // onClick.
        btnAudioSystem.setSelected(true);

        initAudioReverberation();
        initVoiceChange();
    }

    /**
     * Builds seven reverberation items with only the first selected; this matches the adapter's
     * default mSelectPosition of 0 and mReverberationType of 0.
     */
    private void initAudioReverberation() {
        List<AudioEffect> audioEffectList = new ArrayList<AudioEffect>();
        audioEffectList.add(new AudioEffect(R.drawable.ic_audio_reverberation_default, "原声", true));
        audioEffectList.add(new AudioEffect(R.drawable.ic_audio_reverberation_ktv, "KTV", false));
        audioEffectList.add(new AudioEffect(R.drawable.ic_audio_reverberation_room, "房间", false));
        audioEffectList.add(new AudioEffect(R.drawable.ic_audio_reverberation_hall, "会堂", false));
        audioEffectList.add(new AudioEffect(R.drawable.ic_audio_reverberation_lowdeep, "低沉", false));
        audioEffectList.add(new AudioEffect(R.drawable.ic_audio_reverberation_resonant, "洪亮", false));
        audioEffectList.add(new AudioEffect(R.drawable.ic_audio_reverberation_baritone, "磁性", false));

        final AudioEffectAdapter adapter = new AudioEffectAdapter(context, audioEffectList, R.layout.recycler_item_audio_effect);
        // Four columns, so the seven items fill two rows.
        GridLayoutManager manager = new GridLayoutManager(context, 4);
        rvAudioReverberation.setLayoutManager(manager);
        rvAudioReverberation.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap on the item already active does nothing, so the same type is not sent
                // twice; at start this covers position 0.
                if (mReverberationType == position) {
                    return;
                }
                // The adapter tracks its own selected index, so it must be updated here as well as
                // mReverberationType below.
                adapter.checkItem(position);

                // For this grid, position equals the reverberation type sent. Any other position
                // sends nothing but is still recorded.
                switch (position){
                    case 0:
                        if(mAudioListener != null)mAudioListener.onSetReverberation(0);
                        break;
                    case 1:
                        if(mAudioListener != null)mAudioListener.onSetReverberation(1);
                        break;
                    case 2:
                        if(mAudioListener != null)mAudioListener.onSetReverberation(2);
                        break;
                    case 3:
                        if(mAudioListener != null)mAudioListener.onSetReverberation(3);
                        break;
                    case 4:
                        if(mAudioListener != null)mAudioListener.onSetReverberation(4);
                        break;
                    case 5:
                        if(mAudioListener != null)mAudioListener.onSetReverberation(5);
                        break;
                    case 6:
                        if(mAudioListener != null)mAudioListener.onSetReverberation(6);
                        break;
                }

                mReverberationType = position;
            }
        });

    }

    /**
     * Builds ten voice-change items with only the first selected. The selection rules are the same
     * as in the reverberation grid.
     */
    private void initVoiceChange() {
        List<AudioEffect> audioEffectList = new ArrayList<AudioEffect>();
        audioEffectList.add(new AudioEffect(R.drawable.ic_voice_change_default, "原声", true));
        audioEffectList.add(new AudioEffect(R.drawable.ic_voice_change_child, "熊孩子", false));
        audioEffectList.add(new AudioEffect(R.drawable.ic_voice_change_luoli, "萝莉", false));
        audioEffectList.add(new AudioEffect(R.drawable.ic_voice_change_dashu, "大叔", false));
        audioEffectList.add(new AudioEffect(R.drawable.ic_voice_change_metal, "重金属", false));
        audioEffectList.add(new AudioEffect(R.drawable.ic_voice_change_foreigner, "外国人", false));
        audioEffectList.add(new AudioEffect(R.drawable.ic_voice_change_kunshou, "困兽", false));
        audioEffectList.add(new AudioEffect(R.drawable.ic_voice_change_fatboy, "死肥仔", false));
        audioEffectList.add(new AudioEffect(R.drawable.ic_voice_change_machine, "重机械", false));
        audioEffectList.add(new AudioEffect(R.drawable.ic_voice_change_empty, "空灵", false));

        final AudioEffectAdapter adapter = new AudioEffectAdapter(context, audioEffectList, R.layout.recycler_item_audio_effect);
        GridLayoutManager manager = new GridLayoutManager(context, 4);
        rvVoiceChange.setLayoutManager(manager);
        rvVoiceChange.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mVoiceChangeType == position) {
                    return;
                }
                adapter.checkItem(position);

                // Positions 0 to 4 send the same number, and after that the values skip: 5 sends
                // 6, 6 sends 7, 7 sends 8, 8 sends 10 and 9 sends 11. For example, the sixth item
                // sends 6, and the types 5 and 9 are never sent.
                switch (position){
                    case 0:
                        if(mAudioListener != null)mAudioListener.onSetVoiceChangerType(0);
                        break;
                    case 1:
                        if(mAudioListener != null)mAudioListener.onSetVoiceChangerType(1);
                        break;
                    case 2:
                        if(mAudioListener != null)mAudioListener.onSetVoiceChangerType(2);
                        break;
                    case 3:
                        if(mAudioListener != null)mAudioListener.onSetVoiceChangerType(3);
                        break;
                    case 4:
                        if(mAudioListener != null)mAudioListener.onSetVoiceChangerType(4);
                        break;
                    case 5:
                        if(mAudioListener != null)mAudioListener.onSetVoiceChangerType(6);
                        break;
                    case 6:
                        if(mAudioListener != null)mAudioListener.onSetVoiceChangerType(7);
                        break;
                    case 7:
                        if(mAudioListener != null)mAudioListener.onSetVoiceChangerType(8);
                        break;
                    case 8:
                        if(mAudioListener != null)mAudioListener.onSetVoiceChangerType(10);
                        break;
                    case 9:
                        if(mAudioListener != null)mAudioListener.onSetVoiceChangerType(11);
                        break;
                }

                // Stores the position, not the type value, so the repeat-tap check compares
                // positions.
                mVoiceChangeType = position;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_select_bgm:
                // The dialog is built on the first tap and then reused, so its row states last
                // between openings. It receives the listener current at that moment; a listener
                // set later is not passed to it.
                if (mMusicScanDialog == null) {
                    mMusicScanDialog = new MusicScanDialog(context, mAudioListener).builder()
                            .setOnSelectedMusicListener(new MusicScanDialog.SelectedMusicListener() {
                        @Override
                        public void onSelectMusic(String path, int position) {
                            // Choosing the track already marked as playing is ignored, so it is
                            // not started again.
                            if (mSelectMusicPosition == position) {
                                return;
                            }
                            playBGM(path, position);
                        }
                    });
                    // Tapping outside the dialog does not close it.
                    mMusicScanDialog.setCanceledOnTouchOutside(false);
                }
                mMusicScanDialog.show();
                break;
            case R.id.btn_stop_bgm:
                stopBGM();
                break;
            case R.id.btn_audio_system:
                // Each tab selects its own button, clears the other two and shows only its own
                // section; a tap on the active tab returns before changing anything.
                if (btnAudioSystem.isSelected()) {
                    return;
                }
                btnAudioSystem.setSelected(true);
                btnAudioReverberation.setSelected(false);
                btnAudioVoiceChange.setSelected(false);

                llAudioSystem.setVisibility(View.VISIBLE);
                rvAudioReverberation.setVisibility(View.GONE);
                rvVoiceChange.setVisibility(View.GONE);
                break;
            case R.id.btn_audio_reverberation:
                if (btnAudioReverberation.isSelected()) {
                    return;
                }
                btnAudioSystem.setSelected(false);
                btnAudioReverberation.setSelected(true);
                btnAudioVoiceChange.setSelected(false);

                llAudioSystem.setVisibility(View.GONE);
                rvAudioReverberation.setVisibility(View.VISIBLE);
                rvVoiceChange.setVisibility(View.GONE);
                break;
            case R.id.btn_audio_voice_change:
                if (btnAudioVoiceChange.isSelected()) {
                    return;
                }
                btnAudioSystem.setSelected(false);
                btnAudioReverberation.setSelected(false);
                btnAudioVoiceChange.setSelected(true);

                llAudioSystem.setVisibility(View.GONE);
                rvAudioReverberation.setVisibility(View.GONE);
                rvVoiceChange.setVisibility(View.VISIBLE);
                break;
        }
    }

    //播放BGM
    private void playBGM(String filePath, int position) {
        // The listener hears about the new track first; the list rows are updated afterwards, and
        // only if the dialog and its adapter exist.
        if (mAudioListener != null) {
            mAudioListener.onBGMSelect(filePath);
        }

        //修改音乐列表状态
        if (mMusicScanDialog != null) {
            MusicScanDialog.MusicScanAdapter adapter = mMusicScanDialog.getAdapter();
            if (adapter != null) {
                // The check skips the reset when nothing was marked, so getItem is never called
                // with -1. When going from row 2 to row 5, row 2 is set to state 0 and row 5 to
                // state 1.
                if (mSelectMusicPosition >= 0) {//将之前选中的音乐状态改为普通状态
                    ((MusicScanDialog.MediaEntity) adapter.getItem(mSelectMusicPosition)).state = 0;
                }
                ((MusicScanDialog.MediaEntity) adapter.getItem(position)).state = 1;
                adapter.notifyDataSetChanged();
            }
        }

        // Recorded even when the dialog has no adapter, so the repeat check in the dialog callback
        // still works.
        mSelectMusicPosition = position;
    }

    //停止播放BGM
    private void stopBGM() {
        // Stop is signalled first, then a null path tells the listener that no music is selected.
        if (mAudioListener != null) {
            mAudioListener.onClickStopBgm();
            mAudioListener.onBGMSelect(null);
        }
        //修改音乐列表状态
        if (mMusicScanDialog != null) {
            MusicScanDialog.MusicScanAdapter adapter = mMusicScanDialog.getAdapter();
            if (adapter != null) {
                // The list is refreshed only when a row was marked as playing.
                if (mSelectMusicPosition >= 0) {
                    ((MusicScanDialog.MediaEntity) adapter.getItem(mSelectMusicPosition)).state = 0;
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // Resetting to -1 lets the same track be chosen again after a stop.
        mSelectMusicPosition = -1;
    }

    /**
     * Both sliders share this callback, so the seekBar id picks which volume to change; changes
     * are forwarded whether or not they came from the user.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.sb_voice_volume) {
            // Progress is doubled into a percent; for example, progress 50 gives 100, which is
            // sent as 1.0f.
            mMicVolume = progress * 2;
            if (mAudioListener != null) {
                mAudioListener.onSetMicVolume(mMicVolume / 100.f);    //调整人声音量
            }
        } else if (seekBar.getId() == R.id.sb_bgm_volume) {
            mBGMVolume = progress * 2;
            if (mAudioListener != null) {
                mAudioListener.onSetBGMVolume(mBGMVolume / 100.f);    //调整背景音乐音量
            }
        }
    }

    /**
     * Nothing happens when a drag starts or ends; only progress changes are forwarded.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Callbacks that receive the panel's choices. Volumes arrive as the cached percent divided by
     * 100, and effect types arrive as integers chosen in the grid handlers.
     */
    public interface AudioListener {
        void onBGMSelect(String filePath);

        void onClickStopBgm();

        int onGetMusicDuration(String filePath);

        void onSetMicVolume(float volume);

        void onSetBGMVolume(float volume);

        void onSetVoiceChangerType(int type);

        void onSetReverberation(int type);
    }

    /**
     * One grid entry; isSelected sets the label's selected state and is changed in place by
     * checkItem.
     */
    public static class AudioEffect {
        String  effectName;
        boolean isSelected;
        int     effectImage;

        AudioEffect(int image, String name, boolean select) {
            effectImage = image;
            effectName = name;
            isSelected = select;
        }
    }

    /**
     * Grid adapter that keeps the index of its selected item; it starts at 0 because the first
     * item is created selected.
     */
    private class AudioEffectAdapter extends CommonAdapter<AudioEffect> {
        private int mSelectPosition;

        AudioEffectAdapter(Context context, List<AudioEffect> mDatas, int layoutId) {
            super(context, mDatas, layoutId);
        }

        /**
         * Binds the icon, the name and the selected state of the label for one grid cell.
         */
        @Override
        protected void convertView(ViewHolder holder, AudioEffect audio, int position) {
            holder.setImageResource(R.id.iv_audio_effect, audio.effectImage);
            holder.setTextSelected(R.id.tv_audio_effect, audio.isSelected);
            holder.setText(R.id.tv_audio_effect, audio.effectName);
        }

        /**
         * Clears the old item's flag, sets the new one and then stores the index. For example,
         * moving from 0 to 3 unflags item 0 and flags item 3.
         */
        void checkItem(int index) {
            ((AudioEffect) getItem(mSelectPosition)).isSelected = false;
            ((AudioEffect) getItem(index)).isSelected = true;
            // A full refresh redraws both the old and the new cell.
            notifyDataSetChanged();
            mSelectPosition = index;
        }
    }

}
