/*
 * Runs a scan-to-login screen. The preview surface's callbacks open the camera through
 * CameraManager and start a CaptureActivityHandler, and DecodeHandler reads getCameraManager(),
 * getFramingRect() and getHandler() from this fragment to decode frames and post results.
 * handleDecode takes a decoded Result. An http or https text with QrLogin, qrid and fun markers is
 * rewritten into an update URL and posted, and the JSON reply becomes a Message for submitHandler,
 * which picks the next screen or shows a dialog. Other texts are shown in a panel. The camera and
 * handler are rebuilt on every onResume and torn down in onPause.
 */
package com.obnolio.xiaoxuntong.screens.zxing.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.screens.zxing.camera.CameraManager;
import com.obnolio.xiaoxuntong.screens.zxing.utils.BeepManager;
import com.obnolio.xiaoxuntong.screens.zxing.utils.CaptureActivityHandler;
import com.obnolio.xiaoxuntong.screens.zxing.utils.InactivityTimer;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.google.zxing.Result;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Screen that opens the camera, scans codes on a background thread and
 * handles the scanned login link.
 */
public final class CaptureActivity extends BaseScreenFragment implements SurfaceHolder.Callback {

    private static final String TAG = "a";
    private InactivityTimer feedbackManager;
    private BeepManager inactivityTimer;
    private CameraManager cameraManager;
    /**
     * Null from onResume until initCamera succeeds, and again after onPause. While it is null,
     * DecodeHandler gets null from getHandler and drops its result.
     */
    private CaptureActivityHandler handler;
    private SurfaceView previewSurface = null;
    private RelativeLayout captureContainer;
    private RelativeLayout cropView;
    private RelativeLayout sendFlowerPanel;
    private Button confirmButton;
    private Button cancelButton;
    private ImageView dividerLine;
    private RelativeLayout cropExpandView;
    /**
     * Crop of the rotated preview frame in camera pixels. It stays null until updateFramingRect
     * runs, and while it is null DecodeHandler builds no luminance source and reports each frame
     * as failed.
     */
    private Rect framingRect = null;
    /**
     * Tells onResume whether to open the camera at once or wait for surfaceCreated. It also tells
     * onPause whether to remove the surface callback.
     */
    private boolean hasSurface = false;
    private ImageView scanLine;
    private Engine engine;
    private AlertDialog mDialog;
    private Context context;

