/*
 * Drives a short-video camera screen built on the TXUGCRecord recorder. The recorder is created
 * after the enter animation and a camera preview is started into the preview view. Taps on the
 * record button then move through start, pause, resume and stop, while the progress bar and time
 * label follow the recorder's progress callbacks. Recorded segments build up in the recorder's
 * parts manager. The delete button removes the last one in two taps, and the upload button stops
 * recording, after which onRecordComplete hands the result's video and cover paths to
 * VideoUploadFragment. The flags mRecording, mPause, mEnableStop and mStartPreview are shared by
 * all these paths, and beauty, filter, music and audio settings from two side panels are stored or
 * forwarded to the recorder.
 */
package com.solrarix.mall.liquor.ui.friend

import android.os.Bundle
import android.os.Environment
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.RadioGroup

import com.renvafen.fragmentation.BaseFragment
import com.renvafen.fragmentation.anim.DefaultVerticalAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.renvafen.utils.LogUtil
import com.renvafen.utils.UIUtils
import com.renvafen.widget.ActionSheetDialog
import com.solrarix.mall.liquor.MallApplication
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.getTimeFormat7
import com.solrarix.mall.liquor.widget.TXVodRecord.AudioControlPanel
import com.solrarix.mall.liquor.widget.TXVodRecord.BeautySettingPanel
import com.tencent.rtmp.TXLiveConstants
import com.tencent.ugc.TXRecordCommon
import com.tencent.ugc.TXUGCRecord
import kotlinx.android.synthetic.main.fragment_video_record.*

import java.io.File
import java.util.Locale

/**
 * Describe: 视频录制
 */

