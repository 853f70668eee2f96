/*
 * Serves system-level page events: location, map search, offline package download and the Jockey
 * protocol version. handleBridge registers one Jockey handler for each claimed name. Location goes
 * to the host GpsListener, and the map search goes to ResponseBuilder.openMap. The download path
 * shows a progress dialog and unpacks the package into the app files directory, then points the
 * fragment's URL away from bundled assets to the unpacked files. The progressDialog field is
 * shared between showProgressDialog and the download callbacks.
 */
package com.lanvitor.android.webview.bridge.handler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.jockey.JockeyHandler;
import com.lanvitor.android.webview.BridgeMessage;
import com.lanvitor.android.webview.TowerFragment;
import com.lanvitor.android.webview.bean.ResultGPSItem;
import com.lanvitor.android.webview.bridge.GpsListener;
import com.lanvitor.android.webview.helper.AppPrefs;
import com.lanvitor.android.webview.helper.download.ZipDownloader;
import com.lanvitor.android.webview.helper.util.BridgeArgs;
import com.lanvitor.android.webview.helper.util.ResponseBuilder;

import java.util.Map;

class SystemBridgeHandler extends BaseBridgeHandler {

  private Context mContext;
  private GpsListener gpsListener;
  private ProgressDialog progressDialog;

  public SystemBridgeHandler(TowerFragment fragment, GpsListener listener) {
    super(fragment);
    this.gpsListener = listener;
    // The context is captured once, so the fragment must already have one when this handler is
    // built; the download and toast code uses it.
    this.mContext = fragment.getContext();
  }

  /**
   * All four names are claimed whether or not gpsListener is set; the GPS null check happens
   * later, when the page fires the event.
   */
  @Override protected boolean handleBridge(String bridgeName) {
    switch (bridgeName) {
      case "GPSBridge":
        requestGps();
        return true;
      case "MapBridge":
        openMap();
        return true;
      case "DownLoadH5Handler":
        downloadH5();
        return true;
      case "JockeyVersionBridge":
        reportJockeyVersion();
        return true;
    }

    return false;
  }

  // 打开地图
  private void openMap() {
    this.getJockey().on("MapBridge", new JockeyHandler() {
      @Override protected void doPerform(final Map<Object, Object> parameters,
          final OnCompletedListener listener) {
        String keyword = BridgeArgs.getString(parameters, "keyword", "");

        // Reads the fragment's context when the event fires rather than using mContext, and skips
        // the map if there is none. The page gets no reply either way.
        Context context = getFragment().getContext();
        if (context != null) {
          ResponseBuilder.openMap(context, keyword);
        }
      }
    });
  }

  // 请求地理位置
  private void requestGps() {
    this.getJockey().on("GPSBridge", new JockeyHandler() {
      @Override protected void doPerform(final Map<Object, Object> parameters,
          final OnCompletedListener listener) {
        // With no GpsListener the event is swallowed and the page never gets a reply.
        if (gpsListener != null) {
          BridgeMessage<Void, ResultGPSItem> message = new BridgeMessage<>(null, listener);
          gpsListener.requestLocation(message);
        }
      }
    });
  }

  // 下载H5 离线包
  private void downloadH5() {
    this.getJockey().on("DownLoadH5Handler", new JockeyHandler() {
      @Override protected void doPerform(final Map<Object, Object> parameters,
          final OnCompletedListener listener) {
        ConnectivityManager cm =
            (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no network; both that case and a
        // disconnected network lead to the toast instead of a download.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        // 保证网络连接中
        if (isConnected) {
          final String url = BridgeArgs.getString(parameters, "url", "");

          // 下载
          ZipDownloader downloader = new ZipDownloader();
          // The name is a millisecond timestamp, for example 1234567.zip, so each download writes
          // a new archive file.
          final String zipFileName = System.currentTimeMillis() + ".zip";
          // The archive and the extracted files share the files directory, with a trailing slash.
          // The same directory becomes the new URL base once the download finishes.
          final String outPath = mContext.getFilesDir().getAbsolutePath() + "/";
          String savePath = outPath + zipFileName;

          downloader.download(url, savePath, outPath, new ZipDownloader.DownloadListener() {
            @Override public void onStarted() {
              showProgressDialog();
            }

            // Assumes onStarted ran first, since progressDialog is only created there. Progress
            // uses a 0 to 100 scale, matching setMax(100): 42 shows 42/100, while 100 switches the
            // text to the extracting message.
            @Override public void onProgress(int progress) {
              progressDialog.setProgress(progress);
              if (progress != 100) {
                progressDialog.setMessage(progress + "/100");
              } else {
                progressDialog.setMessage("解压中...");
              }
            }

            // Marks the package as matched before rewriting the URL. The download path never
            // completes the page's listener.
            @Override public void onFinished(String savePath) {
              progressDialog.cancel();

              // 设置匹配状态
              AppPrefs.getInstance(mContext).setMatched(true);

              // 设置新的url
              if (getFragment() != null) {
                // The cast requires the fragment's context to be an Activity.
                String oldUrl = getFragment().getUrl((Activity) mContext);

                String newUrl =
                    "file://" + mContext.getFilesDir().getAbsolutePath() + "/";

                oldUrl = oldUrl.replace("file:///android_asset/", newUrl);
                getFragment().setUrl(oldUrl);
              }
            }

            // onError only closes the dialog and leaves the matched flag as it was, whereas
            // onFailed also clears the flag.
            @Override public void onError(Exception e) {
              e.printStackTrace();
              progressDialog.cancel();
            }

            @Override public void onFailed(Exception e) {
              e.printStackTrace();
              progressDialog.cancel();
              AppPrefs.getInstance(mContext).setMatched(false);
            }
          });
        } else {
          Toast.makeText(mContext, "无法连接网络!", Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  // 通讯版本号
  private void reportJockeyVersion() {
    getJockey().on("JockeyVersionBridge", new JockeyHandler() {
      @Override protected void doPerform(final Map<Object, Object> parameters,
          final OnCompletedListener listener) {
        // Writes into the page's own parameter map and returns it whole. Any keys the page sent
        // are echoed back, and these two overwrite keys of the same name.
        parameters.put("H5JockeyVersion", "1");
        parameters.put("platform", "android");
        listener.onCompleted(ResponseBuilder.getInstance().build(parameters));
      }
    });
  }

  // 显示进度条Dialog
  private void showProgressDialog() {
    // Creates a new dialog each time a download starts. It cannot be cancelled, so only the
    // finish, error or failure callbacks close it.
    progressDialog = new ProgressDialog(mContext);
    progressDialog.setIndeterminate(false);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setMax(100);
    progressDialog.setTitle("更新中");
    progressDialog.setCancelable(false);
    progressDialog.show();
  }
}
