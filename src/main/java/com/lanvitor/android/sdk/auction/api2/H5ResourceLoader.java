/*
 * Fetches resources through a resource API built from a caller-given base URL: a token, a version
 * string for the current build environment, and zipped packages that are downloaded to the
 * external cache and unpacked into the HTML directory. Each method builds one Rx chain, hands the
 * resulting subscription to track, and reports through the given SimpleCallback, with successes
 * going to onNext and errors to onError. The environment prefix comes from
 * AuctionManager.buildType: PRE and PROD map to "pro", and every other build type maps to "dev".
 */
package com.lanvitor.android.sdk.auction.api2;

import android.content.Context;

import com.lanvitor.android.sdk.auction.AuctionManager;
import com.lanvitor.android.sdk.auction.api.AuctionApiClient;
import com.lanvitor.android.sdk.auction.helper.reactive.ResponseTransformer;
import com.lanvitor.android.sdk.auction.helper.reactive.ResultSubscriber;
import com.lanvitor.android.sdk.auction.helper.reactive.SchedulerTransformer;
import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.sdk.auction.util.FileUtil;
import com.lanvitor.android.sdk.auction.util.LogUtil;
import com.lanvitor.android.sdk.sdkbase.BuildType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

import rx.Subscription;
import rx.functions.Func1;

public class H5ResourceLoader extends BaseApi {

    /**
     * Requests the token, unwraps the standard response envelope into its payload, and passes only
     * the token string on to the callback.
     */
    public Subscription fetchQiniuToken(String baseUrl, final SimpleCallback<String> callback) {
        return track(AuctionApiClient.createResourceApi(baseUrl).getQiniuToken()
                .compose(SchedulerTransformer.<StdResponse<FileUtil.QiniuTokenVO>>ioToMainTransformer())
                .compose(ResponseTransformer.<FileUtil.QiniuTokenVO>stdResponseTransformer())
                .map(new Func1<FileUtil.QiniuTokenVO, String>() {
                    @Override
                    public String call(FileUtil.QiniuTokenVO qiniuTokenVO) {
                        // Only the nested data.token is forwarded; a payload without a data object
                        // throws here, and Rx turns that into an error for the subscriber.
                        return qiniuTokenVO.data.token;
                    }
                })
                .subscribe(new ResultSubscriber<String>(callback) {
                    @Override
                    public void onSuccess(String token) {
                        callback.onNext(token);
                    }

                    @Override
                    public void onFailure(String code, Throwable throwable) {
                        callback.onError(code, throwable);
                    }
                })
        );
    }


    /**
     * 按当前环境获取配置
     * @param baseUrl 请求的基础 URL
     */
    public Subscription fetchByEnv(String baseUrl, final SimpleCallback<String> callback) {
        String env;
        // PRE and PROD share the "pro" configuration; any other build type, including an unset
        // one, falls to "dev".
        if ((AuctionManager.buildType == BuildType.PRE) || (AuctionManager.buildType == BuildType.PROD)) {
            env = "pro";
        } else {
            env = "dev";
        }

        // The response is passed on as a plain string with no envelope unwrapping, unlike the
        // token request.
        return track(AuctionApiClient.createResourceApi(baseUrl).getJockeyVersion(env)
                .compose(SchedulerTransformer.<String>ioToMainTransformer())
                .subscribe(new ResultSubscriber<String>(callback) {
                    @Override
                    public void onSuccess(String result) {
                        callback.onNext(result);
                    }

                    @Override
                    public void onFailure(String code, Throwable throwable) {
                        callback.onError(code, throwable);
                    }
                })
        );
    }


