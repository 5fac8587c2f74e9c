/*
 * Hosts a WebView that loads the campus URL with an encrypted "sid" query parameter built from the
 * current user. The page reaches native code through the "eduJSBridge" object: eduJSCallNative
 * starts the camera (request 200) or the album (request 300). onActivityResult turns the result
 * into a file path. compressImage then shrinks and crops the image, base64-encodes it and pushes
 * it to the page's eduNativeCallJS. HTML file inputs follow a second path: FileChooserChromeClient
 * stores the WebView callback and opens the EasyPhotos picker (request 59999), whose result is
 * cropped and handed back as a content URI. photoFile and photoUri carry state from openCamera to
 * onActivityResult, and the two callback fields stay pending until onActivityResult or
 * cancelFileChooser answers and clears them.
 */
package com.obnolio.xiaoxuntong.ztzhxy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.util.AesCipher;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.CustomWebViewClient;
import com.obnolio.xiaoxuntong.util.ImageType;
import com.obnolio.xiaoxuntong.util.MediaFileUtil;
import com.obnolio.xiaoxuntong.util.FileUtils;
import com.obnolio.xiaoxuntong.util.ImageUtils;
import com.obnolio.xiaoxuntong.util.image.ImageCompressor;
import com.obnolio.xiaoxuntong.util.image.MSImageCompressGear;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ZTWebActivity extends AppCompatActivity {

    private WebView webView;
    /**
     * Pending multi-URI callback from onShowFileChooser. It is answered once, with the cropped
     * image URI or with null, then set to null.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Output target given to the camera and read back for the pre-N path. The album and picker
     * branches also overwrite it with their own URIs.
     */
    private Uri photoUri;
    /**
     * File the camera writes into. onActivityResult reads its path on N and above.
     */
    private File photoFile;
    /**
     * Single-URI callback from the openFileChooser overloads. It is answered and cleared the same
     * way as filePathCallback.
     */
    private ValueCallback<Uri> fileCallback;
    private Gson gson;
    private TopBar topBar;

    /**
     * Center-crops srcBmp to the largest region with aspect ratioX:ratioY without scaling. It
     * returns null if createBitmap throws. Both branches of each ratio case put the crop in the
     * middle of the longer axis.
     */
    public static Bitmap scaleAndCropBitmap(Bitmap srcBmp, float ratioX, float ratioY) {
        float bmpWidth = srcBmp.getWidth();//真实图片的宽
        float bmpHeight = srcBmp.getHeight();//真实图片的高

        AppLog.debug("scaleBitmap", "width:" + bmpWidth + "---height:" + bmpHeight);
        float x;
        float y;
        float cutX;
        float cutY;
        if (ratioX > ratioY) {
            float newHeight = bmpWidth / (ratioX / ratioY);
            if (bmpHeight > newHeight) {
                y = (bmpHeight - newHeight) / 2;
                cutY = newHeight;//the cut height of original bitmap
                x = 0;
                cutX = bmpWidth;//the cut width of original bitmap
            } else {
                float newWidth = bmpHeight * (ratioX / ratioY);//the cut width of original bitmap
                y = 0;
                cutY = bmpHeight;
                x = (bmpWidth - newWidth) / 2;
                cutX = newWidth;
            }
        } else if (ratioX < ratioY) {
            // Taller-than-wide target. For example, a 1000x1000 image with 358:441 gives newWidth
            // = 1000/(441/358) ≈ 811.8. Since 1000 > 811.8, the crop starts at x ≈ 94 and keeps
            // the full height.
            float newWidth = bmpHeight / (ratioY / ratioX);//the cut width of original bitmap
            if (bmpWidth > newWidth) {
                y = 0;
                cutY = bmpHeight;
                x = (bmpWidth - newWidth) / 2;
                cutX = newWidth;
            } else {
                float newHeight = bmpWidth * (ratioY / ratioX);//the cut height of original bitmap
                x = 0;
                cutX = bmpWidth;
                y = (bmpHeight - newHeight) / 2;
                cutY = newHeight;
            }
        } else {
            //设置截取裁剪实际宽高为真实宽高。
            if (bmpWidth > bmpHeight) {
                // Equal ratios give a centered square with the side of the shorter edge. For
                // example, 1200x800 starts at x = 200 with an 800x800 cut.
                x = (bmpWidth - bmpHeight) / 2;//the start x point for cut
                cutX = bmpHeight;//width for cut
                y = 0;
                cutY = bmpHeight;
            } else {
                y = (bmpHeight - bmpWidth) / 2;//the start y point for cut
                cutX = bmpWidth;//width for cut
                cutY = bmpWidth;
                x = 0;
            }

        }
        try {
            // The float offsets and sizes are truncated to int here, so the cut can be a pixel
            // smaller than the computed value.
            Bitmap bmp = Bitmap.createBitmap(srcBmp, (int) x, (int) y, (int) cutX, (int) cutY, null, false);
            return bmp;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Does nothing for a null or empty path, so callers can pass whatever onActivityResult
     * produced. Compression runs through a callback: a JPEG bounded by 716x882 is cropped to
     * 358:441 and saved next to the compressed file with an "_c.jpg" suffix. It is then sent to
     * the page as base64. The reply always uses call_name "camera_image", even for album images.
     */
    private void compressImage(String photoPath) {
        if (!TextUtils.isEmpty(photoPath)) {
            ImagePayload imagePayload = new ImagePayload();

            ImageCompressor.with(this).load(new File(photoPath)).setImageType(ImageType.JPEG)
                    .setCompressGear(MSImageCompressGear.CUSTOM_GEAR).setMaxHeight(441 * 2).setMaxWidth(358 * 2)
                    .launch(new ImageCompressor.CompressCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            // Decodes the compressed output, not the original photo, so the crop
                            // works on the bounded size.
                            Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath());
                            Bitmap bitmap = scaleAndCropBitmap(src, 358F, 441F);
                            File compressed = new File(file.getParentFile(), file.getName() + "_c.jpg");

                            // If saving fails, no reply reaches the page for this request.
                            boolean b = ImageUtils.saveBitmap(bitmap, compressed.getPath(), 100);
                            if (b) {
                                imagePayload.image_b64 = encodeFileToBase64(compressed);
                                JsResponse response = new JsResponse();
                                response.error_msg = "success";
                                response.call_name = "camera_image";
                                response.data = imagePayload;
                                String jsonData = gson.toJson(response);
                                callJs(jsonData);
                            }


                        }

                        @Override
                        public void onError(Throwable e) {
                            // error_code keeps its default 0 here as well. Only the message and
                            // the missing data mark the failure.
                            JsResponse response = new JsResponse();
                            response.error_msg = String.valueOf(e.getMessage());
                            response.call_name = "camera_image";
                            callJs(gson.toJson(response));
                        }
                    });
        }
    }


    /**
     * On N and above it builds a FileProvider URI whose authority is the package name plus
     * ".authority". Older versions get a plain file URI.
     */
    private Uri toContentUri(@NonNull File imagePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(this, MSApplication.getInstance().getPackageName() + ".authority", imagePath);
        } else {
            return Uri.fromFile(imagePath);
        }
    }

    /**
     * The left button walks back through web history before closing. The exit button closes the
     * activity at once.
     */
    private void initTopBar() {
        topBar = findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(5);
        topBar.getLeftBtn().setVisibility(View.VISIBLE);
        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });
        topBar.getExit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Embeds the JSON inside a single-quoted JavaScript string literal in a javascript: URL, which
     * calls the page's eduNativeCallJS function.
     */
    private void callJs(String jsonData) {
        Log.d("eduJSCallNative", "发送至JS端的数据: " + jsonData);
        webView.loadUrl("javascript:eduNativeCallJS('" + jsonData + "')");
    }

    /**
     * Runs only after the camera and storage permission groups are granted. It creates the target
     * file, builds an output URI for it and starts the capture with request code 200. photoFile
     * and photoUri must survive until onActivityResult reads them.
     */
    private void openCamera() {
        PermissionUtils.permission("android.permission-group.CAMERA", "android.permission-group.STORAGE").callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    //指定开启系统相机的Action
                photoFile = new File(MediaFileUtil.createImageFile().getAbsolutePath());

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    photoUri = Uri.fromFile(photoFile);//将File对象转换为Uri并启动照相程序
                } else { //7.0调用系统相机拍照不再允许使用Uri方式，应该替换为FileProvider

                    // The parent directory must exist before the file is given to the camera app
                    // through a content URI.
                    if (!photoFile.getParentFile().exists()) {
                        photoFile.getParentFile().mkdirs();
                    }

                    photoUri = toContentUri(photoFile);//将File对象转换为Uri并启动照相程序
                    // Lets the camera app use the content URI that the intent carries.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, 200);
            }

            @Override
            public void onDenied() {
                Toast.makeText(ZTWebActivity.this, "请打开相机权限", Toast.LENGTH_SHORT).show();
            }
        }).request();
    }

    /**
     * Opens the system image picker. Request code 300 is matched in onActivityResult, where the
     * returned URI is resolved to a file path.
     */
    private void openAlbum() {
        Intent i = new Intent(Intent.ACTION_PICK, null);

        i.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        startActivityForResult(i, 300);
    }

    /**
     * Maps the user's role 1 to "3", 3 to "1", and any other role to "2". It puts the role with
     * the phone number, user ids and platform into JSON, then encrypts that JSON URL-safe with the
     * engine's AES key and IV. On JSONException the method returns the empty string.
     */
    private String generateSid() {
        String sid = "";
        try {
            JSONObject sidJson = new JSONObject();
            UserInfo2 userInfo2 = UserInfoManager.getInstance().getUserInfo();
            String role = "2";
            if (userInfo2.getRole() == 1) {
                role = "3";
            } else if (userInfo2.getRole() == 3) {
                role = "1";
            }
            sidJson.put("role", role);
            sidJson.put("mobile", userInfo2.getPhoneNumber());
            sidJson.put("uid", String.valueOf(userInfo2.getUserId()));
            sidJson.put("xxt_userid", userInfo2.getXxtId());
            sidJson.put("platform", "android");
            sid = AesCipher.getInstance(Engine.getInstance().getAesKey(), Engine.getInstance().getAesIv()).encryptUrlSafe(sidJson.toString());
            AppLog.debug("getSid", "sid=" + sid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sid;
    }

    private void requestFilePermission() {
        // RxPermissions emits one boolean that is true only when all three permissions are
        // granted. If any permission is denied, the pending WebView callbacks are answered with
        // null so the page's file input is released.
        new RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(granted -> {
            // open the album picker once all permissions are granted
            if (granted) {
                // Picks a single photo, with request code 59999. It uses a fixed FileProvider
                // authority string rather than the package-derived one from toContentUri.
                EasyPhotos.createAlbum(this, true, new GlideImageLoader())
                        .setFileProviderAuthority("com.obnolio.xiaoxuntongTeacher.authority").setCount(1).start(59999);
            } else {
                cancelFileChooser();
            }
        });
    }

    /**
     * Answers every pending callback with null, then clears it so a later result cannot deliver to
     * it again.
     */
    private void cancelFileChooser() {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /**
     * 将图片转换成Base64编码的字符串
     */
    public String encodeFileToBase64(File file) {
        // Reads the whole file into an array the size of the file and encodes it. NO_WRAP keeps
        // the output on one line, since the result is placed inside the javascript: URL that
        // callJs builds. If reading fails, the method returns null.
        String base64 = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);

            byte[] b = new byte[(int) file.length()];
            inputStream.read(b);
            base64 = Base64.encodeToString(b, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }

    public void goBackOrFinish() {
        // The back button and the top-left button navigate the page history first. They only close
        // the activity when no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * js String eduJSCallNative(json)
     */
    @JavascriptInterface
    public void eduJSCallNative(String data) {
        Log.d("eduJSCallNative", "JS端传过来的数据: " + data);
        // Parses the request as a raw JsRequest. Only call_name is used here, and the data field
        // is ignored.
        JsRequest request = gson.fromJson(data, new TypeToken<JsRequest>() {
        }.getType());

        // Any other call_name is silently ignored.
        switch (request.call_name) {
            case "camera_image":
                openCamera();
                break;
            case "album_image":
                openAlbum();
                break;
        }
    }

    /**
     * Adapts Glide to the image-loading interface that the EasyPhotos picker expects.
     */
    class GlideImageLoader implements ImageEngine {

        @Override
        public Bitmap getCacheBitmap(Context context, String imagePath, int maxWidth, int maxHeight) throws Exception {
            // submit().get() blocks the calling thread until Glide has decoded the bitmap within
            // the requested bounds.
            return Glide.with(context).asBitmap().load(imagePath).submit(maxWidth, maxHeight).get();
        }

        @Override
        public void loadPhoto(Context context, String imagePath, ImageView imageView) {
            Glide.with(context).load(imagePath).into(imageView);
        }

        @Override
        public void loadGifAsBitmap(Context context, String imagePath, ImageView imageView) {
            Glide.with(context).asBitmap().load(imagePath).into(imageView);
        }

        @Override
        public void loadGif(Context context, String imagePath, ImageView imageView) {
            Glide.with(context).asGif().load(imagePath).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case sets photoPath or leaves it null. After the switch, compressImage runs with
        // that value. Only the camera and album cases set a path, so request 59999 ends in a call
        // that does nothing.
        if (resultCode == RESULT_OK) {
            String photoPath = null;
            switch (requestCode) {
                case 200:
                    //相机回调
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // On N and above, photoUri is a content URI whose path is not a file path,
                        // so the stored file is used. Before N, the file URI's path is the file
                        // location.
                        photoPath = String.valueOf(photoFile);
                    } else {
                        photoPath = photoUri.getEncodedPath();
                    }
                    Log.d("拍照返回图片路径:", photoPath);
                    break;

                case 300:
                    //from phone gallery
                    photoUri = data.getData();
                    if (photoUri != null) {
                        // If the pick returns no URI, photoPath stays null and nothing is sent to
                        // the page.
                        photoPath = FileUtils.getPath(this, photoUri);
                    }

                    break;

                case 59999:
                    ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");

                    if (resultPhotos.size() > 0) {
                        // If no file-chooser callback is waiting, there is nothing to answer. The
                        // method returns before the later compressImage call.
                        if (fileCallback == null && filePathCallback == null) {
                            return;
                        }

                        File file = new File(resultPhotos.get(0).path);
                        Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath());
                        // The ratio comes from the photo's own size halved, so the crop mostly
                        // keeps the full image. For example, 4000x3000 gives 2000:1500, newHeight
                        // = 3000, and the else branch crops the whole 4000x3000 frame.
                        Bitmap bitmap = scaleAndCropBitmap(src, resultPhotos.get(0).width / 2, resultPhotos.get(0).height / 2);
                        File compressed = new File(file.getParentFile(), file.getName() + "_c.jpg");

                        boolean b = ImageUtils.saveBitmap(bitmap, compressed.getPath(), 100);
                        if (b) {
                            // The cropped copy's URI goes to whichever callback is pending. Each
                            // callback is cleared after use.
                            photoUri = FileProvider.getUriForFile(this, "com.obnolio.xiaoxuntongTeacher.authority", compressed);
                            if (fileCallback != null) {
                                fileCallback.onReceiveValue(photoUri);
                                fileCallback = null;
                            }

                            if (filePathCallback != null) {
                                filePathCallback.onReceiveValue(new Uri[]{photoUri});
                                filePathCallback = null;
                            }
                        } else {
                            cancelFileChooser();
                        }


                    } else {
                        cancelFileChooser();
                    }
                    break;


            }

            compressImage(photoPath);
        } else {// 没有选照片
            // Cancelled camera or album requests send nothing to the page. Only a cancelled picker
            // releases the file-chooser callbacks.
            if (requestCode == 59999) {
                cancelFileChooser();
            }
        }
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_ztweb);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        initTopBar();

        gson = new Gson();
        webView = (WebView) findViewById(AppResources.IdRes2.wv_container);
        webView.setWebViewClient(new CustomWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                // Titles that begin with "http", as a URL does, are not copied into the top bar.
                if (!title.startsWith("http")) {
                    topBar.getTitle().setText(title);
                }
            }
        });
        webView.setWebChromeClient(new FileChooserChromeClient());
        // Pages are always fetched from the network rather than the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);

        // Registered before loadUrl, so the page can use "eduJSBridge" from its first load. gson
        // is created above it because eduJSCallNative depends on it.
        webView.addJavascriptInterface(this, "eduJSBridge");

        String sid = generateSid();
        // The sid is appended without further encoding, relying on the URL-safe encryption. When
        // generateSid fails, the query carries an empty sid.
        String url = ServerConfig.ztCampusUrl + "?sid=" + sid;
        AppLog.debug("ZTWebActivity", "url: " + url);
        webView.loadUrl(url);
    }

    /**
     * Every file-input entry point stores its callback and starts the same permission-then-picker
     * flow. onShowFileChooser returns true so the WebView waits for the activity to answer the
     * callback.
     */
    class FileChooserChromeClient extends WebChromeClient {
        //* js使用标签弹出文件选择框
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Qualified with the outer class because the parameter shadows the field.
            ZTWebActivity.this.filePathCallback = filePathCallback;
            //文件选择
            requestFilePermission();
            return true;

        }

        //js使用标签弹出文件选择框
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // Single-argument form. It replaces any earlier pending fileCallback.
            fileCallback = uploadMsg;
            //文件选择
            requestFilePermission();

        }


        //js使用标签弹出文件选择框
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            // acceptType is ignored, so any file input opens the image picker.
            fileCallback = uploadMsg;
            //文件选择
            requestFilePermission();
        }

        //js使用标签弹出文件选择框
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // acceptType and capture are ignored, and the flow is the same as the other overloads.
            fileCallback = uploadMsg;
            //文件选择
            requestFilePermission();

        }


    }
}
