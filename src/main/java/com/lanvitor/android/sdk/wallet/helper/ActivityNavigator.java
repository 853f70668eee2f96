/*
 * Holds one pending navigation target in a process-wide singleton and walks the user back to it. A
 * caller names the target with setTarget and then calls saveAndFinish on the current activity,
 * which records its class and finishes it. Each activity that later calls redirectIfPending either
 * finishes itself, if it is not the target, or, if it is the target, clears the pending state. The
 * back stack therefore unwinds one screen at a time until the target is shown.
 */
package com.lanvitor.android.sdk.wallet.helper;

import android.app.Activity;
import android.os.Bundle;

/**
 * 用于控制用户在App中访问路径的导航助手
 * <p>
 * 一般步骤如下
 * <ol>
 * <li>调用<code>setTarget</code>设置目标Activity</li>
 * <li>调用<code>saveAndFinish</code>记录并结束当前的Activity</li>
 * <li>在Activity中调用本类的静态方法<code>redirectIfPending</code></li>
 * <li>本类会判断之前是否设置过目标Activity，
 * <ul>
 *     <li>如果之前没有设置过，则直接返回</li>
 *     <li>如果当前Activity不是目标Activity，则结束当前Activity</li>
 *     <li>如果当前Activity是目标Activity，则清理之前存储的信息</li>
 * </ul>
 * </li>
 * </ol>
 */
public final class ActivityNavigator {

    /**
     * The only instance; the private constructor keeps all pending state in this one object, which
     * the static methods read and reset.
     */
    private static final ActivityNavigator INSTANCE = new ActivityNavigator();

    public static ActivityNavigator getInstance() {
        return INSTANCE;
    }

    private Class<? extends Activity> sourceActivity;
    private Class<? extends Activity> targetActivity;
    private boolean finishSource;
    private Bundle extras;

    /**
     * Activity跳转拦截器接口，用于拦截导航逻辑
     *
     * @see ActivityNavigator
     */
    public interface ActivityInterceptor {
        /**
         * 判断是否拦截默认的导航行为
         *
         * @param sourceActivity {@link #saveAndFinish(Activity)} 时结束的Activity
         * @param targetActivity {@link #setTarget(Class)} 时设置的Activity
         * @param finishSource   目标Activity是否应当结束
         * @param extras         附加参数
         * @return 返回 true，则清理存储的信息并跳过默认行为 false，则继续默认行为
         */
        boolean intercept(Class<? extends Activity> sourceActivity,
                          Class<? extends Activity> targetActivity,
                          boolean finishSource,
                          Bundle extras);
    }

    public static void redirectIfPending(Activity activity) {
        // With no target pending, the activity is left alone.
        if (INSTANCE.targetActivity == null) {
            return;
        }
        boolean intercepted = false;
        // An activity that implements the interceptor sees the pending state first and can take
        // over the navigation.
        if (activity instanceof ActivityInterceptor) {
            intercepted = ((ActivityInterceptor) activity).intercept(
                    INSTANCE.sourceActivity, INSTANCE.targetActivity, INSTANCE.finishSource, INSTANCE.extras);
        }
        if (intercepted) {
            clearPending();
            return;
        }
        // 如果当前Activity不是目标Activity
        if (INSTANCE.targetActivity != activity.getClass()) {
            // 结束当前Activity
            activity.finish();
            // The class check is by exact identity, so a subclass of the target also finishes
            // here; passing 0, 0 makes each screen close without an animation while the stack
            // unwinds.
            activity.overridePendingTransition(0, 0);
        } else {
            // 如果当前页面已经是目标页面，按需结束自己
            if (INSTANCE.finishSource) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
            // Reaching the target ends the pending navigation, so activities shown later are no
            // longer finished.
            clearPending();
        }
    }

    private static void clearPending() {
        INSTANCE.sourceActivity = null;
        INSTANCE.targetActivity = null;
        INSTANCE.finishSource = false;
        INSTANCE.extras = null;
    }


    private ActivityNavigator() {
    }

    public ActivityNavigator setTarget(Class<? extends Activity> targetActivity) {
        this.targetActivity = targetActivity;
        return this;
    }

    /**
     * Call setTarget first; this only records the source class and finishes the activity, and it
     * neither checks nor clears the target.
     */
    public void saveAndFinish(Activity activity) {
        this.sourceActivity = activity.getClass();
        activity.finish();
    }
}
