/*
 * Persists download state as JSON with Gson. Each FileDownloadModel is written to its own info
 * path, next to its temp and target files, and the single UpgradeInfo goes to the fixed path from
 * ConfigUtils. read and write are shared by all the public methods. A missing or unreadable file
 * reads back as null, and a failed write is only logged, so callers must handle null rather than
 * expect an exception.
 */
package com.lanvitor.android.sdk.prome.utils;

import com.google.gson.Gson;
import com.lanvitor.android.sdk.prome.model.FileDownloadModel;
import com.lanvitor.android.sdk.prome.model.UpgradeInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores a download's state beside its file, and the upgrade being downloaded, as JSON files.
 */
public class DownloadStore {
    private static final Gson GSON = new Gson();

    public static FileDownloadModel readDownloadModel(String infoPath) {
        return read(infoPath, FileDownloadModel.class);
    }

    public static void update(FileDownloadModel model) {
        // Overwrites the whole info file with the model's current state; there is no partial
        // update.
        write(model.getInfoFilePath(), model);
    }

    public static void deleteDownload(FileDownloadModel model) {
        // Removes all three files of a download. Each delete's result is ignored, so files that
        // are already gone cause no error.
        ConfigUtils.deleteFile(model.getInfoFilePath());
        ConfigUtils.deleteFile(model.getTempFilePath());
        ConfigUtils.deleteFile(model.getTargetFilePath());
    }

    public static UpgradeInfo readUpgradeInfo(String path) {
        return read(path, UpgradeInfo.class);
    }

    /**
     * Saved before its download starts: the finished download is checked against it.
     */
    public static void saveUpgradeInfo(UpgradeInfo info) {
        write(ConfigUtils.getUpgradeInfoPath(), info);
    }

    public static FileDownloadModel toDownloadModel(UpgradeInfo info) {
        FileDownloadModel model = new FileDownloadModel();
        model.setUrl(info.getDownloadUrl());
        model.setFileName(ConfigUtils.getFileName(info.getDownloadUrl()));
        // Uses the folder from getDownloadPath, so building a model also ensures that folder
        // exists.
        model.setPath(ConfigUtils.getDownloadPath());
        return model;
    }

    /**
     * An upgrade is offered when it is for a version newer than the installed one.
     */
    public static boolean isUpgradable(UpgradeInfo info, String localVersion) {
        // Returns false when the upgrade has no version. Otherwise local "1.2" against upgrade
        // "1.10" compares as -1, so the upgrade is offered; an equal or older upgrade version is
        // not.
        return info.getUpgradeVersion() != null
                && ApkInstaller.compareVersion(localVersion, info.getUpgradeVersion()) < 0;
    }

    private static <T> T read(String path, Class<T> type) {
        String json = ConfigUtils.readText(path);
        // A null result only means the file could not be read; text that is not valid JSON for the
        // type makes Gson throw.
        return json == null ? null : GSON.fromJson(json, type);
    }

    private static void write(String path, Object value) {
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            out.write(GSON.toJson(value).getBytes("UTF-8"));
        } catch (IOException e) {
            // A failed write is logged only when debug is on, and the caller carries on as if the
            // value were stored.
            Logger.i("Can't store " + path + ": " + e);
        }
    }
}
