/*
 * Application interceptor that passes each request through unchanged and, for HTTP 200 responses
 * with an unencoded text body, peeks at the body to detect an expired login. Bodies containing an
 * XML declaration are parsed into TokenXmlBean and bodies starting with "{" into TokenBean. A
 * matching result code starts a new thread that clears the stored user info and shows a
 * non-cancelable dialog on the top activity. The dialog and the Looper of the thread that built it
 * are shared state guarded by this object's lock, so while one dialog exists later expirations do
 * not open another. The response is returned to the chain with its body still readable.
 */
package com.chinamobile.mcloud.sdk.base.network;

import android.app.Activity;
import android.os.Looper;

import com.chinamobile.mcloud.sdk.base.data.TokenBean;
import com.chinamobile.mcloud.sdk.base.data.TokenXmlBean;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkLifeCycleManager;
import com.chinamobile.mcloud.sdk.base.util.ActivityCollector;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.base.widget.CloudSdkDialog;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.jetbrains.annotations.NotNull;

public class McsTokenInterceptord implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * True when Content-Encoding is present and not identity, for example gzip left compressed;
     * such bytes are not text, so parsing is skipped.
     */
    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    /**
     * Non-null while the login-expired dialog exists; set and cleared only while holding this
     * object's lock.
     */
    private CloudSdkDialog mTokenDialog;

    /**
     * Looper of the thread that built the current dialog; the dialog's click handler quits it
     * unless it is the main looper.
     */
    private Looper mDialogLooper;

    /**
     * True only on the thread that created the current dialog, so only that thread enters
     * Looper.loop. Other threads, whose call found a dialog already shown or no top activity, end
     * at once.
     */
    private synchronized boolean ownsDialogLooper() {
        return mDialogLooper != null && mDialogLooper == Looper.myLooper();
    }

    /**
     * okhttp 拦截器 登录信息失效拦截回调
     *
     * @param intecept
     * @return
     * @throws IOException
     */
    @NotNull
    @Override
    public Response intercept(@NotNull Chain intecept) throws IOException {
        Request request = intecept.request();
        // Proceeds first and inspects only the response; the request is never changed.
        Response proceed = intecept.proceed(request);
        int responseCode = proceed.code();
        if (responseCode == 200) {
            //1、先拿到返回的响应 response
            //2、获取响应的body
            ResponseBody responseBody = proceed.body();
            long contentLength = responseBody.contentLength();
            if (!bodyEncoded(proceed.headers())) {
                BufferedSource source = responseBody.source();
                // The body stays readable for the caller because only a clone of this buffer is
                // read below.
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.buffer();
                Charset charset = UTF8;
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    try {
                        charset = contentType.charset(UTF8);
                    } catch (UnsupportedCharsetException e) {
                        // An unknown charset means the text cannot be decoded, so the response is
                        // passed on untouched.
                        return proceed;
                    }
                }
                if (!isPlaintext(buffer)) {
                    return proceed;
                }
                // contentLength is -1 when the length is unknown, for example with chunked
                // transfer, and that still counts as non-zero here; only an explicit 0 skips
                // parsing.
                if (contentLength != 0) {
                    // clone() copies the buffered bytes, so reading the string leaves the original
                    // buffer intact for later consumers.
                    String result = buffer.clone().readString(charset);
                    TokenBean tokenBean = null;
                    TokenXmlBean tokenXmlBean = null;
                    Logger.i("拦截器", " response.url():" + proceed.request().url());
                    // XML is checked first: a body containing "<?xml" anywhere is parsed as XML
                    // even if it starts with "{". Any other body leaves both beans null and
                    // triggers nothing.
                    if (isXml(result)) {
                        //xml解析
                        tokenXmlBean = XmlUtil.xml2Object(result, TokenXmlBean.class);
                    } else if (isJson(result)) {
                        tokenBean = JsonUtil.parseJsonObject(result, TokenBean.class);
                    }
                    // Any of the four listed result codes in a JSON body counts as an expired
                    // login.
                    if (tokenBean != null && tokenBean.result != null && tokenBean.result.resultCode != null && (tokenBean.result.resultCode.equals("1809010036")
                            || tokenBean.result.resultCode.equals("1809111401") || tokenBean.result.resultCode.equals("1809010032") || "1909011501".equals(tokenBean.result.resultCode))) {
                        Logger.i("拦截器-token失效", " resultCode:" + tokenBean.result.resultCode);
                        // The work runs on a new thread with its own prepared Looper, so the
                        // dialog code has a Looper to bind to. The interceptor returns the
                        // response without waiting for it.
                        new Thread() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                clearLoginInfo();
                                startSmsLoginActivity();
                                // Only the dialog's creator loops, and it keeps running until the
                                // dialog's click handler quits this looper.
                                if (ownsDialogLooper()) {
                                    Looper.loop();// 进入loop中的循环，查看消息队列
                                }
                            }
                        }.start();
                    } else if (tokenXmlBean != null && "200000413".equals(String.valueOf(tokenXmlBean.resultCode))) {
                        Logger.i("拦截器-token失效", " resultCode:" + tokenXmlBean.resultCode);
                        new Thread() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                clearLoginInfo();
                                startSmsLoginActivity();
                                if (ownsDialogLooper()) {
                                    Looper.loop();// 进入loop中的循环，查看消息队列
                                }
                            }
                        }.start();
                    }
                }
            }
        }
        return proceed;
    }

    /**
     * 清除登录信息
     */
    private void clearLoginInfo() {
        CloudSdkAccountManager.getUserInfo().clearUserInfo();
        CloudSdkAccountManager.getUserInfo().clearCache();
    }


    /**
     * Samples at most the first 64 bytes and decodes up to 16 code points; any control character
     * other than whitespace marks the body as binary. For example, {"a":1} passes, while a NUL
     * byte among those code points fails. A multi-byte UTF-8 sequence cut off at the 64-byte limit
     * throws EOFException and counts as not plaintext.
     */
    private static boolean isPlaintext(Buffer buffer) throws EOFException {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    /**
     * 是否Json数据,以"{"号开头
     *
     * @param string
     */
    private boolean isJson(String string) {
        // Only the first character counts, so leading whitespace or a top-level array makes this
        // false.
        return string.startsWith("{");
    }

    /**
     * 是否是Xml数据，包含"<?xml"字符串
     *
     * @param string
     * @return
     */
    private boolean isXml(String string) {
        // Matches the declaration anywhere in the text; XML without a declaration is not
        // recognized.
        return string.contains("<?xml");
    }

    /**
     * Synchronized, so concurrent expirations see mTokenDialog consistently. When no activity is
     * on top it returns before touching mDialogLooper, so the calling thread does not loop. Only
     * the first caller records its own looper and builds the dialog.
     */
    public synchronized void startSmsLoginActivity() {
        Activity activity = CloudSdkLifeCycleManager.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        if (mTokenDialog == null) {
            mDialogLooper = Looper.myLooper();
            mTokenDialog = new CloudSdkDialog.Builder(activity)
                    .canBack(false)
                    .setTouchOutside(false)
                    .setTitle("提示")
                    .setMessage("登录信息失效")
                    .setRight("重新登录")
                    .showLeft(false)
                    .setOnRightClickListener(view -> {
                        // The button clears the activity stack and opens the SMS login route.
                        // Then, under the lock, it resets the dialog state and quits the worker's
                        // looper so that thread can end; the main looper is never quit.
                        ActivityCollector.getInstance().removeAllActivity();
                        ActivityUtil.startActivity("/community/cloudSdk/CloudSdkSmsLoginActivity");
                        synchronized (this) {
                            mTokenDialog = null;
                            if (mDialogLooper != null && mDialogLooper != Looper.getMainLooper()) {
                                mDialogLooper.quitSafely();
                            }
                            mDialogLooper = null;
                        }
                    })
                    .setAutoDismiss(true)
                    .setWidthScale(0.7F).create();
            mTokenDialog.show();
        }
    }
}
