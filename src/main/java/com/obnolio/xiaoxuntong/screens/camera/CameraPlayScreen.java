/*
 * Plays a live camera feed inside a fragment. It loads the user's camera list from the server,
 * preselects the camera saved in preferences, and streams it through an LCOpenSDK play window
 * using an access token that is cached for 24 hours and refreshed on demand. Taps on the grid or
 * the play button go through an online check and a Wi-Fi prompt before startPlayback, which
 * initialises the window on first use, stops any earlier stream and starts RTSP playback. For role
 * 2 users, a server-supplied duration arms timeoutHandler to end playback. Orientation changes
 * resize the player frame, and PlayWindowListener posts SDK events onto uiHandler.
 */
package com.obnolio.xiaoxuntong.screens.camera;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.AckCameraListParcel;
import com.obnolio.xiaoxuntong.ack.AckLeChengToken;
import com.obnolio.xiaoxuntong.adapter.CameraListAdapter;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.databinding.LivePreviewBinding;
import com.obnolio.xiaoxuntong.databinding.ClickHandler;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoBucketState;
import com.obnolio.xiaoxuntong.manager.ApiRequests;
import com.obnolio.xiaoxuntong.manager.ExecutorHolder;
import com.obnolio.xiaoxuntong.screens.base.MediaPickerFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.ChannelInfo;
import com.obnolio.xiaoxuntong.util.ImageUtil;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.ConfirmDialog2;
import com.obnolio.xiaoxuntong.widget.ImageDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorreno.opensdk.api.LCOpenSDK_Api;
import com.lorreno.opensdk.listener.LCOpenSDK_EventListener;
import com.lorreno.opensdk.media.LCOpenSDK_PlayWindow;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout binding receives this fragment as its view model in onCreateView, which is how the
 * view ids handled in onClick reach this class.
 */
public class CameraPlayScreen extends MediaPickerFragment implements ClickHandler {

	/**
	 * Created eagerly but initialised only in startPlayback on first use; a null window listener
	 * is the sign that initialisation has not happened yet.
	 */
	protected LCOpenSDK_PlayWindow playWindow = new LCOpenSDK_PlayWindow();
	/**
	 * Set to true as soon as playback is requested, before the SDK reports onPlayBegan.
	 * Screenshot, expand, pan and zoom are gated on it.
	 */
	private boolean isPlaying;
	private int initialStreamType = 1;
	/**
	 * SDK callbacks in PlayWindowListener post their view updates through this handler instead of
	 * touching views directly.
	 */
	protected Handler uiHandler = new Handler();
	private boolean audioOn = false;
	/**
	 * Both widths are read once in onInitData from the display metrics at that moment.
	 * landscapeWidth takes the portrait height, so it becomes the width after rotation.
	 */
	private int portraitWidth = 0;
	private int landscapeWidth = 0;
	private int orientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * The stream type passed to playRtspReal: stream_main_btn sets it to 0 and stream_sub_btn sets
	 * it to 1. Every restart reuses it.
	 */
	private int streamType = 1;
	LivePreviewBinding binding;
	private MSApplication application;
	private CameraListAdapter cameraAdapter;
	private List<AckCameraListParcel.BabyOnlineCameraInfo> cameraList = new ArrayList<AckCameraListParcel.BabyOnlineCameraInfo>();
	/**
	 * The camera that checkNetworkAndPlay actually starts, whichever camera was passed to
	 * checkOnlineAndPlay.
	 */
	private AckCameraListParcel.BabyOnlineCameraInfo selectedCamera;
	private UserInfo2 userSession;
	private ConfirmDialog2 loadingDialog = null;
	/**
	 * Filled from preferences by isTokenExpired and replaced when refreshLechengToken succeeds.
	 * startPlayback does nothing while it is null.
	 */
	private String accessToken;
	private boolean isLoading = false;
	/**
	 * Path of the latest snapshot. uploadCoverScreenshot re-reads this file, so it must still
	 * exist when the cover is set.
	 */
	private String screenshotPath;
	protected LCOpenSDK_EventListener playerListener;
	private ImageDialog screenshotDialog;
	private boolean controlsVisible = true;
	private boolean showSingleCamera = true;
	private boolean playFirstCamera = false;
	private boolean showHints = true;
	private String keyword;
	private String userId;
	/**
	 * Index into cameraList kept in step with selectedCamera. It is used for the playing flag and
	 * for the camera id when uploading a cover.
	 */
	private int selectedIndex = 0;
	/** 限制时长 */
	private long effectiveDuration = 0;
	private String playMode = "0";
	private List<ChannelInfo> channelList = new ArrayList<ChannelInfo>();

