/*
 * Turns failures into short messages for the user and shows them as toasts. describeError maps a
 * Throwable to a description, preferring a specific network or business message and wrapping it in
 * the fallback text; showError toasts that description. showApiError prefers the ApiResponse's own
 * message and otherwise builds one from the fallback plus a network note. showApiErrorRes does the
 * same, taking the fallback from a string resource.
 */
package com.lanvitor.android.sdk.wallet.helper;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

import retrofit2.ext.BizFailureException;
import retrofit2.ext.HttpFailureException;
import retrofit2.ext.bean.StdResponse;

import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.api.ApiResponse;
import com.lanvitor.android.utils.ToastUtils;

/**
 * 错误处理类
 */
public final class ErrorHandler {

    /**
     * 根据异常信息描述异常
     *
     * @param error    异常，可为空
     * @param fallback 默认的提示信息
     */
    public static String describeError(Throwable error, String fallback) {
        String errorDescription = null;
        // With no error, the description is the fallback alone, or an empty string if the fallback
        // is null.
        if (error == null) {
            errorDescription = fallback == null ? "" : fallback;
        } else {
            String message = error.getMessage();
            if (message == null) {
                message = "";
            }
            // The message is replaced by error type, checked in this order: timeouts, then
            // unreachable hosts (also matched by message text), then HTTP failures with the status
            // code, e.g. a 404 gives text ending in ": 404".
            if ((error instanceof TimeoutException || error instanceof SocketTimeoutException)) {
                //网络访问超时
                message = "网络访问超时";
            } else if (error instanceof UnknownHostException
                    || error instanceof ConnectException
                    || message.contains("UnknownHostException")) {
                //无法连接到服务器
                message = "无法连接到服务器";
            } else if (error instanceof HttpFailureException) {
                //未返回正确结果，如404/500
                message = "网络返回了不正确的结果: " + ((HttpFailureException) error).getResponse().code();
            } else if (error instanceof BizFailureException) {
                //返回了错误的结果
                //根据业务来分析错误提取消息
                message = "业务处理失败";
                // A business failure returns early without the fallback wrapper: the server's msg
                // if it is present, otherwise the fallback. If reading the msg throws, the generic
                // business message falls through to the wrapping below.
                try {//尝试从错误中取值
                    String serverMessage = ((StdResponse<Void>) ((BizFailureException) error).getBizDataCast()).getMsg();
                    if (serverMessage != null) {
                        message = serverMessage;
                        return errorDescription = message;
                    } else {
                        return errorDescription = fallback == null ? "" : fallback;
                    }
                } catch (Throwable _e) {
                }
            }
            StringBuilder errorBuilder = new StringBuilder();
            // For example, fallback 加载失败 with a SocketTimeoutException gives 加载失败(网络访问超时); a null
            // or empty fallback leaves the message unwrapped.
            if (fallback != null && fallback.length() != 0) {
                errorBuilder.append(fallback).append('(').append(message).append(')');
            } else {
                errorBuilder.append(message);
            }
            errorDescription = errorBuilder.toString();

        }
        return errorDescription;
    }

    /**
     * 弹出错误提示
     */
    public static void showError(Throwable error, String fallback) {
        String failReason = describeError(error, fallback);
        if (!TextUtils.isEmpty(failReason)) {
            ToastUtils.show(failReason);
        }
    }

    public static void showApiError(ApiResponse response, Throwable error, String fallback) {
        // A non-blank server message wins and is shown as is, and the error and fallback are
        // ignored.
        if (response != null && !StringUtils.isBlank(response.getMessage())) {
            ToastUtils.show(response.getMessage());
        } else {
            StringBuilder errorBuilder = new StringBuilder();
            if (!StringUtils.isBlank(fallback)) {
                errorBuilder.append(fallback);
            }

            // Only network-type errors add a note, e.g. fallback 加载失败 gives 加载失败: 网络异常. Other
            // errors show just the fallback, and nothing is shown if both parts are empty.
            if (error != null && (error instanceof ConnectTimeoutException
                    || error instanceof SocketTimeoutException
                    || error instanceof ConnectException
                    || (error.getMessage() != null && error.getMessage().contains("UnknownHostException")))) {
                if (errorBuilder.length() > 0) {
                    errorBuilder.append(": ");
                }
                errorBuilder.append("网络异常");
            }
            if (errorBuilder.length() > 0) {
                ToastUtils.show(errorBuilder.toString());
            }
        }
    }

    public static void showApiErrorRes(ApiResponse response, Throwable error, final @StringRes int fallback) {
        // Resolves the resource through the SDK's configured application, so the caller needs no
        // Context.
        Context context = Sdk.getConfig().getApplication();
        Resources resources = context.getResources();
        showApiError(response, error, resources.getString(fallback));
    }
}
