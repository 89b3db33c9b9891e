/*
 * A FrameLayout that shows a thumbnail, loading spinner and play button over a video container,
 * and drives the shared TXMediaManager player through the state kept in currentState. A tap on the
 * container goes to onClickStart, which starts, pauses, resumes or restarts depending on that
 * state. startVideo tells the previous player it has completed, registers this view as listener,
 * adds a fresh render view and starts playback. Player events return through the TXPlayerListener
 * methods, which update the overlay views and the state.
 */
package com.solrarix.mall.liquor.widget.TXVodPlayer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renvafen.utils.AppInfoUtil;
import com.renvafen.utils.LogUtil;
import com.renvafen.utils.UIUtils;
import com.renvafen.widget.IosAlertDialog;
import com.solrarix.mall.liquor.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 腾讯云点播播放器
 */
public class TXSVideoPlayer extends FrameLayout implements View.OnClickListener,TXPlayerListener {
	//当前播放状态
	protected static final int CURRENT_STATE_IDLE = 1;     //空闲
	protected static final int CURRENT_STATE_PREPARING = 2;//准备中
	protected static final int CURRENT_STATE_PLAYING = 3;  //播放中
	protected static final int CURRENT_STATE_PAUSE = 4;    //暂停
	protected static final int CURRENT_STATE_COMPLETE = 5; //完成
	protected static final int CURRENT_STATE_ERROR = 6;    //错误

	/**
	 * Stays -1 until setVideoSource sets IDLE; at -1, and while PREPARING, onClickStart matches no
	 * branch and a tap does nothing.
	 */
	public int currentState = -1;
	/**
	 * Static, so once the user accepts the mobile-data prompt in any player, no player asks again
	 * for the rest of the process.
	 */
	protected static boolean WIFI_TIP_DIALOG_SHOWED = false;

	protected Context context;

	//播放容器
	protected FrameLayout flSurfaceContainer;
	//视频缩略图
	protected ImageView ivVideoThumbnail;
	//准备加载进度条
	protected ProgressBar pbPlayLoading;
	//播放按钮
	protected ImageView ivPlayStart;

	//数据源
	private TXVideoSource videoSource;

	public TXCloudVideoView mPlayerView;

	public TXSVideoPlayer(Context context) {
		super(context);
		init(context);
	}