    /**
     * Downloads the package for the given id, unpacks it into the HTML directory and reports true,
     * or false when unpacking fails; failures during the download itself arrive through onError
     * instead.
     */
    public Subscription downloadPublishPackage(final Context context, int id, String baseUrl, final SimpleCallback<Boolean> callback) {
        String env;
        if ((AuctionManager.buildType == BuildType.PRE) || (AuctionManager.buildType == BuildType.PROD)) {
            // For example, id 42 asks for "pro_42" under a PROD or PRE build and for "dev_42"
            // under any other build.
            env = "pro_" + id;
        } else {
            env = "dev_" + id;
        }

        return track(AuctionApiClient.createResourceApi(baseUrl).downloadDetailPackage(env)
                .map(new Func1<Response<ResponseBody>, File>() {
                    @Override
                    public File call(Response<ResponseBody> responseBody) {
                        // The streams, the file and the failure are declared outside the try so
                        // they can be closed and rethrown after it.
                        InputStream is = null;
                        byte[] buf = new byte[1024];
                        FileOutputStream fileOutputStream = null;
                        File file = null;
                        Exception failure = null;
                        try {
                            if (responseBody != null) {
                                // An unsuccessful HTTP response skips the copy entirely and leaves
                                // file null, which is what the next step receives.
                                if (responseBody.isSuccessful()) {
                                    // OkHttp reports -1 when the length is unknown, so the logged
                                    // total may read -1; the value is used only for logging.
                                    long total = responseBody.body().contentLength();
                                    long progress = 0;
                                    is = responseBody.body().byteStream();
                                    // The archive is written under the current time in
                                    // milliseconds inside the external cache directory.
                                    file = new File(context.getExternalCacheDir(), System.currentTimeMillis() + "");
                                    if (file.exists()) {
                                        file.delete();
                                    } else {
                                        file.createNewFile();
                                    }
                                    fileOutputStream = new FileOutputStream(file);
                                    int len;
                                    // Copies in 1024-byte chunks until read returns -1 at end of
                                    // stream, logging the running byte count after each chunk.
                                    while ((len = is.read(buf)) != -1) {
                                        fileOutputStream.write(buf, 0, len);
                                        progress += len;
                                        LogUtil.i("local h5 download " + progress + "/" + total);
                                    }
                                    fileOutputStream.flush();
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.e(e.getMessage());
                            // Every exception is caught and kept, so the streams are closed before
                            // it is rethrown.
                            failure = e;
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The output stream is closed after the finally block, on both the success
                        // and the failure path, because the catch above takes every Exception.
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (failure != null) {
                            // Wrapping in a RuntimeException lets a checked failure leave
                            // Func1.call; Rx then routes it to the subscriber's error path and the
                            // unzip step never runs.
                            throw new RuntimeException(failure);
                        }
                        return file;
                    }
                })
                .map(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        try {
                            // Unpacks into the directory from FileUtil.getHtmlDir and deletes the
                            // archive only after a successful unpack, so an archive that fails to
                            // unpack stays in the cache.
                            FileUtil.unZipFile(file, FileUtil.getHtmlDir(context));
                            file.delete();
                        } catch (IOException e) {
                            LogUtil.e(e.getMessage());
                            // An unpack failure reaches the callback as a false value through
                            // onNext, not as an error.
                            return false;
                        }
                        return true;
                    }
                })
                .compose(SchedulerTransformer.<Boolean>ioToMainTransformer())
                .subscribe(new ResultSubscriber<Boolean>(callback) {
                    @Override
                    public void onSuccess(Boolean result) {
                        callback.onNext(result);
                    }

                    @Override
                    public void onFailure(String code, Throwable throwable) {
                        callback.onError(code, throwable);
                    }
                }));
    }

    /**
     * Splits a full package URL into host and path so the resource API can be built for that host,
     * then downloads and unpacks the package with the same steps as downloadPublishPackage.
     */
    public Subscription downloadH5Package(final Context context, String packageUrl, final SimpleCallback<Boolean> callback) {
        // 从第 8 个字符起查找 "/"，跳过 "https://" 协议头，拆出域名和路径
        String domain = packageUrl.substring(0, packageUrl.indexOf("/", 8));
        // 路径到 "?" 为止, 没有查询串时到结尾
        int query = packageUrl.indexOf("?");
        String path = packageUrl.substring(packageUrl.indexOf("/", 8), query < 0 ? packageUrl.length() : query);

        return track(AuctionApiClient.createResourceApi(domain).downloadFile(path)
                .map(new Func1<Response<ResponseBody>, File>() {
                    @Override
                    public File call(Response<ResponseBody> responseBody) {
                        InputStream is = null;
                        byte[] buf = new byte[1024];
                        FileOutputStream fileOutputStream = null;
                        File file = null;
                        Exception failure = null;
                        try {
                            if (responseBody != null) {
                                // As in downloadPublishPackage, a failed HTTP status leaves file
                                // null and writes nothing.
                                if (responseBody.isSuccessful()) {
                                    long total = responseBody.body().contentLength();
                                    long progress = 0;
                                    is = responseBody.body().byteStream();
                                    file = new File(context.getExternalCacheDir(), System.currentTimeMillis() + "");
                                    if (file.exists()) {
                                        file.delete();
                                    } else {
                                        file.createNewFile();
                                    }
                                    fileOutputStream = new FileOutputStream(file);
                                    int len;
                                    while ((len = is.read(buf)) != -1) {
                                        fileOutputStream.write(buf, 0, len);
                                        progress += len;
                                        LogUtil.i("local publish download " + progress + "/" + total);
                                    }
                                    fileOutputStream.flush();
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.e(e.getMessage());
                            failure = e;
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // A caught failure is rethrown only after both streams have been closed.
                        if (failure != null) {
                            throw new RuntimeException(failure);
                        }
                        return file;
                    }
                })
                .map(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        try {
                            // Unpacks into the same directory that downloadPublishPackage uses.
                            FileUtil.unZipFile(file, FileUtil.getHtmlDir(context));
                            file.delete();
                        } catch (IOException e) {
                            LogUtil.e(e.getMessage());
                            return false;
                        }
                        return true;
                    }
                })
                .compose(SchedulerTransformer.<Boolean>ioToMainTransformer())
                .subscribe(new ResultSubscriber<Boolean>(callback) {
                    @Override
                    public void onSuccess(Boolean result) {
                        callback.onNext(result);
                    }

                    @Override
                    public void onFailure(String code, Throwable throwable) {
                        callback.onError(code, throwable);
                    }
                }));
    }

}
