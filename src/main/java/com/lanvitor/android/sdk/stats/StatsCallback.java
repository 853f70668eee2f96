package com.lanvitor.android.sdk.stats;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

/**
 * 统计回调
 */
public interface StatsCallback {

    /**
     * 回调、上报统计数据
     *
     * @param context      当前Context
     * @param event        埋点id
     * @param eventContent 埋点内容
     */
    void report(@NonNull Context context, @NonNull String event, @Nullable Map<String, String> eventContent);
}