    /**
     * Handles the result of the login submit.
     */
    @SuppressLint("HandlerLeak")
    private Handler submitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppLog.info("submithandler", "CaptureScreenhttpreturn");
            // Called for every reply, matching the showInProgress call that handleDecode makes
            // before posting.
            cancelInProgress();
            // what carries the reply's status and arg1 its state. Status 1 goes to screen 157.
            // Status 0 with state 5 or 6 goes to screen 158, and postLoginUrl's network and parse
            // failures also land there because they send 0 and 5. Any other status 0 shows msg.obj
            // in a dialog. Other status values only reach cancelInProgress.
            if (msg.what == 1) {
                engine.showScreenWithHistory(157);
            } else if (msg.what == 0) {
                if (msg.arg1 == 6 || msg.arg1 == 5) {
                    engine.showScreenWithHistory(158);
                } else {
                    // A screen left before the answer came has no resources to read the dialog's words from.
                    if (!isAdded()) {
                        return;
                    }
                    mDialog = new AlertDialog.Builder(engine.getActivity()).setTitle(getString(AppResources.StringRes.tip))
                            .setMessage((String) msg.obj)
                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // Returning true for a back event with no repeats consumes it,
                                    // so back alone does not dismiss the dialog and the confirm
                                    // button is the way out.
                                    return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
                                }
                            })
                            .setPositiveButton(getString(AppResources.StringRes.confirm),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            engine.showScreenWithHistory(2);
                                        }
                                    })
                            .show();
                }
            }
        }
    };


    /**
     * Does nothing if CameraManager already reports the camera open, so a repeated call is
     * harmless. An IOException or RuntimeException from opening the camera or from
     * updateFramingRect falls through to showCameraError. For example, a container of width 0
     * makes the framing division throw ArithmeticException, which lands there.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // onResume nulls handler before calling here, so each resume gets a new handler.
            // updateFramingRect must follow openDriver because it reads the camera resolution.
            if (handler == null) {
                handler = new CaptureActivityHandler(this, cameraManager, 768);
            }
            updateFramingRect();
            return;
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        showCameraError();
    }


    /**
     * Must run after engine is set, because it builds InactivityTimer and BeepManager from
     * engine.getActivity(). The scan line moves from the top of its parent down to 0.9 of the
     * parent height over 4000 ms and restarts forever.
     */
    private void initViews(View view) {
        TopBar topBar = (TopBar) view.findViewById(AppResources.IdRes.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(AppResources.StringRes.qr_scan_login);
        topBar.getRightBtn().setVisibility(View.GONE);
        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                engine.showScreenWithHistory(2);
            }
        });


        previewSurface = (SurfaceView) view.findViewById(AppResources.IdRes.capture_preview);
        captureContainer = (RelativeLayout) view.findViewById(AppResources.IdRes.capture_container);
        cropView = (RelativeLayout) view.findViewById(AppResources.IdRes.capture_crop_view);
        cropExpandView = (RelativeLayout) view.findViewById(AppResources.IdRes.capture_crop_expand_view);
        scanLine = (ImageView) view.findViewById(AppResources.IdRes.capture_scan_line);
        feedbackManager = new InactivityTimer(engine.getActivity());
        inactivityTimer = new BeepManager(engine.getActivity());
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
        anim.setDuration(4000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(anim);

        // Only looked up here; handleDecode sets the panel's text, button visibility and listeners
        // for each result.
        sendFlowerPanel = (RelativeLayout) view.findViewById(AppResources.IdRes.send_flower_panel);
        confirmButton = (Button) view.findViewById(AppResources.IdRes.confirm_btn);
        cancelButton = (Button) view.findViewById(AppResources.IdRes.cancel_btn);
        dividerLine = (ImageView) view.findViewById(AppResources.IdRes.divider_line2);

        View bottomContainer = view.findViewById(AppResources.IdRes.bottom_container);
        bottomContainer.setVisibility(View.GONE);
    }

    /**
     * 向服务器发送扫码信息
     *
     * @param url url
     */
    private void postLoginUrl(final String url) {

        // The request carries no form fields; the login data travels in the URL path built by
        // handleDecode.
        TreeMap<String, String> paramsMap = new TreeMap<>();

        HttpController.INSTANCE.doPost(url, paramsMap, new HttpCallback() {

            @Override
            public void onException(Throwable throwable) {
                // A network failure is reported as status 0, state 5, which submitHandler turns
                // into screen 158.
                Message msg = Message.obtain();
                msg.what = 0;
                msg.arg1 = 5;
                msg.obj = "联网异常，请重试";
                submitHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(MSBaseResponse msBaseResponse, String jsonResult) {
                AppLog.info("onSuccess url=" + url + " json=" + jsonResult);
                Message msg = Message.obtain();
                try {
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    // optInt gives 0 for a missing key. A reply without status therefore takes the
                    // status-0 path, and one without state shows the dialog, whose text is null if
                    // msg is absent.
                    int status = jsonObject.optInt("status");
                    int state = jsonObject.optInt("state");
                    String message = (String) jsonObject.opt("msg");
                    msg.what = status;
                    msg.arg1 = state;
                    msg.obj = message;
                    submitHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 0;
                    msg.arg1 = 5;
                    msg.obj = "联网异常，请重试";
                    submitHandler.sendMessage(msg);
                }
            }
        });

    }

    private void setupExtras() {
    }

    /**
     * Both listeners are empty, so closing the dialog leaves the screen as it is without a camera.
     */
    private void showCameraError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(engine.getActivity());
        builder.setTitle(this.getString(AppResources.StringRes.app_name));
        builder.setMessage("相机打开出错，请稍后重试");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        mDialog = builder.show();
    }

    /**
     * Maps the crop view from screen pixels to camera pixels. Resolution y is used as the width
     * and x as the height because DecodeHandler rotates each frame and swaps its sides. Example: a
     * 1920x1080 resolution gives sWidth 1080 and sHeight 1920. A 720x1280 container with a 400x400
     * crop at (160, 300), measured after the status bar, gives the rect (240, 450, 840, 1050).
     * Integer division truncates.
     */
    private void updateFramingRect() {
        int sWidth = cameraManager.getCameraResolution().y;
        int sHeight = cameraManager.getCameraResolution().x;

        int[] fLocation = new int[2];
        cropExpandView.getLocationInWindow(fLocation);
        int x = fLocation[0];
        int y = fLocation[1];
        // The status bar height is taken off the window y; it is 0 when the lookup fails.
        y -= getStatusBarHeight();
        int width = cropExpandView.getWidth();
        int height = cropExpandView.getHeight();
        int sx = 0;
        int sy = 0;
        int swidth = 0;
        int sheight = 0;

        int cWidth = captureContainer.getWidth();
        int cHeight = captureContainer.getHeight();

        sx = x * sWidth / cWidth;
        sy = y * sHeight / cHeight;
        swidth = width * sWidth / cWidth;
        sheight = height * sHeight / cHeight;
        framingRect = new Rect(sx, sy, sx + swidth, sy + sheight);
    }

    /**
     * Reads the status bar dimension id by reflection on the platform's internal dimen class and
     * converts it with getDimensionPixelSize. Any failure in that chain returns 0.
     */
    private int getStatusBarHeight() {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, sbar = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }

    private void disableFullscreen() {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().getDecorView().requestLayout();
    }

    public Rect getFramingRect() {
        return framingRect;
    }

    @Override
    public void refresh(boolean isNeedUpdate) {
    }

    /**
     * Gives scan feedback first, then sorts the text into three cases: not http(s), a login link,
     * or any other link.
     */
    public void handleDecode(Result rawResult, Bundle bundle) {
        final String result = rawResult.getText();

        feedbackManager.restartTask();
        inactivityTimer.playBeepAndVibrate();

        // For text that is not a link, the confirm button and divider are hidden, and cancel hides
        // the panel and returns to screen 2.
        if (!result.startsWith("http://") && !result.startsWith("https://")) {
            sendFlowerPanel.setVisibility(View.VISIBLE);
            TextView msg = (TextView) sendFlowerPanel.findViewById(AppResources.IdRes.message);

            msg.setText(result + "是无效链接");
            confirmButton.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);

            cancelButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendFlowerPanel.setVisibility(View.GONE);
                    engine.showScreenWithHistory(2);
                }
            });
        } else {

            AppLog.verbose("zx rawResult=" + result);
            int index_pos = result.indexOf("QrLogin");
            int index_qrid = result.indexOf("qrid");
            // Searching for fun from index_qrid + 6 keeps index_fun - 1 at or past index_qrid + 5,
            // so the substring below never gets a reversed range. The && stops before it when any
            // index is -1.
            int index_fun = result.indexOf("fun", index_qrid + 6);

            // For text ending in QrLogin/qrid/42/fun/1, the digits between the separator after
            // qrid and the one before fun are 42. That makes qrid 42 and qrid_str qrid/42/, and
            // QrLoginURL ends at QrLogin. scanURL becomes that prefix plus
            // /updateState/state/2/qrid/42/.
            if (index_pos != -1
                    && index_qrid != -1
                    && index_fun != -1
                    && result.substring(index_qrid + 5, index_fun - 1).matches("\\d+")) {
                String QrLoginURL = result.substring(0, index_pos + "QrLogin".length());
                String qrid_str = result.substring(index_qrid, index_fun);
                // skip "qrid" and the following separator
                int qrid = Integer.parseInt(result.substring(index_qrid + 5, index_fun - 1));

                AppLog.info("zx QrLogin=" + QrLoginURL + ";qrid_str=" + qrid_str + "qrid=" + qrid);

                // Stored on the Engine singleton before the connection check, so they are written
                // even when nothing is posted.
                engine.tempNote = qrid_str;
                engine.lastState = qrid;
                engine.tempInfo = QrLoginURL;

                String scanURL = (String) TextUtils.concat(QrLoginURL, "/updateState/state/", "2/", qrid_str);

                AppLog.verbose("zx handleDecode scanURL=" + scanURL);
                // Without a connection nothing is posted and no progress is shown.
                if (!checkNetConnected()) {
                    return;
                }
                showInProgress(AppResources.StringRes.wait, true, true);
                postLoginUrl(scanURL);
                return;
            }

            // Any other http(s) link, including one with QrLogin markers whose qrid part is not
            // all digits, asks before handing the text to ACTION_VIEW.
            sendFlowerPanel.setVisibility(View.VISIBLE);
            TextView msg = (TextView) sendFlowerPanel.findViewById(AppResources.IdRes.message);
            msg.setText("可能存在风险，是否打开此链接？" + result);
            // Listeners are replaced on each result, so the buttons act on the latest scanned
            // text.
            confirmButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(result);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    sendFlowerPanel.setVisibility(View.GONE);
                }
            });

            cancelButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendFlowerPanel.setVisibility(View.GONE);
                    engine.showScreenWithHistory(2);
                }
            });
        }

    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * DecodeHandler reads the preview size from this to rotate each frame.
     */
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void handleMessage(Bundle bundle) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBack() {
        engine.goBackDefault();
    }

    /**
     * engine must be set before initViews, which uses engine.getActivity(). Fullscreen is turned
     * off before the layout is inflated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.info("onCreateView");
        disableFullscreen();
        View root = inflater.inflate(AppResources.LayoutRes.activity_capture, container, false);
        engine = Engine.getInstance();
        context = root.getContext();
        engine.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews(root);
        setupExtras();

        return root;
    }

    @Override
    public void onDestroy() {
        feedbackManager.cancel();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The capture handler is quit and nulled before closeDriver, so from then on the decode
        // thread gets null from getHandler.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        feedbackManager.stopTimer();
        inactivityTimer.close();
        cameraManager.closeDriver();
        // When a surface exists, the callback stays registered so that surfaceDestroyed can still
        // clear hasSurface.
        if (!hasSurface) {
            SurfaceView surfaceView = previewSurface;
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // CameraManager is created here, not in onCreateView().
        cameraManager = new CameraManager(engine.getActivity());

        // Cleared so that initCamera builds a new CaptureActivityHandler for this CameraManager.
        handler = null;

        // If the surface is already alive, surfaceCreated has already fired and the camera is
        // opened here. Otherwise surfaceCreated opens it once the surface appears.
        if (hasSurface) {
            SurfaceView surfaceView = previewSurface;
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            initCamera(surfaceHolder);
        } else {
            SurfaceView surfaceView = previewSurface;
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
        }
        feedbackManager.startMonitoring();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The flag keeps a repeated surfaceCreated from calling initCamera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(surfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared so the next onResume waits for surfaceCreated instead of opening the camera on a
        // surface that is gone.
        hasSurface = false;
    }

}
