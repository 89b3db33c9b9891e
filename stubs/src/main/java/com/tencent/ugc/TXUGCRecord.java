// Stand-in for Tencent UGC's TXUGCRecord: no camera or codec. While recording it counts time (reporting progress
// every 100 ms on the main thread); each pause closes a part, written as a small file in the part folder; stopRecord
// (or reaching maxDuration) joins the parts into the video file, writes a small JPEG cover and reports the result.
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class TXUGCRecord {
    public interface VideoCustomProcessListener {
    }

    private static TXUGCRecord instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TXUGCPartsManager partsManager = new TXUGCPartsManager();
    private TXRecordCommon.ITXVideoRecordListener listener;
    private boolean previewing;
    private int minDuration, maxDuration;
    private String videoPath, partFolder, coverPath;
    private long partStart = -1;
    private int speed = TXRecordCommon.RECORD_SPEED_NORMAL;
    private boolean front, torch, bgmPlaying;
    private String bgmPath;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (partStart < 0) return;
            long recorded = partsManager.getDuration() + SystemClock.uptimeMillis() - partStart;
            if (listener != null) listener.onRecordProgress(recorded);
            if (recorded >= maxDuration) stopRecord();
            else handler.postDelayed(this, 100);
        }
    };

    private TXUGCRecord() {
    }

    public static synchronized TXUGCRecord getInstance(Context context) {
        if (instance == null) instance = new TXUGCRecord();
        return instance;
    }

    public TXUGCPartsManager getPartsManager() {
        return partsManager;
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        this.listener = listener;
    }

    public void setVideoProcessListener(VideoCustomProcessListener listener) {
    }

    public int startCameraSimplePreview(TXRecordCommon.TXUGCSimpleConfig config, TXCloudVideoView view) {
        previewing = true;
        minDuration = config.minDuration;
        maxDuration = config.maxDuration;
        front = config.isFront;
        return 0;
    }

    public void stopCameraPreview() {
        closePart();
        previewing = false;
    }

    public int startRecord(String videoPath, String partFolder, String coverPath) {
        if (!previewing) return TXRecordCommon.START_RECORD_ERR_NOT_INIT;
        if (partStart >= 0) return TXRecordCommon.START_RECORD_ERR_IS_IN_RECORDING;
        if (videoPath == null || videoPath.isEmpty()) return TXRecordCommon.START_RECORD_ERR_VIDEO_PATH_IS_EMPTY;
        this.videoPath = videoPath;
        this.partFolder = partFolder;
        this.coverPath = coverPath;
        return resumeRecord();
    }

    public int resumeRecord() {
        if (!previewing || videoPath == null) return TXRecordCommon.START_RECORD_ERR_NOT_INIT;
        if (partStart >= 0) return TXRecordCommon.START_RECORD_ERR_IS_IN_RECORDING;
        partStart = SystemClock.uptimeMillis();
        handler.postDelayed(tick, 100);
        return TXRecordCommon.START_RECORD_OK;
    }

    public int pauseRecord() {
        if (!closePart()) return -1;
        if (listener != null) listener.onRecordEvent(TXRecordCommon.EVT_ID_PAUSE, new Bundle());
        return 0;
    }

    public int stopRecord() {
        closePart();
        if (videoPath == null) return -1;
        final TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        int duration = partsManager.getDuration();
        try {
            if (partsManager.getPartsPathList().isEmpty()) throw new IOException("nothing was recorded");
            join(videoPath);
            writeCover(coverPath);
            result.retCode = duration >= maxDuration ? TXRecordCommon.RECORD_RESULT_OK_REACHED_MAXDURATION
                    : duration < minDuration ? TXRecordCommon.RECORD_RESULT_OK_LESS_THAN_MINDURATION
                    : TXRecordCommon.RECORD_RESULT_OK;
            result.descMsg = "record complete";
            result.videoPath = videoPath;
            result.coverPath = coverPath;
        } catch (IOException e) {
            result.retCode = TXRecordCommon.RECORD_RESULT_FAILED;
            result.descMsg = e.getMessage();
        }
        videoPath = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRecordComplete(result);
            }
        });
        return 0;
    }

    public void release() {
        closePart();
        handler.removeCallbacksAndMessages(null);
        previewing = false;
        videoPath = null;
        bgmPlaying = false;
    }

    public void setRecordSpeed(int speed) {
        this.speed = speed;
    }

    public void switchCamera(boolean isFront) {
        front = isFront;
    }

    public boolean toggleTorch(boolean enable) {
        torch = enable && !front;
        return torch;
    }

    public void setHomeOrientation(int orientation) {
    }

    public void setRenderRotation(int rotation) {
    }

    public void setAspectRatio(int ratio) {
    }

    public void setFocusPosition(float x, float y) {
    }

    /**
     * Does nothing in this stub, whereas the Tencent SDK applies these beauty levels to the camera
     * picture.
     */
    public void setBeautyDepth(int style, int beautyLevel, int whitenessLevel, int ruddinessLevel) {
    }

    /**
     * Ignored here, whereas the Tencent SDK applies the given filter image to the recorded
     * picture.
     */
    public void setFilter(Bitmap filter) {
    }

    public void setSpecialRatio(float ratio) {
    }

    /**
     * Ignored here, whereas the Tencent SDK adds the chosen reverb to the recorded sound.
     */
    public void setReverb(int type) {
    }

    /**
     * Ignored here, whereas the Tencent SDK changes the recorded voice by the chosen type.
     */
    public void setVoiceChangerType(int type) {
    }

    public void setBGMVolume(float volume) {
    }

    public void setMicVolume(float volume) {
    }

    /** Sets the background music and returns its length in ms (0 when it cannot be read). */
    public int setBGM(String path) {
        bgmPath = path;
        bgmPlaying = false;
        return getMusicDuration(path);
    }

    public boolean playBGMFromTime(int startTime, int endTime) {
        bgmPlaying = bgmPath != null;
        return bgmPlaying;
    }

    public boolean pauseBGM() {
        bgmPlaying = false;
        return true;
    }

    public boolean resumeBGM() {
        bgmPlaying = bgmPath != null;
        return bgmPlaying;
    }

    public boolean stopBGM() {
        bgmPlaying = false;
        return true;
    }

    public int getMusicDuration(String path) {
        if (path == null) return 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Integer.parseInt(ms);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Ends the part being recorded, if any, writing it to the part folder. */
    private boolean closePart() {
        if (partStart < 0) return false;
        handler.removeCallbacks(tick);
        int duration = (int) Math.min(SystemClock.uptimeMillis() - partStart, maxDuration - partsManager.getDuration());
        partStart = -1;
        File folder = new File(partFolder == null ? new File(videoPath).getParent() : partFolder);
        folder.mkdirs();
        File part = new File(folder, "part_" + System.currentTimeMillis() + "_" + partsManager.getPartsPathList().size() + ".mp4");
        String text = "recorded part: " + duration + " ms, speed " + speed + ", " + (front ? "front" : "back") + " camera"
                + (bgmPlaying ? ", music " + bgmPath : "") + "\n";
        try (OutputStream out = new FileOutputStream(part)) {
            out.write(text.getBytes(Charset.forName("UTF-8")));
            partsManager.addPart(part.getPath(), duration);
        } catch (IOException ignored) {
            // a part that cannot be written is not kept
        }
        return true;
    }

    private void join(String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[4096];
            for (String part : partsManager.getPartsPathList()) {
                try (InputStream in = new FileInputStream(part)) {
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
            }
        }
    }

    private void writeCover(String path) throws IOException {
        if (path == null || path.isEmpty()) return;
        // The cover here is a solid-colour 90x160 image, not a frame taken from the recorded video
        // as the Tencent SDK gives.
        Bitmap cover = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        cover.eraseColor(0xFF37474F);
        try (OutputStream out = new FileOutputStream(path)) {
            cover.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
    }
}
