/*
 * OkHttp callback base that turns a JSON reply into the subclass's response type and reports one
 * outcome, followed by a final step. The type is read from the concrete class's generic
 * superclass, which must carry a concrete class as its first type argument, as new
 * CloudSdkCallback<SomeRsp>() {...} does. onResponse parses the body and calls onSuccess when
 * checkIsSuccess passes and onError otherwise; onFailure calls onError with empty values; both
 * then call onFinally. When enabled, errors raise a toast posted to the main looper, while
 * onSuccess, onError and onFinally run on whatever thread OkHttp invokes the callback on.
 */
package com.chinamobile.mcloud.sdk.base.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.base.R;
import com.chinamobile.mcloud.sdk.base.config.ErrorCodeConfig;
import com.chinamobile.mcloud.sdk.base.data.McsNetRespone;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

/**
 * 网络请求回调基类
 * @param <T>
 */
public abstract class CloudSdkCallback<T extends McsNetRespone> implements Callback {

    /**
     * Uses the application's global context, so the error toasts do not depend on any activity.
     */
    private Context context = CloudSdkApplication.getInstance().getGlobalContext();

    private Handler mHandle = new Handler(Looper.getMainLooper());
    /**请求响应数据类型*/
    private Class<T> rspClass = (Class<T>) ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    /**请求出错时，是否在页面显示错误接口返回的错误信息*/
    private boolean mIsErrorShowToast = true;
    /**是否根据后台返回的resultCode判断成功，默认判断resultCode是否是0,是0,就认为跟后台交互成功了，不是0就认为失败,默认判断*/
    private boolean mIsCheckCodeZero = true;

    public CloudSdkCallback() {
    }

    public CloudSdkCallback(boolean isErrorShowToast) {
        this.mIsErrorShowToast = isErrorShowToast;
    }

    /**
     * @param isErrorShowToast 请求出错时，是否在页面显示错误接口返回的错误信息
     * @param isCheckCodeZero 是否根据后台返回的resultCode判断成功，默认判断resultCode是否是0
     *                        是0,就认为跟后台交互成功了，不是0就认为失败
     */
    public CloudSdkCallback(boolean isErrorShowToast, boolean isCheckCodeZero) {
        this.mIsErrorShowToast = isErrorShowToast;
        this.mIsCheckCodeZero = isCheckCodeZero;
    }

    public abstract void onSuccess(@NotNull T rsp, @NotNull String code, @NotNull Response response);

    /**String code 错误码  String err 错误信息  Response response 服务端返回数据*/
    public abstract void onError(String code, @Nullable String err, @Nullable Response response);

    @Override
    public void onFailure(@NotNull Call call, @NotNull IOException e) {
        if(mIsErrorShowToast) {
            showErrorToast("");
        }
        // Passes an empty code and a null err and response; a server reply that reaches onError
        // from onResponse always carries a non-null response.
        onError("", null, null);
        onFinally();
    }

    @Override
    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
        // string() reads the whole body and closes it, so the body can be read only once; the text
        // is passed on to onError as err.
        String content = response.body().string();
        T rsp = JsonUtil.parseJsonObject(content, rspClass);
        // A null rsp goes to the error branch. For example, a reply whose isSuccess returns false
        // fails here while mIsCheckCodeZero is true, but with the flag false any parsed reply
        // reaches onSuccess.
        if(rsp!=null && checkIsSuccess(rsp)) {
            onSuccess(rsp, getSafeResultCode(rsp), response);
        } else {
            // Stays empty when the reply has no result or no resultCode, and that empty code is
            // what showErrorToast and onError receive.
            String resultCode = "";
            if(rsp!=null && rsp.result!=null && rsp.result.resultCode!=null) {
                if(mIsErrorShowToast) {
                    showErrorToast(rsp.result.resultCode);
                }
                resultCode = rsp.result.resultCode;
            } else {
                if(mIsErrorShowToast) {
                    showErrorToast("");
                }
            }
            onError(resultCode, content, response);
        }
        // Runs after either branch returns normally; if onSuccess or onError throws, it is
        // skipped.
        onFinally();
    }

    /**
     * 根据后台定义的判定标准来判断交互成功还是失败,默认是resultCode是否是0,是0,就认为跟后台交互成功了，不是0就认为失败
     * 不判断时只要rsp不是null就认为成功
     */
    private boolean checkIsSuccess(T rsp) {
        // With the check off, success only requires that parsing produced an object.
        return mIsCheckCodeZero ? rsp.isSuccess() : true;
    }

    /**安全获取ResultCode，没有resultCode时返回空字符串*/
    private String getSafeResultCode(T rsp) {
        String resultCode = "";
        if(rsp!=null && rsp.result!=null && rsp.result.resultCode!=null) {
            resultCode = rsp.result.resultCode;
        }
        return resultCode;
    }

    /**在onSuccess和onError之后最终执行的操作，避免在onSuccess中return导致类似 dialog没有取消的问题*/
    public void onFinally() {

    }

    /**请求错误时显示提示*/
    public void showErrorToast(String resultCode) {
        // No active network takes precedence, so the network error text is shown whatever the
        // result code.
        if(!NetworkUtil.isActiveNetworkAvaliable(context)) {
            mHandle.post(() -> Toast.makeText(context,
                    context.getString(R.string.network_error_please_check_retry), Toast.LENGTH_SHORT).show());
        } else {
            mHandle.post(() -> {
                // A code that is missing from ErrorCodeConfig's mapping, or mapped to empty text,
                // falls back to getDefaultMsg.
                String msg = ErrorCodeConfig.ERROR_CODE_MSG_MAPPING.get(resultCode);
                if(TextUtils.isEmpty(msg)) {
                    msg = getDefaultMsg();
                }
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**请求错误时，错误码处理类没有此错误码时，显示默认错误信息,子类如果有需要可以重写来显示自己的错误提示*/
    public String getDefaultMsg() {
        // Returned for any code with no mapped text; subclasses may override it with their own
        // message.
        return "请求失败，请稍后重试";
    }
}