	public TXSVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Subclasses can swap the layout through getLayoutId, but it must contain the four ids looked
	 * up below.
	 */
	protected void init(Context context) {
		this.context = context;
		View.inflate(context, getLayoutId(), this);
		flSurfaceContainer = (FrameLayout) findViewById(R.id.fl_surface_container);
		ivVideoThumbnail = (ImageView) findViewById(R.id.iv_video_thumbnail);
		pbPlayLoading = (ProgressBar) findViewById(R.id.pb_play_loading);
		ivPlayStart = (ImageView) findViewById(R.id.iv_play_start);

		// The whole video area acts as the start, pause and resume control.
		flSurfaceContainer.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fl_surface_container) {
			onClickStart();
		}
	}

	/**
	 * 设置视频缩略图
	 */
	public void setVideoThumbnail(String url) {
		UIUtils.showImgFromUrl(context, ivVideoThumbnail, url, R.drawable.list_item_place_photo);
	}

	/**
	 * 设置视频播放源
	 */
	public TXSVideoPlayer setVideoSource(TXVideoSource source) {
		this.videoSource = source;
		// Resetting to IDLE makes the next tap start a fresh playback whatever this view was doing
		// before.
		currentState = CURRENT_STATE_IDLE;
		return this;
	}

	/**
	 * 操作控制...
	 */
	public void onClickStart() {
		// Example: a new source gives IDLE; the first tap off Wi-Fi shows the prompt and returns;
		// accepting calls startVideo. ERROR takes this same path, so a tap after a failure
		// retries.
		if (currentState == CURRENT_STATE_IDLE || currentState == CURRENT_STATE_ERROR) {
			//未开始播放
			if (videoSource == null) {
				UIUtils.showToast(context, "视频信息异常");
				return;
			}
			// Cancelling the prompt leaves the state IDLE and the flag false, so the next tap asks
			// again.
			if (!AppInfoUtil.isWifiConnected(context) && !WIFI_TIP_DIALOG_SHOWED) {
				showWifiDialog();
				return;
			}
			startVideo();
		} else if (currentState == CURRENT_STATE_PLAYING) {
			//正在播放中
			LogUtil.i("暂停视频播放 [" + this.hashCode() + "] ");
			pauseVideo();
		} else if (currentState == CURRENT_STATE_PAUSE) {
			//暂停中
			LogUtil.i("恢复视频播放 [" + this.hashCode() + "] ");
			resumeVideo();
		} else if (currentState == CURRENT_STATE_COMPLETE) {
			//播放完成
			LogUtil.i("重新视频播放 [" + this.hashCode() + "] ");
			startVideo();
		}
	}

	/**
	 * 没有在wifi下展示确认对话框
	 */
	protected void showWifiDialog() {
		new IosAlertDialog(context).builder()
			.setTitle("温馨提示")
			.setMsg(getResources().getString(R.string.tips_not_wifi))
			.setNegativeButton(getResources().getString(R.string.tips_not_wifi_cancel), null)
			.setPositiveButton(getResources().getString(R.string.tips_not_wifi_confirm), new OnClickListener() {
				@Override
				public void onClick(View view) {
					startVideo();
					// Set only on the confirm button, not on cancel.
					WIFI_TIP_DIALOG_SHOWED = true;
				}
			})
			.setCanceledOnTouchOutside(false)
			.show();
	}

	/**
	 * 视频开始播放
	 */
	public void startVideo() {
		// Stops whatever the shared player is playing, possibly for another view, before reusing
		// it.
		TXMediaManager.instance(context).stopPlayer();

		LogUtil.i("视频开始播放 [" + this.hashCode() + "] ");
		//通知上一个播放器播放结束
		TXPlayerListener lastListener = TXPlayerManager.lastListener();
		// Resets the previous view to its completed look; on a restart this is the same view, and
		// the events that follow move it on to PREPARING.
		if (lastListener != null) lastListener.onCompletion();

		//绑定播放器和监听器
		TXPlayerManager.setListener(this);
		// Both slots point here, so the next player to start can notify this one.
		TXPlayerManager.setLastListener(this);

		//添加播放器
		addPlayerView();
		//开始播放
		TXMediaManager.instance(context).startPlay(videoSource);
		//屏幕常亮
		((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * 暂停播放
	 */
	protected void pauseVideo() {
		TXMediaManager.instance(context).pause();
		currentState = CURRENT_STATE_PAUSE;
		ivPlayStart.setVisibility(VISIBLE);
		// State moves to PAUSE at once, without waiting for a player event.
		clearKeepScreenOn();
	}

	private void clearKeepScreenOn() {
		if (context instanceof Activity) {
			((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * 恢复播放
	 */
	protected void resumeVideo() {
		TXMediaManager.instance(context).resume();
		// Also set directly, since no BEGIN event is relied on after a resume.
		currentState = CURRENT_STATE_PLAYING;
		ivPlayStart.setVisibility(GONE);
		((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * 界面恢复时恢复播放
	 */
	public void onResumeVideo() {
		// Acts only when this view is paused, so a view that never played is left alone.
		if (currentState == CURRENT_STATE_PAUSE) {
			resumeVideo();
		}
	}

	/**
	 * 界面暂停时暂停播放
	 */
	public void onPauseVideo() {
		// Only a playing view is paused, so the state returns to PAUSE and onResumeVideo can pick
		// it up.
		if (currentState == CURRENT_STATE_PLAYING) {
			pauseVideo();
		}
	}

	/**
	 * 添加播放控件
	 */
	private void addPlayerView() {
		LogUtil.i("添加视频渲染控件 [" + this.hashCode() + "] ");
		// A new TXCloudVideoView is made on each start, so the old one is removed to leave one
		// render view in the container.
		if (flSurfaceContainer.getChildCount() > 0) {
			flSurfaceContainer.removeAllViews();
		}

		mPlayerView = new TXCloudVideoView(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT);
		flSurfaceContainer.addView(mPlayerView, layoutParams);

		//绑定渲染控件
		TXMediaManager.instance(context).setPlayView(mPlayerView);
	}

	/************监听视频播放回调**************/
	@Override
	public void onPreparing() {
		LogUtil.i("视频播放准备中 [" + this.hashCode() + "] ");
		// The thumbnail stays shown while preparing to cover the still-empty render view.
		ivVideoThumbnail.setVisibility(VISIBLE); //视频缩略图显示
		ivPlayStart.setVisibility(GONE);         //播放按钮隐藏
		pbPlayLoading.setVisibility(VISIBLE);    //加载进度条显示
		currentState = CURRENT_STATE_PREPARING;  //状态改为准备中
	}

	@Override
	public void onPlaying() {
		LogUtil.i("视频正在播放 [" + this.hashCode() + "] ");
		ivVideoThumbnail.setVisibility(GONE);    //视频缩略图隐藏
		ivPlayStart.setVisibility(GONE);         //播放按钮隐藏
		pbPlayLoading.setVisibility(GONE);       //加载进度条隐藏
		currentState = CURRENT_STATE_PLAYING;    //状态改为播放中
	}

	@Override
	public void onCompletion() {
		LogUtil.i("视频播放完成 [" + this.hashCode() + "] ");
		ivVideoThumbnail.setVisibility(VISIBLE); //视频缩略图显示
		ivPlayStart.setVisibility(VISIBLE);      //播放按钮显示
		pbPlayLoading.setVisibility(GONE);       //加载进度条隐藏
		// COMPLETE makes the next tap call startVideo again from the start.
		currentState = CURRENT_STATE_COMPLETE;   //状态改为播放完毕
		clearKeepScreenOn();
	}

	@Override
	public void onError(String msg) {
		LogUtil.e("播放错误>>>" + msg + " [" + this.hashCode() + "] ");
		// Setting ERROR lets the next tap retry through the same path as IDLE.
		UIUtils.showToast(context, msg);
		currentState = CURRENT_STATE_ERROR;
	}

	/**
	 * 释放所有视频
	 */
	public void releaseAllVideos() {
		// The player object itself stays; only playback stops and both listener slots are cleared,
		// so later events reach no view.
		TXMediaManager.instance(context).stopPlayer();
		//移除监听
		TXPlayerManager.setListener(null);
		TXPlayerManager.setLastListener(null);
		clearKeepScreenOn();
	}

	protected int getLayoutId() {
		// Default layout; an override must keep the ids used in init.
		return R.layout.tx_short_video_player;
	}
}
