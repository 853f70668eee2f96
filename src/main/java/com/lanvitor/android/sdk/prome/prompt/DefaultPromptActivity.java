/*
 * Reads the saved upgrade, works out where its APK was downloaded and passes the file to the
 * installer if it exists. It then closes at once, whatever the outcome, so it never stays on
 * screen.
 */
package com.lanvitor.android.sdk.prome.prompt;

import android.app.Activity;
import android.os.Bundle;

import com.lanvitor.android.sdk.prome.Resources2;
import com.lanvitor.android.sdk.prome.model.UpgradeInfo;
import com.lanvitor.android.sdk.prome.utils.ApkInstaller;
import com.lanvitor.android.sdk.prome.utils.ConfigUtils;
import com.lanvitor.android.sdk.prome.utils.DownloadStore;

import java.io.File;

/**
 * Opened from the download-complete notification (extra {@code ext_type} 12): installs the downloaded upgrade.
 */
public class DefaultPromptActivity extends Activity {
    public static final int TYPE_INSTALL = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Resources2.LayoutRes2.prome_act_default_upgrade);
        // A missing extra reads as 0, so any other launch just finishes.
        if (getIntent().getIntExtra("ext_type", 0) == TYPE_INSTALL) {
            UpgradeInfo info = DownloadStore.readUpgradeInfo(ConfigUtils.getUpgradeInfoPath());
            if (info != null) {
                // The path comes from the download model built from the saved info, so it points
                // at the finished file, not the .temp one.
                File apk = new File(DownloadStore.toDownloadModel(info).getTargetFilePath());
                if (apk.exists()) {
                    ApkInstaller.install(this, apk);
                }
            }
        }
        finish();
    }
}