	/**
	 * Message what 1 is the playback time limit. requestPlayTime schedules it, and onPause removes
	 * it so it cannot fire after the screen is paused.
	 */
	@SuppressLint("HandlerLeak")
	Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any other message only reaches the default handling below.
			if (msg.what == 1) {
				new AlertDialog.Builder(mContext)
						.setTitle(getString(R.string.tip))
						.setMessage(getString(R.string.camera_timeout))
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show()
						.setCanceledOnTouchOutside(false);
				// Both the progress dialog and the stream are ended after the time-limit dialog is
				// shown, so the dialog stays while the video stops.
				cancelInProgress();
				stopPlayback();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 检查点击摄像头是否在线
	 */
	private void checkOnlineAndPlay(AckCameraListParcel.BabyOnlineCameraInfo camera) {
		// Clears any progress dialog left from an earlier attempt before deciding whether to play.
		cancelInProgress();
		// With showSingleCamera false, every tap yields the offline tip regardless of the camera's
		// state.
		if (showSingleCamera) {
			if (camera.onLine) {
				checkNetworkAndPlay();
			} else {
				showShortToast(R.string.camera_offline_info);
			}
		} else {
			showShortToast(R.string.cameras_offline_tip);
		}
	}

	/**
	 * 获取限制播放时长
	 */
	private void requestPlayTime(String cameraId) {
		// Without a network, no limit is fetched and the timeout is never armed, so playback runs
		// unbounded.
		if (!AppUtils.isNetworkAvailable(mContext)) {
			return;
		}
		ApiRequests
				.getInstance()
				.fetchCameraPlayTimes(false,ServerConfig.CAMERA_AUTHORIZE_URL, PreferenceUtil.getInstance().getTicket(), userSession.getXxtId(),
						userSession.getSchoolId(), userSession.getRole()+"", cameraId,
						new AckHttpCallback() {
							@Override
							public void onException(Throwable e) {
								AppLog.verbose("getCameraPlayTime error" + e.getMessage());
								cancelInProgress();
								stopPlayback();
							}

							@Override
							public void onSuccess(AckBase ack, String json) {
								JSONObject object;
								try {
									object = new JSONObject(json);
									// Status is compared as text after getInt; a body without
									// status, or with a non-integer one, throws JSONException and
									// falls to the catch below.
									if (object.has("status")
											&& "1".equalsIgnoreCase(""+ object.getInt("status"))) {
										if (object.has("data")) {
											cancelInProgress();
											String value = object.getString("data");
											JSONArray array = new JSONArray(value);
											// effective_duration is read in seconds from the first
											// array element; for example, 300 gives a 300000 ms
											// delay below.
											effectiveDuration = array.getJSONObject(0).optLong("effective_duration");
											// Removing before sending leaves at most one pending
											// timeout, so switching cameras restarts the countdown
											// instead of stacking a second one.
											timeoutHandler.removeMessages(1);
											timeoutHandler.sendEmptyMessageDelayed(1,effectiveDuration * 1000);
										}
									}else if("0".equalsIgnoreCase(""+ object.getInt("status"))){
										cancelInProgress();
										stopPlayback();
										showShortToast(object.optString("errorMsg"));
									}
								} catch (JSONException e) {
									cancelInProgress();
									stopPlayback();
								}
							}

						});
	}

	/**
	 * 判断Token是否过期
	 */
	private boolean isTokenExpired() {
		// Has a side effect: it loads the stored token into accessToken even when that token is
		// about to be reported as expired.
		accessToken = PreferenceUtil.getInstance().getCameraToken();
		if (!TextUtils.isEmpty(accessToken)) {
			long tokenTime = PreferenceUtil.getInstance().getCameraTokenTime();
			long currentTime = System.currentTimeMillis();
			// The limit is 24 hours in milliseconds. A token saved 25 hours ago gives 90000000 >
			// 86400000, so it counts as expired; one saved 23 hours ago does not.
			if (currentTime - tokenTime > 86400000L) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	private void enterFullscreen() {
		// Fullscreen is set and FORCE_NOT_FULLSCREEN cleared together, so neither flag overrides
		// the other; exitFullscreen does the reverse. requestLayout makes the window re-measure.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getActivity().getWindow().getDecorView().requestLayout();

	}

	private void exitFullscreen() {
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActivity().getWindow().getDecorView().requestLayout();
	}

	/**
	 * 非WiFi网络时先提示再播放
	 */
	private void checkNetworkAndPlay() {
		// Any network type other than the string "wifi" asks the user to confirm before streaming.
		// Cancel just closes the dialog without playing.
		if (!"wifi"
				.equals(AppUtils.getNetworkType(mContext))) {
			new AlertDialog.Builder(mContext)
					.setMessage(getString(R.string.gps_play_info))
					.setPositiveButton(R.string.gps_play_goon,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									startPlayback(selectedCamera, streamType);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		} else {
			startPlayback(selectedCamera, streamType);
		}
	}

	/**
	 * 设置和发送摄像头封面
	 */
	private void uploadCoverScreenshot() {
		// Decodes the saved snapshot and converts it to PNG bytes before the progress dialog
		// appears.
		byte[] bytes = ImageUtil.bitmapToPngBytes(BitmapFactory.decodeFile(screenshotPath), true);
		showInProgress(R.string.update_device_tip, false, true);
		ApiRequests
				.getInstance()
				.uploadImage(
						userSession.getSchoolId(),
						cameraList.get(selectedIndex).cameraId,
						bytes, new HttpCallback() {
							@Override
							public void onException(Throwable e) {
								cancelInProgress();
								showShortToast("更新失败，请重试");
							}

							@Override
							public void onSuccess(MSBaseResponse b, String json) {
								cancelInProgress();
								// The screenshot dialog is dismissed only on status 1; on failure
								// it stays open so the user can retry.
								if (null != json) {
									try {
										JSONObject object = new JSONObject(json);
										if (object.has("status")
												&& "1".equals(""
														+ object.getInt("status"))) {
											showShortToast(R.string.set_cover_success);
											if (screenshotDialog != null&& screenshotDialog.isShowing()) {
												screenshotDialog.dismiss();
											}
										} else {
											String error = object.optString("errorMsg");
											if (!TextUtils.isEmpty(error)) {
												showShortToast(error);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}

						});
	}

	/**
	 * 截屏并保存到本地
	 */
	private void takeScreenshot() {
		// snapShot needs an active stream, so the user is told instead of calling it.
		if(!isPlaying){
			showShortToast(R.string.camera_cant_screenshot);
			return;
		}
		// A random UUID name keeps every screenshot in the user's picture folder from overwriting
		// an earlier one.
		screenshotPath = UserInfoManager.getInstance().getPicDir() + UUID.randomUUID().toString() + ".jpg";
		int result = playWindow.snapShot(screenshotPath);
		// Only a return value of 1 counts as success; any other value shows the error toast.
		if (result == 1) {
			// The admin flag is passed to the dialog, which offers the set-cover action through
			// the listener below.
			screenshotDialog = new ImageDialog(mContext, screenshotPath,userSession.isAdmin());
			screenshotDialog.setListener(new ImageDialog.OnSetCoverListener() {
				@Override
				public void onSetCover() {
					uploadCoverScreenshot();
				}
			});
			screenshotDialog.show();
		} else {
			showShortToast(R.string.camera_screenshot_error);
		}
	}

	private void loadCameraList() {
		// The player frame and title are shown before the network check, so they appear even when
		// the list cannot be fetched.
		binding.liveWindowFrame.setVisibility(View.VISIBLE);
		binding.tvCameraTitle.setVisibility(View.VISIBLE);
		if (!AppUtils.isNetworkAvailable(mContext))
			return;
		// The list is queried by school id with an empty user id.
		keyword = userSession.getSchoolId();
		userId = "";
		// cameraList is the same list held by cameraAdapter, so it is cleared before the request
		// and refilled in place.
		cameraList.clear();
		ApiRequests
				.getInstance()
				.fetchCameraList(
						ServerConfig.CAMERA_INFO_URL,
						PreferenceUtil.getInstance().getTicket(), userSession.getXxtId(),
						userSession.getRole(), keyword, userId,
						AppUtils.getVersionName(mContext),
						new AckHttpCallback() {

							@Override
							public void onException(Throwable e) {
								cancelInProgress();
								showShortToast("取摄像头列表报错");
							}

							@Override
							public void onSuccess(AckBase ack, String json) {
								AppLog.info("HttpAck BabyOnlineCamerasManager",json);
								cancelInProgress();
								ArrayList<AckCameraListParcel.BabyOnlineCameraInfo> infos = null;
								// Cameras are read only when the parsed payload is an
								// AckCameraListParcel; any other payload leaves infos null, and
								// nothing changes except dismissing the progress.
								if (ack.data instanceof AckCameraListParcel) {
									infos = ((AckCameraListParcel) ack.data).dataList;
								}
								if (AppUtils.isListNotEmpty(infos)) {
									cameraList.addAll(infos);
									binding.noAuthTipLayout.setVisibility(View.GONE);
									binding.camerasGrid.setVisibility(View.VISIBLE);
									if (cameraList != null
											&& cameraList.size() > 0) {
										// The adapter is filled first, then restoreSelectedCamera
										// marks the playing entry and refreshes it again.
										cameraAdapter.setCameras(cameraList,false);
										restoreSelectedCamera();
										binding.freeTipLayout.setVisibility(View.GONE);
									}
								} else if (infos != null && infos.size() == 0) {
										showShortToast(R.string.no_camera_info);
										binding.tvCameraTitle.setVisibility(View.GONE);
								}
							}
						});
	}

	/**
	 * 刷新LeCheng token
	 */
	private void refreshLechengToken() {
		if (!AppUtils.isNetworkAvailable(mContext)) {
			return;
		}
		// The token endpoint depends on whether the engine reports a teacher.
		ApiRequests
				.getInstance()
				.fetchLeChengToken(Engine.getInstance().isTeacher() ? ServerConfig.TEACHER_ACCESS_TOKEN_URL : ServerConfig.PARENT_ACCESS_TOKEN_URL,
						new HttpCallback() {
							@Override
							public void onException(Throwable e) {
								// Failure dismisses progress on the engine's current screen and
								// toasts with the engine's context, rather than using this
								// fragment's own.
								engine.getCurrentScreen().cancelInProgress();
								Toast.makeText(engine.getContext(),
										"getLechengToken 失败",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(MSBaseResponse ack,
									String json) {
								AppLog.verbose(" json=" + json);
								if (ack instanceof AckLeChengToken) {
									AckLeChengToken leChengToken = (AckLeChengToken) ack;
									if(AppUtils.isNotNull(leChengToken.mLeChengTokenInfoParcel) &&
											AppUtils.isNotNull(leChengToken.mLeChengTokenInfoParcel.mLeChengTokenInfo)){
									accessToken = leChengToken.mLeChengTokenInfoParcel.mLeChengTokenInfo.accessToken;
									// The adapter gets the new token and redraws, so grid items
									// that depend on it pick it up.
									cameraAdapter.setFilterText(accessToken);
									cameraAdapter.notifyDataSetChanged();
									// Time and token are saved together, so isTokenExpired's
									// 24-hour window starts from this refresh.
									PreferenceUtil.getInstance().setCameraTokenTime(System.currentTimeMillis());
									PreferenceUtil.getInstance().setCameraToken(accessToken);
									}
								}
							}
						});
	}

	/**
	 * 恢复最后一次播放的摄像头
	 */
	private void restoreSelectedCamera() {
		boolean playState = false;
		// Defaults to the entry at selectedIndex; the loop below overrides it when a saved camera
		// matches.
		if (cameraList.size() > 0) {
			selectedCamera = cameraList.get(selectedIndex);
		}
		for (int i = 0; i < cameraList.size(); i++) {
			// The key is videoUrl followed by channelId, matching what onStop saves. For example,
			// url "abc" and channel "1" give "abc1".
			String oldId = (cameraList.get(i).videoUrl + cameraList.get(i).channelId);
			String newId = PreferenceUtil.getInstance().getCameraLastId();
			if (oldId.equals(newId)) {
				selectedCamera = cameraList.get(i);
				selectedIndex = i;
				cameraList.get(selectedIndex).setPlaying(true);
				// The cover image and name are loaded only when a saved camera is found.
				loadCameraCover();
				playState = true;
				break;
			}
		}
		if (!playState) {
			// With no match, the first camera is only flagged as playing; selectedCamera stays at
			// the selectedIndex entry and no cover is loaded.
			cameraList.get(0).setPlaying(true);
		}
		cameraAdapter.setCameras(cameraList, false);
	}

	/**
	 * 设置摄像头封面
	 */
	@SuppressLint("HandlerLeak")
	private void loadCameraCover() {
		if (selectedCamera != null) {
			RequestOptions options = new RequestOptions();
			options.placeholder(R.drawable.live);
			options.error(R.drawable.live);
			Glide.with(mContext).load(selectedCamera.page)
					.apply(options).into(binding.imageBackground);
			binding.tvCameraName.setText(String.valueOf(selectedCamera.cameraName));
		}
	}




	public void stopPlayback() {
		// Can be called when nothing is playing. Audio is stopped first, stopRtspReal is called
		// only for an active stream, and the cover and live icon are always shown again.
		if (audioOn) {
			stopAudio();
			audioOn = false;
		}
		if (isPlaying) {
			playWindow.stopRtspReal();
		}
		isPlaying = false;
		binding.imageBackground.setVisibility(View.VISIBLE);
		binding.ivLiveIcon2.setVisibility(View.VISIBLE);
	}

	public void startPlayback(AckCameraListParcel.BabyOnlineCameraInfo camera,int streamType) {
		// Without a token, the request is dropped silently, without a toast or progress dialog.
		if (accessToken==null) {
			return;
		}
		// Initialises the window, listener and touch handling once; later calls reuse them.
		if(playWindow.getWindowListener() == null){
			playWindow.initPlayWindow(mContext, binding.liveWindowContentFrame,0);
			playerListener = new PlayWindowListener();
			playWindow.setWindowListener(playerListener);
			playWindow.openTouchListener();
		}
		showInProgress(getString(R.string.loading_data), false, true);
		// Any current stream is stopped before the new one starts; this makes camera and
		// stream-type switches work as restarts.
		stopPlayback();
		// 开始播放
		playWindow.playRtspReal(accessToken, camera.videoUrl,camera.videoUrl, camera.channelId, streamType);
		// Only role 2 gets a time limit; for other roles timeoutHandler is never armed.
		if (userSession.getRole() == 2) {
			requestPlayTime(camera.cameraId);
		}
		// Set before the SDK confirms playback. Failures reported later through onPlayerResult
		// reset it via stopPlayback.
		isPlaying = true;
	}

	/**
	 * 停止音频
	 */
	public boolean stopAudio() {
		// The SDK reports success as 1.
		int b = playWindow.stopAudio();
		return b == 1;
	}

	@Override public void handleMessage(Bundle msg) {

	}
	@Override public void onActivityResult(int resultCode, int requestCode, Intent data) {

	}
	@Override public void onClick(final View view) {
		int id = view.getId();
		if (id == R.id.img_back) {
			// Outside landscape, back leaves the screen and shuts the shared executor down. In
			// landscape it only returns to portrait.
			if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				if (ExecutorHolder.executor != null) {
					AppLog.info("LorreNoManager sExecutor shutdown----");
					ExecutorHolder.executor.shutdown();
				}
				onBack();
				getActivity().overridePendingTransition(0, R.anim.roll_down);
			} else {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

		} else if (id == R.id.expand_view_iv) {
			// Rotation is allowed only while a stream is active. onConfigurationChanged then
			// resizes the frame to match.
			if (!isPlaying) {
				return;
			}
			getActivity().setRequestedOrientation(getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ?
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (id == R.id.img_time_config) {
			engine.showScreenWithHistory(164);
		} else if (id == R.id.img_screenshot) {// 截屏
			takeScreenshot();
		} else if (id == R.id.txt_set_cover) {
			engine.showScreen(120, PhotoBucketState.getInstance().getFromState() != 67);
		} else if (id == R.id.img_play) {
			AckCameraListParcel.BabyOnlineCameraInfo camera = null;
			// When playFirstCamera is set, the first list entry is used without a null check;
			// otherwise a missing selection shows a toast and stops.
			if (playFirstCamera) {
				camera = cameraList.get(0);
			} else {
				if (selectedCamera == null) {
					showShortToast(R.string.no_camera_info);
					return;
				}
				camera = selectedCamera;
			}
			checkOnlineAndPlay(camera);
		} else if (id == R.id.stream_sub_btn) {//摄像头播放模式
			try {
				// A tap on the stream type already in use is ignored. A different type restarts
				// the current camera with it.
				if (this.streamType != 1) {
					showInProgress("正在切换", false, true);
					streamType = 1;
					startPlayback(selectedCamera, streamType);
				}
			} catch (Exception e) {
				AppLog.error("SSYSSY", e.toString());
				e.printStackTrace();
			}
			return;
		} else if (id == R.id.stream_main_btn) {//摄像头播放模式
			try {
				if (this.streamType != 0) {
					showInProgress("正在切换", false, true);
					streamType = 0;
					startPlayback(selectedCamera, streamType);
				}
			} catch (Exception e) {
				AppLog.error("SSYSSY", e.toString());
				e.printStackTrace();
			}
			return;
		}
	}


	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait layout is used only when neither the new configuration nor the requested
		// orientation is landscape.
		orientation = newConfig.orientation;
		int intPortrait = getActivity().getRequestedOrientation();
		if ((orientation != Configuration.ORIENTATION_LANDSCAPE) && (intPortrait != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
			AppLog.info("SSYSSY","onConfigurationChanged-----PORTRAIT");
			binding.titleIcon.setBackgroundResource(R.drawable.view_expand_icon);
			exitFullscreen();
			binding.layoutNavigation.setVisibility(View.VISIBLE);
			binding.liveWindowFrame.getLayoutParams().width = portraitWidth;
			// Portrait keeps a 16:9 frame across the width, using integer division: a 1080 px
			// width gives 1080*9/16 = 607 px height.
			binding.liveWindowFrame.getLayoutParams().height = portraitWidth * 9 / 16;
		} else {
			AppLog.info("SSYSSY","onConfigurationChanged-----LANDSCAPE");
			binding.titleIcon.setBackgroundResource(R.drawable.view_zoom_out_icon);
			enterFullscreen();
			// In landscape the frame fills the screen: the width becomes the saved screen height
			// and the height the saved screen width, with no aspect-ratio correction.
			binding.liveWindowFrame.getLayoutParams().width = landscapeWidth;
			binding.liveWindowFrame.getLayoutParams().height = portraitWidth;
		}

	}
	@Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The binding must exist before onInitData and onInitEvent run, since both touch its
		// views; container must be non-null because mContext is taken from it.
		this.binding = DataBindingUtil.inflate(inflater, R.layout.media_player_dtbng_screen, container, false);
		binding.setViewModel(this);
		mContext = container.getContext();
		onInitData();
		onInitEvent();
		return binding.getRoot();
	}

	@Override protected void onInitData() {
		application = MSApplication.getInstance();
		userSession = UserInfoManager.getInstance().getUserInfo();
		// The SDK host is set before any playWindow call.
		LCOpenSDK_Api.setHost("openapi.lorreno.cn:443");
		// This progress dialog is dismissed by the camera-list callbacks; if the network check
		// returns early it stays up.
		showInProgress(R.string.loading_data, true, true);
		// The token refresh runs asynchronously and in parallel with the list request, so a quick
		// play tap may still use the stored token.
		if (isTokenExpired()) {
			refreshLechengToken();
		}
		cameraAdapter = new CameraListAdapter(mContext, cameraList, userSession.isAdmin());
		binding.camerasGrid.setAdapter(cameraAdapter);
		loadCameraList();
		binding.titleIcon.setBackgroundResource(R.drawable.view_expand_icon);
		// Screen width and height are read here before any rotation, so the frame can be resized
		// later without re-measuring.
		portraitWidth = getResources().getDisplayMetrics().widthPixels;
		landscapeWidth = getResources().getDisplayMetrics().heightPixels;
		binding.liveWindowFrame.getLayoutParams().width = portraitWidth;
		binding.liveWindowFrame.getLayoutParams().height = portraitWidth * 9 / 16;

	}

	@Override protected void onInitEvent() {
		binding.camerasGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				binding.tvCameraName.setText(String.valueOf(cameraList.get(position).cameraName));
				// Only online cameras move the selection and the playing flag; tapping an offline
				// one leaves the previous selection in place.
				if (cameraList.get(position).onLine) {
					cameraList.get(selectedIndex).setPlaying(false);
					selectedIndex = position;
					selectedCamera = cameraList.get(position);
					cameraList.get(position).setPlaying(true);
					cameraAdapter.setCameras(cameraList, false);
				}
				// 无论摄像头在线与否都调用
				checkOnlineAndPlay(cameraList.get(position));
				RequestOptions options = new RequestOptions();
				options.placeholder(R.drawable.live);
				// The cover shown is always selectedCamera's, so after an offline tap it stays on
				// the previously selected camera.
				Glide.with(CameraPlayScreen.this).load(selectedCamera.page).apply(options).into(binding.imageBackground);
			}
		});
	}

	@Override public void onPause() {
		super.onPause();
		// The stream and the pending time limit both end when the screen pauses; neither resumes
		// on its own.
		stopPlayback();
		if(timeoutHandler != null) {
			timeoutHandler.removeMessages(1);
		}
	}

	@Override public void onStop() {
		super.onStop();
		if (selectedCamera != null) {
			// Saves the same videoUrl plus channelId key that restoreSelectedCamera looks for on
			// the next visit.
			PreferenceUtil.getInstance().setCameraLastId(selectedCamera.videoUrl + selectedCamera.channelId);
		}
	}

	@Override public void refresh(boolean isFill) {

	}

	/**
	 * Receives play-window touches and player events. Any view change is posted through uiHandler.
	 */
	class PlayWindowListener extends LCOpenSDK_EventListener {

		@Override public void onControlClick(int windowId, float xInView, float yInView) {
			int visibility = binding.streamModeSwitchBar.getVisibility();
			// The stream bar and navigation toggle together, keyed off the stream bar; if it is
			// INVISIBLE neither case matches and nothing changes.
			switch (visibility) {
				case View.GONE:
					binding.streamModeSwitchBar.setVisibility(View.VISIBLE);
					binding.layoutNavigation.setVisibility(View.VISIBLE);
					break;
				case View.VISIBLE:
					binding.streamModeSwitchBar.setVisibility(View.GONE);
					binding.layoutNavigation.setVisibility(View.GONE);
					break;
			}
		}

		@Override public void onWindowDBClick(int windowId, float xInView, float yInView) {

		}

		/**
		 * Returning true accepts every slide, so onSlipping receives the pan distances.
		 */
		@Override public boolean onSlipBegin(int windowId, Direction d, float xInView, float yInView) {
			return true;
		}

		public void onSlipping(int windowId,
				Direction d, float xInView,
				float yInView, float xDistance,
				float yDistance) {
			// Pan and zoom are applied only while a stream is active.
			if (playWindow != null && isPlaying) {
				playWindow.doTranslate(xDistance, yDistance);
			}
		}

		@Override public void onSlipEnd(int windowId, Direction d, float xInView, float yInView) {

		}

		@Override public void onZooming(int windowId, float fDScale) {
			if (playWindow != null && isPlaying) {
				playWindow.doScale(fDScale);
			}
		}

		@Override public void onZoomEnd(int windowId, ZoomType type) {

		}

		@Override public void onWindowLongPressBegin(int windowId, Direction d, float xInView, float yInView) {
		}

		@Override public void onWindowLongPressEnd(int windowId) {

		}

		/**
		 * Code 99, or one of the listed msg values, is treated as a failure: progress closes,
		 * playback stops, an error toast shows and a fresh token is requested for the next
		 * attempt. Other results are ignored.
		 */
		@Override public void onPlayerResult(int windowId, String msg, int code) {
			if(code == 99){
				if (uiHandler == null) {
					return ;
				}
				uiHandler.post(new Runnable() {
					public void run() {
						cancelInProgress();
						stopPlayback();
						showShortToast(R.string.camera_play_error);
						refreshLechengToken();
					}
				});
				return;
			}
			if (msg.equals("0") ||
					msg.equals("1") ||
					msg.equals("3") ||
					msg.equals("7")) {
				if (uiHandler == null) {
					return ;
				}
				uiHandler.post(new Runnable() {
					public void run() {
						cancelInProgress();
						stopPlayback();
						showShortToast(R.string.camera_play_error);
						refreshLechengToken();
					}
				});
			}
		}

		/**
		 * Once frames arrive, the cover image and live icon are hidden so the video shows;
		 * stopPlayback shows them again.
		 */
		@Override public void onPlayBegan(int windowId) {
			if (uiHandler == null) {
				return ;
			}
			uiHandler.post(new Runnable() {
				public void run() {
					cancelInProgress();
					binding.ivLiveIcon2.setVisibility(View.GONE);
					binding.imageBackground.setVisibility(View.GONE);

				}
			});
		}

		/**
		 * Each callback's bytes are appended to streamCallback.ts in the app's files directory.
		 * The stream is opened and closed per call, so the file grows for as long as callbacks
		 * arrive.
		 */
		@Override public void onStreamCallback(int windowId, byte[] bytes, int frameType) {
			AppLog.debug("XXT", "LCOpenSDK_EventListener::onStreamCallback-size : " + frameType);


			try {
				String filePath = mContext.getFilesDir().getPath()+"/streamCallback.ts";
				FileOutputStream fos = new FileOutputStream(filePath,true);
				try {
					fos.write(bytes);
				} finally {
					fos.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

	}

}