class VideoRecordFragment : BaseFragment(), View.OnClickListener,
        TXRecordCommon.ITXVideoRecordListener, BeautySettingPanel.BeautyParamsChangeListener {

    /**
     * Null until onEnterAnimationEnd and set back to null by releaseRecord; every use goes through
     * ?. so calls made before creation or after release do nothing.
     */
    private var mRecorder: TXUGCRecord? = null
    private var mGestureDetector: GestureDetector?=null

    // 是否处于录制中
    private var mRecording: Boolean = false
    // 录制暂停
    private var mPause: Boolean = false
    // 是否已收到录制进度，允许暂停
    private var mEnableStop: Boolean = false
    // 开启摄像头预览
    private var mStartPreview: Boolean = false
    /**
     * Only the back camera can turn the torch on, see toggleTorch; switchCamera and
     * onSupportInvisible reset this flag together with the button image.
     */
    private var mIsTorchOpen: Boolean = false

    // 最后一段是否已选中待删除
    private var isSelected: Boolean = false
    // 录制速度
    private var mRecordSpeed: Int = 2
    // 前后置摄像头切换
    private var mFront: Boolean = true
    // 是否开启触摸对焦
    private var mTouchFocus: Boolean = true

    /**
     * Limits in milliseconds, 5000 and 60000, are passed to the recorder config in
     * startCameraPreview and to the progress bar; upload stays disabled until the recorded seconds
     * reach mMinDuration / 1000, here 5.
     */
    private var mMinDuration = 5 * 1000
    private var mMaxDuration = 60 * 1000

    // bgm 信息
    private var mBGMPath: String? = null
    /**
     * The track last handed to the recorder for playback during recording; resumeRecord compares
     * it with mBGMPath to choose between resuming and restarting music.
     */
    private var mBGMPlayingPath: String? = null
    /**
     * Length returned by setBGM, 0 when the recorder is null, used as the end time for
     * playBGMFromTime.
     */
    private var mBGMDuration: Int = 0

    /**
     * Holds the current beauty and filter values so that startCameraPreview can reapply them after
     * each preview restart, and so that changing one level keeps the others.
     */
    private val mBeautyParams = BeautySettingPanel.BeautyParams()

    /**
     * Filled only from a successful onRecordComplete result.
     */
    private var videoPath: String? = null
    private var coverPath: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_video_record
    }

    override fun isCustomAnimator(): Boolean = true

    override fun getCustomAnimator(): FragmentAnimator = DefaultVerticalAnimator()

    override fun viewCreate(savedInstanceState: Bundle?) {

        iv_title_back.setOnClickListener(this)
        tv_record_beauty.setOnClickListener(this)
        tv_record_music.setOnClickListener(this)
        iv_switch_camera.setOnClickListener(this)
        iv_record_torch.setOnClickListener(this)
        iv_record_start.setOnClickListener(this)
        iv_record_delete.setOnClickListener(this)
        iv_record_upload.setOnClickListener(this)

        // Checked before the speed group listener is attached below, so it marks the normal button
        // without changing mRecordSpeed.
        rb_speed_normal.isChecked = true

        rg_record_speed.setOnCheckedChangeListener(object :RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.rb_speed_slowest -> mRecordSpeed = TXRecordCommon.RECORD_SPEED_SLOWEST
                    R.id.rb_speed_slow -> mRecordSpeed = TXRecordCommon.RECORD_SPEED_SLOW
                    R.id.rb_speed_normal -> mRecordSpeed = TXRecordCommon.RECORD_SPEED_NORMAL
                    R.id.rb_speed_fast -> mRecordSpeed = TXRecordCommon.RECORD_SPEED_FAST
                    R.id.rb_speed_fastest -> mRecordSpeed = TXRecordCommon.RECORD_SPEED_FASTEST
                }
                // Applied at once so a speed picked while paused is used for the next segment; the
                // group is hidden while a segment is recording.
                mRecorder?.setRecordSpeed(mRecordSpeed)
            }
        })

        beauty_panel.setOnBeautyParamsChangeListener(this)

    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        // Created here rather than in viewCreate, so onSupportVisible, which checks for null, only
        // restarts preview once this has run.
        mRecorder = TXUGCRecord.getInstance(MallApplication.instance)

        startCameraPreview()

        //添加触摸对焦手势
        mGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {

                // A single tap anywhere on the root closes whichever side panel is open and
                // restores the record controls before the focus call.
                if (beauty_panel.isShown) {
                    beauty_panel.visibility = View.GONE
                    tv_record_beauty.isSelected = false
                    ll_video_record.visibility = View.VISIBLE
                }
                if (music_panel.isShown) {
                    music_panel.visibility = View.GONE
                    tv_record_music.isSelected = false
                    ll_video_record.visibility = View.VISIBLE
                }

                if (mTouchFocus) {
                    mRecorder?.setFocusPosition(e.x, e.y)
                }
                return super.onSingleTapUp(e)
            }
        })

        // Returns true to consume every touch on the root so the detector sees the whole gesture,
        // since it needs the down event to report a tap up.
        mRootView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                mGestureDetector?.onTouchEvent(event)
                return true
            }
        })

        // The progress bar gets the same limits as the recorder config, so its scale matches the
        // recorded milliseconds.
        pb_record_progress.setMaxDuration(mMaxDuration)
        pb_record_progress.setMinDuration(mMinDuration)

        initAudioListener()

    }

    override fun onSupportVisible() {
        super.onSupportVisible()

        // Full screen, screen kept on and screen turned on apply only while this page is visible;
        // onSupportInvisible clears the same three flags.
        mActivity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        mActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        mActivity.window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)

        // Restarts preview after it was stopped when the page was hidden; before
        // onEnterAnimationEnd the recorder is still null and nothing runs.
        if (mRecorder != null) {
            startCameraPreview()
        }
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()

        mActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        mActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        mActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)

        mRecorder?.setVideoProcessListener(null)

        //停止相机预览，界面转到后台时视频录制应该停止，否则画面会卡住
        //由于会停止，因此需要再合适的时机调用startCameraSimplePreview
        mRecorder?.stopCameraPreview()

        // Cleared so the next startCameraPreview call passes its guard and starts preview again.
        mStartPreview = false

        //停止相机预览后，需要把闪光灯状态还原为关闭
        if (mIsTorchOpen) {
            mIsTorchOpen = false
            if (mFront) {
                //前置不支持
                iv_record_torch.setImageResource(R.drawable.btn_record_torch_disable)
                iv_record_torch.isEnabled = false
            } else {
                //后置是关闭
                iv_record_torch.setImageResource(R.drawable.btn_record_torch_off)
                iv_record_torch.isEnabled = true
            }
        }

        // A running segment is paused through the same path as the button, so the controls show
        // the paused state when the page returns; a paused or stopped session is left as is.
        if (mRecording && !mPause) {
            pauseRecord()
        }
        // Music is paused even when not recording, for example a track still playing after being
        // picked in the music panel.
        mRecorder?.pauseBGM()
    }

    /**
     * Frees the recorder when the view goes away; if releaseRecord already ran and set mRecorder
     * to null, nothing is called.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mRecorder?.release()
    }

    //系统按键处理
    override fun onBackPressedSupport(): Boolean {
        // The system back key goes through exitPage and is always reported as handled, so an
        // active session asks before leaving.
        exitPage()
        return true
    }

    private fun startCameraPreview() {
        // Guard against starting preview twice, as onEnterAnimationEnd and onSupportVisible can
        // both call this.
        if (mStartPreview)
            return

        mStartPreview = true

        // Registers this fragment for progress, event and completion callbacks; releaseRecord
        // removes it.
        mRecorder?.setVideoRecordListener(this)

        mRecorder?.setHomeOrientation(TXLiveConstants.VIDEO_ANGLE_HOME_DOWN)

        mRecorder?.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT)

        // The config carries the duration limits and the camera side, so mFront keeps the camera
        // chosen by switchCamera across preview restarts.
        val config = TXRecordCommon.TXUGCSimpleConfig()
        config.videoQuality = TXRecordCommon.VIDEO_QUALITY_MEDIUM
        config.minDuration = mMinDuration
        config.maxDuration = mMaxDuration
        config.isFront = mFront
        config.touchFocus = mTouchFocus

        mRecorder?.setRecordSpeed(mRecordSpeed)

        mRecorder?.startCameraSimplePreview(config, tcv_video_record)

        mRecorder?.setAspectRatio(TXRecordCommon.VIDEO_ASPECT_RATIO_9_16)

        //美颜级别
        mRecorder?.setBeautyDepth(mBeautyParams.mBeautyStyle, mBeautyParams.mBeautyLevel, mBeautyParams.mWhiteLevel, mBeautyParams.mRuddyLevel)
        //设置滤镜
        mRecorder?.setFilter(mBeautyParams.mFilterBmp)
    }

    /**
     * 开始录制
     */
    private fun startRecord() {

        // The output path is built first because getCustomVideoOutputPath creates the record
        // folder, which the part folder points to without creating it.
        val customVideoOutputPath = getCustomVideoOutputPath()

        // The cover file sits beside the video, e.g. video_<time>.mp4 becomes video_<time>.jpg.
        var customCoverOutputPath = customVideoOutputPath.replace(".mp4", ".jpg")
        val customVideoPartFolder = getCustomVideoPartFolder()
        val result = mRecorder?.startRecord(customVideoOutputPath, customVideoPartFolder, customCoverOutputPath)

        // On success the record button shows pause, delete and upload stay disabled until a pause
        // and enough progress, and the speed group is hidden.
        if (result == TXRecordCommon.START_RECORD_OK) {

            iv_record_start.setImageResource(R.drawable.btn_video_record_pause)

            iv_record_delete.setImageResource(R.drawable.btn_record_delete_disable)
            iv_record_delete.isEnabled = false

            iv_record_upload.setImageResource(R.drawable.btn_record_upload_disable)
            iv_record_upload.isEnabled = false

            // The chosen track is attached and played from 0 to its full length with the first
            // segment; mBGMPlayingPath records it for resumeRecord.
            if (!mBGMPath.isNullOrEmpty()) {
                mBGMDuration = mRecorder?.setBGM(mBGMPath)?:0
                mRecorder?.playBGMFromTime(0, mBGMDuration)
                mBGMPlayingPath = mBGMPath

                LogUtil.i("音乐时长 = ${mRecorder?.getMusicDuration(mBGMPath)}")
            }

            // Music can't be changed once recording starts; deleteLastPart turns it back on when
            // no parts remain.
            tv_record_music.isEnabled = false

            rg_record_speed.visibility = View.INVISIBLE
            mRecording = true
            mPause = false

            // Blocks early pauses in switchRecord until onRecordProgress reports data.
            mEnableStop = false

        } else {
            if (result == TXRecordCommon.START_RECORD_ERR_NOT_INIT) {
                UIUtils.showToast(context, "别着急，画面还没出来")
            } else if (result == TXRecordCommon.START_RECORD_ERR_IS_IN_RECORDING) {
                UIUtils.showToast(context, "还有录制的任务没有结束")
            } else if (result == TXRecordCommon.START_RECORD_ERR_VIDEO_PATH_IS_EMPTY) {
                UIUtils.showToast(context, "传入的视频路径为空")
            } else if (result == TXRecordCommon.START_RECORD_ERR_API_IS_LOWER_THAN_18) {
                UIUtils.showToast(context, "手机软件版本太低")
            } else if (result == TXRecordCommon.START_RECORD_ERR_LICENCE_VERIFICATION_FAILED) {
                UIUtils.showToast(context, "许可证校验失败")
            } else {
                UIUtils.showToast(context, "未知录制异常")
            }
        }
    }


    /**
     * Returns the record folder without creating it.
     */
    private fun getCustomVideoPartFolder(): String {
        val folder = File(Environment.getExternalStorageDirectory(), "samplemall/record")

        return folder.path
    }

    /**
     * Builds a file name from the current time inside the record folder, creating the folder on
     * first use.
     */
    private fun getCustomVideoOutputPath(): String {
        val time = System.currentTimeMillis()
        val folder = File(Environment.getExternalStorageDirectory(), "samplemall/record")
        if (!folder.exists()) {
            folder.mkdirs()
        }

        val fileName = "video_${time.getTimeFormat7()}.mp4"
        val targetFile = File(folder, fileName)
        return targetFile.path
    }

    /**
     * Used by the record button and by onSupportInvisible. Music is paused only if a track was
     * started, and delete becomes usable once the segment is closed.
     */
    private fun pauseRecord() {
        //暂停录制
        mRecorder?.pauseRecord()

        iv_record_start.setImageResource(R.drawable.btn_video_record_start)

        iv_record_delete.setImageResource(R.drawable.btn_record_delete_light)
        iv_record_delete.isEnabled = true

        if (!mBGMPlayingPath.isNullOrEmpty()) {
            mRecorder?.pauseBGM()
        }
        rg_record_speed.visibility = View.VISIBLE
        // mRecording stays true, so the next record tap resumes or restarts instead of starting a
        // new session.
        mPause = true

    }

    /**
     * 恢复录制
     */
    private fun resumeRecord() {
        // Resuming reports success with the same START_RECORD_OK code as starting.
        val result = mRecorder?.resumeRecord()
        if (result == TXRecordCommon.START_RECORD_OK) {

            if (!mBGMPath.isNullOrEmpty()) {
                //之前添加过并且之前添加的音乐跟之前是一样的则继续播放,否则设置新的bgm
                if (!mBGMPlayingPath.isNullOrEmpty() && (mBGMPath == mBGMPlayingPath)) {
                    mRecorder?.resumeBGM()
                } else {
                    // The return of setBGM is not kept here; playback uses the mBGMDuration stored
                    // when the track was picked.
                    mRecorder?.setBGM(mBGMPath)
                    mRecorder?.playBGMFromTime(0, mBGMDuration)
                    mBGMPlayingPath = mBGMPath
                }

            }

            iv_record_start.setImageResource(R.drawable.btn_video_record_pause)

            iv_record_delete.setImageResource(R.drawable.btn_record_delete_disable)
            iv_record_delete.isEnabled = false

            rg_record_speed.visibility = View.INVISIBLE

            mPause = false

            // Resuming drops a pending delete selection, so the next delete tap selects again
            // instead of deleting.
            isSelected = false

            mEnableStop = false

        } else {
            if (result == TXRecordCommon.START_RECORD_ERR_NOT_INIT) {
                UIUtils.showToast(context, "别着急，画面还没出来")
            } else {
                UIUtils.showToast(context, "还有录制的任务没有结束")
            }
        }

    }

    /**
     * 不使用的时候请调用stopCameraPreview，释放资源
     * stopCameraPreview后如果需要再次预览画面，需要调用startCameraSimplePreview
     * 如果需要终止录制，调用stopRecord
     * 如果需要完全停止预览，需要调用release
     */
    private fun stopRecord() {
        // Ends the session; the recorder reports the outcome through onRecordComplete, which the
        // upload button waits on behind a loading view.
        mRecorder?.stopRecord()
        //需要停止背景音乐
        mRecorder?.stopBGM()

        rg_record_speed.visibility = View.VISIBLE
        // Clearing both flags sends the next record tap to startRecord.
        mRecording = false
        mPause = false
    }

    /**
     * Full teardown before leaving the page: preview, music and listener are stopped, all recorded
     * parts are deleted, then the recorder is released and cleared.
     */
    private fun releaseRecord() {
        // Checked against null because the synthetic view lookup gives null when the view is not
        // available.
        if (pb_record_progress != null) {
            pb_record_progress.release()
        }

        mRecorder?.stopCameraPreview()
        mRecorder?.stopBGM()
        mRecorder?.setVideoRecordListener(null)
        mRecorder?.partsManager?.deleteAllParts()
        mRecorder?.release()

        mRecorder = null
        // Reset so that a later startCameraPreview is not blocked by its guard, though it does
        // nothing while mRecorder is null.
        mStartPreview = false
    }

    private fun exitPage() {
        // mRecording stays true while paused, so a paused session also asks whether to retake or
        // exit; the sheet can't be dismissed without a choice.
        if (mRecording) {
            ActionSheetDialog(context).builder()
                    .addSheetItem("重新拍摄", "#FF3B30", object : ActionSheetDialog.OnSheetItemClickListener {
                        override fun onClick(which: Int) {
                            // The running recording is closed and its parts dropped first, as
                            // startRecord refuses while one is in progress.
                            mRecorder?.pauseRecord()
                            mRecorder?.partsManager?.deleteAllParts()
                            // Clears the drawn segments so the bar matches the emptied parts list.
                            pb_record_progress.release()
                            startRecord()
                        }

                    })
                    .addSheetItem("退出", "#007AFF", object : ActionSheetDialog.OnSheetItemClickListener {
                        override fun onClick(which: Int) {
                            // Exit drops every recorded part before popping the page.
                            releaseRecord()
                            pop()
                        }

                    })
                    .setCanceledOnTouchOutside(false)
                    .setCancelable(false)
                    .show()
        } else {
            releaseRecord()
            pop()
        }
    }


    override fun onClick(v: View) {

        when (v.id) {
            R.id.iv_title_back -> exitPage()
            R.id.iv_switch_camera -> switchCamera()
            R.id.iv_record_torch -> toggleTorch()
            R.id.iv_record_start -> switchRecord()
            R.id.iv_record_delete -> deleteLastPart()
            // Upload stops recording and shows loading; onRecordComplete dismisses it and then
            // either reports failure or opens the upload page.
            R.id.iv_record_upload -> {
                //显示加载，等待录制完成回调
                mActivity.showLoading()
                stopRecord()
            }
            R.id.tv_record_beauty -> {

                // The beauty and music panels share the controls area: opening one hides the
                // record controls and closes the other.
                beauty_panel.visibility = if (beauty_panel.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                tv_record_beauty.isSelected = !tv_record_beauty.isSelected

                ll_video_record.visibility = if (beauty_panel.visibility == View.VISIBLE) View.GONE else View.VISIBLE

                if (music_panel.visibility == View.VISIBLE) {
                    music_panel.visibility = View.GONE
                    tv_record_music.isSelected = false
                }
            }

            R.id.tv_record_music -> {

                music_panel.visibility = if (music_panel.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                tv_record_music.isSelected = !tv_record_music.isSelected
                ll_video_record.visibility = if (music_panel.visibility == View.VISIBLE) View.GONE else View.VISIBLE

                if (beauty_panel.visibility == View.VISIBLE) {
                    beauty_panel.visibility = View.GONE
                    tv_record_beauty.isSelected = false
                }
            }

            else -> {
            }
        }

    }

    /**
     * Flips the camera and resets the torch button, since only the back camera may use the torch.
     */
    private fun switchCamera() {
        mFront = !mFront
        //切换摄像头后，需要把闪光灯状态重置下
        mIsTorchOpen = false
        if (mFront) {
            //前置不支持
            iv_record_torch.setImageResource(R.drawable.btn_record_torch_disable)
            iv_record_torch.isEnabled = false
        } else {
            //后置是关闭
            iv_record_torch.setImageResource(R.drawable.btn_record_torch_off)
            iv_record_torch.isEnabled = true
        }
        mRecorder?.switchCamera(mFront)
    }

    private fun toggleTorch() {
        // 后置摄像头时，才切换闪光灯
        if (mFront) return
        if (mIsTorchOpen) {
            iv_record_torch.setImageResource(R.drawable.btn_record_torch_off)
            mRecorder?.toggleTorch(false)
        } else {
            iv_record_torch.setImageResource(R.drawable.btn_record_torch_on)
            mRecorder?.toggleTorch(true)
        }
        // The flag flips after the call, so it names the state just requested.
        mIsTorchOpen = !mIsTorchOpen
    }

    // 第一次点击选中最后一段，再次点击删除最后一个Part
    private fun deleteLastPart() {
        // Deleting is refused while a segment is being recorded; paused or stopped sessions may
        // delete.
        if (mRecording && !mPause) {
            // 如果是录制中，不许删除
            return
        }

        // The first tap only highlights the last segment; a second tap with no resume in between
        // removes it from the bar and from the parts manager.
        if (isSelected == false) {
            isSelected = true
            pb_record_progress.selectLast()
        } else {
            isSelected = false
            pb_record_progress.deleteLast()
            mRecorder?.partsManager?.deleteLastPart()

            // 更新最新的时长
            val duration = mRecorder?.partsManager?.duration?:0
            // The label and upload state are rebuilt from the remaining duration: e.g. 4300 ms
            // gives 4 s, shown as 00:04, which is under 5, so upload is disabled.
            val second = duration / 1000
            tv_record_time.text = String.format(Locale.CHINA, "00:%02d", second)
            if (second < mMinDuration / 1000) {
                iv_record_upload.setImageResource(R.drawable.btn_record_upload_disable)
                iv_record_upload.isEnabled = false
            } else {
                iv_record_upload.setImageResource(R.drawable.btn_record_upload_light)
                iv_record_upload.isEnabled = true
            }

            val partList = mRecorder?.partsManager?.partsPathList
            // Once every part is gone, music selection opens again, and switchRecord then calls
            // startRecord, which reads the track anew.
            if(partList!=null&&partList.size==0)
                tv_record_music.isEnabled = true
        }
    }

    /**
     * Time of the last accepted record tap; early returns don't update it.
     */
    private var mLastClickTime: Long = 0
    private fun switchRecord() {
        // 排除抖动
        val time = System.currentTimeMillis()
        // Taps within 200 ms of the last accepted one are ignored.
        if (time - mLastClickTime < 200) {
            return
        }
        if (mRecording) {
            if (mPause) {
                // 恢复录制
                val partList = mRecorder?.partsManager?.partsPathList
                // With no parts left, for example after deleting all of them, a new recording is
                // started instead of resuming.
                if (partList!=null&&partList.size == 0) {
                    startRecord()
                } else {
                    resumeRecord()
                }
            } else {
                // 还没有录制进度时，短时间内不允许暂停
                if (!mEnableStop && (time - mLastClickTime < 3000)) {
                    // Reached with no progress yet and within 3000 ms of the last accepted tap.
                    // Because the refusal does not update mLastClickTime, a tap at 1500 ms is
                    // refused and one at 3100 ms pauses even without progress.
                    UIUtils.showToast(context, "别着急，还没有录制数据")
                    return
                }

                pauseRecord()
            }
        } else {
            startRecord()
        }
        mLastClickTime = time
    }


    /**
     * Only the pause event is acted on; the progress bar closes the current clip when the recorder
     * confirms the pause.
     */
    override fun onRecordEvent(event: Int, parame: Bundle?) {
        LogUtil.d("onRecordEvent event id = $event")
        if (event == TXRecordCommon.EVT_ID_PAUSE) {
            pb_record_progress.clipComplete()
        }
    }

    override fun onRecordComplete(result: TXRecordCommon.TXRecordResult?) {

        LogUtil.i("视频录制完毕>>>retCode: ${result?.retCode} \ndescMsg: ${result?.descMsg}\nvideoPath: ${result?.videoPath}")

        // The loading view from the upload tap is dismissed for both outcomes.
        mActivity.dismissLoading()

        // A null result falls back to -9, so it takes the failure path like any negative retCode.
        if ((result?.retCode?:-9) < 0) {
            //处理录制失败逻辑
            mRecording = false
            // mRecording is cleared but the parts are kept, so the label shows the remaining
            // length, e.g. 12800 ms as 00:12.
            val duration = mRecorder?.partsManager?.duration?:0
            val second = duration / 1000
            tv_record_time.text = String.format(Locale.CHINA, "00:%02d", second)
            UIUtils.showToast(context, "录制失败，原因：${result?.descMsg}")
            return
        }

        coverPath = result?.coverPath
        videoPath = result?.videoPath

        // Parts are deleted only after success; the bundle keys cover_path and video_path are what
        // the upload page receives.
        mRecorder?.partsManager?.deleteAllParts()

        val bundle = Bundle()
        bundle.putString("cover_path", coverPath)
        bundle.putString("video_path", videoPath)
        start(VideoUploadFragment.newInstance(bundle))

    }

    /**
     * Called with the total recorded milliseconds: e.g. 12500 logs 20 percent of 60000, sets the
     * label to 00:12 and enables upload since 12 reaches 5.
     */
    override fun onRecordProgress(milliSecond: Long) {

        val progress = (milliSecond.toFloat() / mMaxDuration * 100).toInt()
        LogUtil.i("录制视频进度>>>\n总时长${mMaxDuration}\n当前时长>>>$milliSecond\n百分比>>>$progress%")
        val second = milliSecond / 1000
        // Seconds under 10 get a leading zero, so 7 shows as 00:07, with the minutes part fixed at
        // 00.
        tv_record_time.text = String.format("00:%1\$s", if (second < 10) "0$second" else second)
        pb_record_progress.setProgress(milliSecond.toInt())

        if(second < mMinDuration / 1000.0f) {
            iv_record_upload.setImageResource(R.drawable.btn_record_upload_disable)
            iv_record_upload.isEnabled = false
        } else {
            iv_record_upload.setImageResource(R.drawable.btn_record_upload_light)
            iv_record_upload.isEnabled = true
        }

        // The first progress report unlocks pausing in switchRecord.
        mEnableStop = true
    }

    /**
     * Only keys 1, 2 and 5 are handled and other keys are ignored; setBeautyDepth always receives
     * all four stored levels, so changing one keeps the rest.
     */
    override fun onBeautyParamsChange(params: BeautySettingPanel.BeautyParams, key: Int) {
        when (key) {
            // 美颜
            1 -> {
                // 设置美颜方式和美颜级别
                mBeautyParams.mBeautyLevel = params.mBeautyLevel
                mBeautyParams.mBeautyStyle = params.mBeautyStyle
                mRecorder?.setBeautyDepth(mBeautyParams.mBeautyStyle, mBeautyParams.mBeautyLevel, mBeautyParams.mWhiteLevel, mBeautyParams.mRuddyLevel)
            }

            // 美白
            2 -> {
                mBeautyParams.mWhiteLevel = params.mWhiteLevel
                mRecorder?.setBeautyDepth(mBeautyParams.mBeautyStyle, mBeautyParams.mBeautyLevel, mBeautyParams.mWhiteLevel, mBeautyParams.mRuddyLevel)
            }


            // 切换滤镜
            5 -> {
                mBeautyParams.mFilterBmp = params.mFilterBmp
                mBeautyParams.mFilterLevel = params.mFilterLevel

                // The filter level is divided by 10, so level 5 gives 0.5.
                mRecorder?.setSpecialRatio(mBeautyParams.mFilterLevel.toFloat() / 10)
                mRecorder?.setFilter(mBeautyParams.mFilterBmp)
            }
        }
    }


    // 初始化音乐面板
    private fun initAudioListener() {
        // Panel callbacks are forwarded to the recorder; with no recorder they do nothing, and
        // onGetMusicDuration returns 0.
        music_panel.setAudioListener(object : AudioControlPanel.AudioListener {
            override fun onSetBGMVolume(volume: Float) {
                mRecorder?.setBGMVolume(volume)
            }

            override fun onSetMicVolume(volume: Float) {
                mRecorder?.setMicVolume(volume)
            }

            override fun onSetReverberation(reverberationType: Int) {//音效参数
                mRecorder?.setReverb(reverberationType)
            }

            override fun onSetVoiceChangerType(voiceChangeType: Int) {//变声参数
                mRecorder?.setVoiceChangerType(voiceChangeType)
            }

            override fun onBGMSelect(path: String?) {

                // A null or empty path still replaces mBGMPath, so the next startRecord plays no
                // music.
                mBGMPath = path
                mBGMDuration = mRecorder?.setBGM(path)?:0
                if (!mBGMPath.isNullOrEmpty()) {
                    // 设置bgm时把录制速度调整为正常状态
                    mRecorder?.setRecordSpeed(TXRecordCommon.RECORD_SPEED_NORMAL)
                    // If the normal button was not already checked, checking it fires the speed
                    // listener, which sets mRecordSpeed to normal so later previews keep that
                    // speed.
                    rb_speed_normal.isChecked = true
                    mRecorder?.playBGMFromTime(0, mBGMDuration)
                }
            }

            override fun onGetMusicDuration(musicPath: String?): Int {
                return mRecorder?.getMusicDuration(musicPath)?:0
            }

            override fun onClickStopBgm() {
                mRecorder?.stopBGM()
            }
        })
    }
}
