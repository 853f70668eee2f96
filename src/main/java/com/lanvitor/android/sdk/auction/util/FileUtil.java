/*
 * Collects the auction SDK's file helpers: reading assets and text files into single strings,
 * extracting zip archives under a target directory, choosing and refreshing the local H5 resource
 * directory, and uploading files to Qiniu. Uploads follow a fixed order. getQiniuToken returns a
 * cached token or fetches a new one. uploadMultiFile then prepares each path on a background
 * thread, skipping URLs and content already uploaded (keyed by MD5), and starts uploadFile for the
 * rest on the main thread. Shared state lives in SharedPreferences: the token, its cache time, the
 * H5 update flag and a map from file MD5 to uploaded URL.
 */
package com.lanvitor.android.sdk.auction.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.http.UrlConverter;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.lanvitor.android.sdk.auction.AuctionManager;
import com.lanvitor.android.sdk.auction.api2.H5ResourceLoader;
import com.lanvitor.android.sdk.auction.data.config.UrlConfig;
import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.ServerUrls;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtil {
    // 七牛外链域名，这里写死了
    private static final String QINIU_BUCKET_URL = "http://files.example/";
    /**
     * SharedPreferences key for the cached upload token; saveToken writes it together with
     * SKEY_QINIU_TOKEN_CACHE_TIME, which holds the write time in epoch milliseconds.
     */
    public static final String SKEY_QINIU_TOKEN = "QINIU_TOKEN";
    public static final String SKEY_QINIU_TOKEN_CACHE_TIME = "QINIU_TOKEN_CACHE_TIME";
    /**
     * Prefixed to a file's MD5 to form the key under which its uploaded URL is kept, so identical
     * content is not uploaded twice.
     */
    private static final String SKEY_REMOTE_URL_MAP_PREFIX = "REMOTE_URL_MAP_";
    /**
     * A cached token is reused for 10 * 60 * 1000 = 600000 ms, that is ten minutes after it was
     * saved.
     */
    private static final long QINIU_TOKEN_REFRESH_TIME = 10 * 60 * 1000;
    private static final String TAG = "FileUtil";

    /**
     * Creates an empty file in the application's external cache directory named prefix + current
     * millis + suffix, e.g. prefix img_ and suffix .jpg give img_<millis>.jpg. The result of
     * createNewFile is ignored, so an existing file of that name is returned as is.
     */
    public static File createTempFile(String prefix, String suffix) throws IOException {
        File tempFile = new File(AuctionManager.application.getExternalCacheDir(), prefix
                + System.currentTimeMillis() + suffix);
        tempFile.createNewFile();
        return tempFile;
    }

    /**
     * get json data from assets
     *
     * @param context  current context
     * @param fileName file name in assets folder
     * @return json data object
     */
    public static JSONObject getJSONObjectFromAssets(Context context, String fileName) {
        // A missing or unreadable asset becomes an IllegalArgumentException, while malformed JSON
        // is only printed and the method returns null, so callers must check for null.
        String jsonStr;
        JSONObject jsonData = null;
        try {
            jsonStr = readAssets(context, fileName);
            jsonData = new JSONObject(jsonStr);
        } catch (IOException e) {
            throw new IllegalArgumentException("wrong file name");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    /**
     * Reads the asset line by line and joins the lines with no separator, since readLine drops
     * line ends: an asset containing "a\nb" comes back as "ab". The reader uses the platform
     * default charset, and each close failure in finally is only printed.
     */
    public static String readAssets(Context context, String fileName) throws IOException {
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = context.getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            StringBuilder builder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            return builder.toString();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Joins lines the same way as readAssets, so line breaks are lost, but decodes the file
     * explicitly as UTF-8.
     */
    public static String readTextFile(File src) throws IOException {
        StringBuilder builder = new StringBuilder();
        InputStream stream = new FileInputStream(src);
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }

        reader.close();
        stream.close();

        return builder.toString();
    }

    /**
     * unzip File
     */
    public static void unZipFile(File zipFile,
                                 File targetDirectory) throws IOException {
        LogUtil.d("unZipFile " + zipFile.getAbsolutePath() + " To " + targetDirectory.getAbsolutePath());

        // The target directory is created first so the stream overload can write into it; the
        // FileInputStream opened below is closed by that overload when it closes its
        // ZipInputStream.
        if (!targetDirectory.exists()) {
            LogUtil.d("mkdirs: " + targetDirectory.getAbsolutePath());
            targetDirectory.mkdirs();
        }
        unZipFile(new FileInputStream(zipFile), targetDirectory);
    }

    public static void unZipFile(InputStream is, File targetDirectory) throws IOException {
        String directory = targetDirectory.getAbsolutePath();
        if (!directory.endsWith("/")) {
            directory = directory + "/";
        }
        String canonicalDirectory = targetDirectory.getCanonicalPath();
        ZipInputStream zis = new ZipInputStream(is);

        ZipEntry zipEntry = null;
        while ((zipEntry = zis.getNextEntry()) != null) {
            String name = zipEntry.getName();
            File file = new File(directory + name);

            // Each entry's canonical path must equal the target or lie beneath it. An entry named
            // ../x under /data/html resolves to /data/x, so the stream is closed and an
            // IOException thrown; entries written before that point stay on disk.
            String canonicalPath = file.getCanonicalPath();
            if (!canonicalPath.equals(canonicalDirectory)
                    && !canonicalPath.startsWith(canonicalDirectory + File.separator)) {
                zis.close();
                throw new IOException("Zip entry is outside of the target directory: " + name);
            }

            // Parent directories are made before the .DS_Store check, so a skipped entry can still
            // leave its folder behind.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // Any name containing .DS_Store is skipped, not just an exact match.
            if (file.getName().contains(".DS_Store")) {
                LogUtil.d("ignore file: " + file.getAbsolutePath());
                continue;
            }

            if (zipEntry.isDirectory()) {
                if (!file.exists()) {
                    LogUtil.d("create dir: " + file.getAbsolutePath());
                    file.mkdir();
                }
            } else {
                LogUtil.d("Extract: " + name + " To " + file.getAbsolutePath());

                if (!file.exists()) {
                    LogUtil.d("create file: " + file.getAbsolutePath());
                    file.createNewFile();
                }

                // FileOutputStream truncates an existing file, so re-extracting replaces old
                // content; the loop copies in 1024-byte chunks until read returns no more bytes
                // for this entry.
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = zis.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, count);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        }
        // Closing the ZipInputStream also closes the stream that was passed in.
        zis.close();
    }

    /**
     * PRE and PROD builds share the prodhtml directory under the app's files dir, and every other
     * build type uses devhtml. mkdirs runs on each call and does nothing when the directory
     * already exists.
     */
    public static File getHtmlDir(Context context) {

        File dir;
        // 根据sdk的buildType来加载不同html资源，pre，prod加载prod环境的文件
        if (AuctionManager.buildType == BuildType.PRE || AuctionManager.buildType == BuildType.PROD) {
            dir = new File(context.getFilesDir(), "prodhtml");
        } else {
            dir = new File(context.getFilesDir(), "devhtml");
        }

        dir.mkdirs();
        return dir;
    }

    /**
     * 下载拍卖h5资源
     */
    public static H5ResourceLoader downloadNewHtml(Context context){
        // Starts the remote version lookup on a new loader and returns that loader. Outcomes are
        // reported only through the callbacks, which log errors and otherwise change nothing but
        // the update flag.
        H5ResourceLoader loader=new H5ResourceLoader();
        //获取拍卖h5资源版本
        loader.fetchByEnv(UrlConfig.cmsHost, new SimpleCallback<String>(context) {
            @Override
            public void onNext(final String version) {
                LogUtil.i("H5 version : " + version);
                // -1 remains when the local version cannot be read, so any non-negative remote
                // version then counts as newer.
                int localVersion = -1;
                try {
                    localVersion = CommonUtil.getAuctionDetailHtmlVersion(context);
                    LogUtil.i("local version : " + localVersion);
                } catch (IOException e) {
                    LogUtil.e("get local version fail");
                }

                // Downloads when the remote version is greater than the local one, e.g. remote "5"
                // against local 3, or when the update flag was never set, whatever the versions.
                // The version string is parsed as a decimal int at each use.
                if (Integer.parseInt(version) > localVersion || TextUtils.isEmpty((String) SharedPreferencesUtils.getParam(context, AUCTION_DETAIL, ""))) {
                    // 下载拍卖h5资源
                    //这里是从cms查询对应的包，如果有更新的话，就下载zip
                    // explain: version是通过cms去查询具体包的地址，UrlConfig.f2eHost是存放zip的host
                    loader.downloadPublishPackage(context, Integer.parseInt(version), UrlConfig.f2eHost, new SimpleCallback<Boolean>(context) {
                        @Override
                        public void onNext(Boolean aBoolean) {
                            // The flag is written only when the loader reports true; on false it
                            // stays empty, so the next call downloads again even at equal
                            // versions.
                            if (aBoolean) {
                                SharedPreferencesUtils.setParam(context, AUCTION_DETAIL, "updated");
                                LogUtil.i("download success!!!");
                            }
                        }

                        @Override
                        public void onError(String msg, @Nullable Throwable e) {
                            super.onError(msg, e);
                            LogUtil.e(msg);
                        }
                    });
                }

            }

            @Override
            public void onError(String msg, @Nullable Throwable e) {
                super.onError(msg, e);
                LogUtil.e(msg);
            }
        });
        return loader;

    }

    /**
     * SharedPreferences key for the H5 update flag; downloadNewHtml treats an empty value as never
     * updated.
     */
    private static final String AUCTION_DETAIL = "auction_detail_update";

    /**
     * Listener for downloadPublishFile: onSuccess follows a delivered result, onFail follows an
     * error, and onComplete follows the loader's completion.
     */
    public interface DownloadListener {
        void onSuccess();

        void onComplete();

        void onFail();
    }

    /**
     * Forwards the loader's callbacks to the optional listener. Each forward is null-checked, so
     * passing null just runs the download with errors logged.
     */
    public static void downloadPublishFile(Context context, String url, @Nullable final DownloadListener downloadListener) {
        new H5ResourceLoader().downloadH5Package(context, url, new SimpleCallback<Boolean>(context) {
            @Override
            public void onNext(Boolean aBoolean) {
                if (downloadListener != null) {
                    downloadListener.onSuccess();
                }
            }

            @Override
            public void onError(String msg, @Nullable Throwable e) {
                super.onError(msg, e);
                LogUtil.e(msg);
                if (downloadListener != null) {
                    downloadListener.onFail();
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                if (downloadListener != null) {
                    downloadListener.onComplete();
                }
            }
        });
    }

    public interface GetQiniuTokenCallback {
        void onSuccess(String token);

        void onFailure();
    }

    /**
     * Returns the cached token at once when it is non-empty and younger than ten minutes;
     * otherwise it asks the server. For example, a token saved 9 minutes ago is reused and one
     * saved 11 minutes ago is fetched again.
     */
    public static void getQiniuToken(Context context, GetQiniuTokenCallback callback) {
        String token = (String) SharedPreferencesUtils.getParam
                (context, SKEY_QINIU_TOKEN, "");
        if (isValidToken(context, token)) {
            callback.onSuccess(token);
        } else {
            getQiniuTokenService(context, callback);
        }
    }

    /**
     * Stores the token and the current time together so isValidToken can measure its age.
     */
    private static void saveToken(Context context, String token) {
        LogUtil.d("get qiniu token from server");
        SharedPreferencesUtils.setParam(context, SKEY_QINIU_TOKEN, token);
        SharedPreferencesUtils.setParam(context,
                SKEY_QINIU_TOKEN_CACHE_TIME, System.currentTimeMillis());
    }

    /**
     * With no cache time stored, the default -1 makes the age equal now + 1 ms, far over the
     * limit, so the token counts as expired.
     */
    private static boolean isValidToken(Context context, String token) {
        Long time = (Long) SharedPreferencesUtils.getParam
                (context, SKEY_QINIU_TOKEN_CACHE_TIME, -1L);
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() - time < QINIU_TOKEN_REFRESH_TIME;
    }

    /**
     * An empty token from the server counts as failure and is not cached; only a non-empty token
     * is saved before being passed to the callback.
     */
    private static void getQiniuTokenService(final Context context, final GetQiniuTokenCallback callback) {
        new H5ResourceLoader().fetchQiniuToken(UrlConfig.apiHost, new SimpleCallback<String>(context) {
            @Override
            public void onNext(String token) {
                if (!TextUtils.isEmpty(token)) {
                    saveToken(context, token);
                    callback.onSuccess(token);
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onError(String msg, @Nullable Throwable e) {
                super.onError(msg, e);
                callback.onFailure();
            }
        });
    }

    /**
     * Per-file callbacks for uploadFile; onProcess reports a percentage as current out of a total
     * of 100.
     */
    public interface UploadFileCallBack {
        void onSuccess(String url);

        void onFailure();

        void onProcess(long current, long total);
    }

    public static class QiniuTokenVO {
        public String token;
        public QiniuTokenVO data;
    }

    /**
     * Cancellation handle for one upload: the same object is handed to the Qiniu SDK as its
     * cancellation signal, so cancel() makes its isCancelled check return true.
     */
    public static class UploadFileHandler implements UpCancellationSignal {
        private boolean isCancelled = false;

        public void cancel() {
            isCancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return isCancelled;
        }
    }

    /**
     * The object key is the user id, the file MD5 and a yyyyMMddHHmmss timestamp joined by
     * slashes, so the same file uploaded in different seconds gets different keys. The x:ownerId
     * parameter sends the user id with the upload.
     */
    private static UploadFileHandler uploadFile(final Context context, UploadManager uploadManager, String token,
                                                File file, final String fileMD5, final UploadFileCallBack
                                                        callback) {
        String key = AuctionManager.getUserId() + "/" + fileMD5 + "/" + DateUtils.format("yyyyMMddHHmmss");
        Map<String, String> params = new HashMap<>();
        params.put("x:ownerId", AuctionManager.getUserId());
        final UploadFileHandler handler = new UploadFileHandler();
        // Handler() binds to the calling thread's Looper, so progress is posted back to that
        // thread; uploadMultiFile calls this from onPostExecute, the main thread. Progress arrives
        // as a fraction and is scaled, e.g. 0.456 becomes 45 of 100.
        final Handler mHandler = new Handler();
        UploadOptions options = new UploadOptions(params, null, true, new
                UpProgressHandler() {
                    @Override
                    public void progress(String key, final double percent) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProcess((long) (percent * 100), 100);
                            }
                        });
                    }
                }, handler);

        uploadManager.put(file, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        //res包含hash、key等信息，具体字段取决于上传策略的设置
                        if (info.isOK()) {
                            Log.d(TAG, "upload completed.");
                            if (res != null) {
                                Log.d(TAG, "response = " + res.toString());
                            }

                            // The public URL is the fixed bucket domain plus the key. It is stored
                            // under REMOTE_URL_MAP_ + MD5 before onSuccess, so later uploads of
                            // identical content reuse it.
                            String url = QINIU_BUCKET_URL + key;

                            SharedPreferencesUtils.setParam(context, SKEY_REMOTE_URL_MAP_PREFIX + fileMD5, url);
                            callback.onSuccess(url);
                        } else {
                            // Any response not reported as OK ends in onFailure, with no detail
                            // passed on beyond the log.
                            Log.d(TAG, "upload failure: " + info.toString());
                            callback.onFailure();
                        }
                    }
                }, options);

        // Returned right after put is called, before the upload ends, so the caller can cancel it.
        return handler;
    }

    /**
     * Per-index state for uploadMultiFile: state moves from STATE_PROCESSING to STATE_SUCCESS or
     * STATE_FAILED, progress runs from 0 to 100, and remoteUrl is set on success.
     */
    public static class UploadProgress {
        static final int STATE_PROCESSING = 0;
        static final int STATE_FAILED = -1;
        static final int STATE_SUCCESS = 1;

        int progress;
        String remoteUrl;
        String path;
        int state;
        String fileMD5;

        public boolean isSuccess() {
            return state == STATE_SUCCESS;
        }

    }

    /**
     * Outcome callbacks for uploadMultiFile; the indexes in onSuccess and onFailure refer to
     * positions in the original path list.
     */
    public interface UploadFileInMutiThreadCallBack {
        void onProcess(SparseArray<UploadProgress> eachProgress, double totalProgress);

        void onSuccess(SparseArray<String> pathMap);

        void onFailure(int failedIndex);

        void onFinish(boolean isSuccess);
    }

    /**
     * Results are indexed by position in filePathList. If the token cannot be obtained only
     * onFinish(false) is reported.
     */
    public static void uploadMultiFile(final Context context, final List<String> filePathList, final boolean compressImage, final
    UploadFileInMutiThreadCallBack
                                               uploadFileInMutiThreadCallBack) {

        // eachProgress holds one UploadProgress per index of filePathList and is shared by the
        // background preparation, the upload callbacks and checkAllTaskFinished; handlers collects
        // the cancellation handles of started uploads.
        final SparseArray<UploadProgress> eachProgress = new SparseArray<>();
        final List<UploadFileHandler> handlers = new ArrayList<>();
        final Handler mHandler = new Handler();
        getQiniuToken(context, new GetQiniuTokenCallback() {
            @Override
            public void onSuccess(final String qiniuToken) {
                LogUtil.d("got qiniu token");
                // The size is taken once the token arrives, and every loop below relies on
                // filePathList keeping this size afterwards.
                final int fileCount = filePathList.size();

                new AsyncTask<Integer, Integer, Integer>() {

                    // Runs off the main thread because computing MD5 sums and compressing images
                    // read whole files. Each path ends up either finished (a URL, or content with
                    // a stored URL) or still processing and ready to upload.
                    @Override
                    protected Integer doInBackground(Integer... params) {
                        for (int i = 0; i < fileCount; i++) {
                            UploadProgress progress = new UploadProgress();
                            progress.progress = 0;
                            progress.path = filePathList.get(i);
                            progress.state = UploadProgress.STATE_PROCESSING;

                            // Paths that StringUtil.isHttp accepts pass through unchanged as
                            // already uploaded.
                            if (!StringUtil.isHttp(progress.path)) {
                                //explain: 读取图片的外链地址，首先使用md5是为了避免重复上传
                                //为了避免重复上传图片，使用md5来记录他已经上传过并且拥有外链的地址，这样就避免了重复上传
                                progress.fileMD5 = EncryptUtils.md5sum(new File(progress.path));
                                // The MD5 is taken from the original file, so a stored URL is
                                // found even when the upload itself would send a compressed copy.
                                String remoteUrl = (String) SharedPreferencesUtils.getParam
                                        (context, SKEY_REMOTE_URL_MAP_PREFIX + progress.fileMD5, "");
                                if (!TextUtils.isEmpty(remoteUrl)) {
                                    // 当之前上传过，直接获取对应外链地址，不进行上传
                                    progress.progress = 100;
                                    progress.state = UploadProgress.STATE_SUCCESS;
                                    progress.remoteUrl = remoteUrl;
                                } else {
                                    // 当之前没上传，压缩后上传
                                    if(compressImage){
                                        // 图片统一压缩，然后进行上传
                                        if (PhotoUtils.isImage(progress.path)) {
                                            // Compression only replaces the path to upload;
                                            // fileMD5 still refers to the original file.
                                            progress.path = PhotoUtils.compressImage(context, progress.path, 75);
                                        }
                                    }

                                }
                            } else {
                                progress.remoteUrl = progress.path;
                                progress.progress = 100;
                                progress.state = UploadProgress.STATE_SUCCESS;
                            }
                            // Entries are stored at their own index, so the results keep the order
                            // of filePathList.
                            eachProgress.put(i, progress);
                        }
                        return 0;
                    }

                    // Runs on the main thread after preparation: builds one UploadManager shared
                    // by all uploads and starts uploadFile for each entry still processing.
                    @Override
                    protected void onPostExecute(Integer integer) {
                        // server.url moves the upload host (ServerUrls.redirect); the zone is fixed, since looking it up
                        // asks Qiniu's own query host
                        UploadManager uploadManager = new UploadManager(new Configuration.Builder().zone(FixedZone.zone0)
                                .urlConverter(new UrlConverter() {
                                    @Override
                                    public String convert(String url) {
                                        return ServerUrls.redirect(url);
                                    }
                                }).build());
                        for (int index = 0; index < fileCount; index++) {
                            final UploadProgress progress = eachProgress.get(index);
                            final int i = index;
                            // Entries already finished are not uploaded and get no handle.
                            if (progress.state == UploadProgress.STATE_PROCESSING) {
                                File upFile = new File(progress.path);
                                // 通过七牛sdk进行上传
                                UploadFileHandler handler = uploadFile(context, uploadManager, qiniuToken, upFile,
                                        progress.fileMD5, new UploadFileCallBack() {

                                            @Override
                                            public void onFailure() {
                                                // One failure marks this entry failed, reports its
                                                // index and cancels every upload started so far;
                                                // clearing handlers stops a later failure from
                                                // cancelling them again.
                                                progress.state = UploadProgress.STATE_FAILED;
                                                uploadFileInMutiThreadCallBack.onFailure(i);

                                                for (UploadFileHandler handler : handlers) {
                                                    handler.cancel();
                                                }
                                                handlers.clear();
                                                // checkAllTaskFinished reports only once no entry is
                                                // still processing, so the other uploads must still
                                                // end in onSuccess or onFailure before onFinish
                                                // fires.
                                                checkAllTaskFinished();
                                            }

                                            @Override
                                            public void onSuccess(String url) {
                                                progress.state = UploadProgress.STATE_SUCCESS;
                                                progress.remoteUrl = url;
                                                progress.progress = 100;

                                                checkAllTaskFinished();
                                            }

                                            @Override
                                            public void onProcess(long current, long total) {
                                                // Overall progress is the mean of all entries, with
                                                // finished ones counted as 100: three files at 100,
                                                // 50 and 0 give 100/3 + 50/3 + 0 = 50.
                                                progress.progress = (int) current;
                                                double totalProgress = 0;

                                                for (int i = 0; i < fileCount; i++) {
                                                    totalProgress += 1.0 * eachProgress.get(i).progress / fileCount;
                                                }
                                                final double reportedProgress = totalProgress;
                                                // Posted again to the main thread before it reaches
                                                // the caller.
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        uploadFileInMutiThreadCallBack.onProcess(eachProgress, reportedProgress);
                                                    }
                                                });
                                            }
                                        });

                                handlers.add(handler);
                            }

                        }
                        // Needed when nothing was uploaded. If every entry was a URL or already
                        // stored, or the list is empty, this call alone reports onSuccess and
                        // onFinish(true); an empty list yields an empty map.
                        checkAllTaskFinished();
                    }



                    // Scans entries in index order and stops at the first one still processing.
                    // Otherwise the batch succeeds only if every entry is STATE_SUCCESS, in which
                    // case onSuccess gets the URL map; onFinish follows in both cases.
                    private void checkAllTaskFinished() {
                        boolean fennishAllTask = true;
                        boolean isSuccess = true;
                        int len = filePathList.size();
                        for (int i = 0; i < len; i++) {
                            UploadProgress progress = eachProgress.get(i);
                            if (progress.state == UploadProgress.STATE_PROCESSING) {
                                fennishAllTask = false;
                                isSuccess = false;
                                break;
                            } else {
                                isSuccess = isSuccess && progress.state == UploadProgress.STATE_SUCCESS;
                            }
                        }

                        if (fennishAllTask) {
                            if (isSuccess) {
                                SparseArray<String> remoteUrlMap = new SparseArray<>();
                                for (int i = 0; i < len; i++) {
                                    remoteUrlMap.put(i, eachProgress.get(i).remoteUrl);
                                }
                                uploadFileInMutiThreadCallBack.onSuccess(remoteUrlMap);

                            }

                            uploadFileInMutiThreadCallBack.onFinish(isSuccess);

                        }
                    }
                }.execute();

            }

            @Override
            public void onFailure() {
                uploadFileInMutiThreadCallBack.onFinish(false);
            }

        });

    }
}
