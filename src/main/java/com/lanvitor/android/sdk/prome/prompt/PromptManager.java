/*
 * Turns upgrade events into dialogs and toasts on the main thread. Every public method posts its
 * work to the main Handler. The lifecycle callbacks keep a weak reference to the allowed activity
 * that is resumed. A prompt built through whenInFront runs at once when that reference is set;
 * otherwise it waits in pending until the next allowed activity resumes. Accepting an upgrade
 * saves its info, opens a download view that follows local download broadcasts, and starts the
 * download; the retry buttons later read that saved info again.
 */
package com.lanvitor.android.sdk.prome.prompt;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitor.android.sdk.prome.PromeSdk;
import com.lanvitor.android.sdk.prome.Resources2;
import com.lanvitor.android.sdk.prome.model.UpgradeInfo;
import com.lanvitor.android.sdk.prome.utils.ApkInstaller;
import com.lanvitor.android.sdk.prome.utils.ConfigUtils;
import com.lanvitor.android.sdk.prome.utils.DownloadStore;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Shows the prompts as dialogs over the activity in front (one the config allows); a prompt that comes while none
 * is in front waits for the next one. The download view follows the "prome.download.action" broadcasts.
 */
public class PromptManager implements PromptView {
    /**
     * All dialog and field work is posted here, so current, pending and the dialogs are touched
     * only on the main thread, where lifecycle callbacks also run.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Weak, so a finished activity is not kept alive; it is null while no allowed activity is
     * resumed.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);
    /**
     * Holds only the latest waiting prompt: a second one that arrives before an activity resumes
     * replaces the first.
     */
    private Runnable pending;
    private Dialog checkingDialog;
    /**
     * The open download view, kept so that a new view or a final message can close it.
     */
    private Dialog downloadDialog;

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            // Activities the config rejects leave current and pending untouched, so prompts keep
            // waiting for an allowed one.
            if (PromeSdk.config.isActivityAllowed(activity.getClass())) {
                current = new WeakReference<>(activity);
                Runnable show = pending;
                // Cleared before running, so the same prompt is not shown again on a later resume.
                pending = null;
                if (show != null) {
                    show.run();
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Only the tracked activity clears the reference; pausing any other activity, such as
            // a rejected one, changes nothing.
            if (current.get() == activity) {
                current = new WeakReference<>(null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * Unless these are registered with the Application, current stays null and whenInFront only
     * queues prompts.
     */
    @Override
    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return callbacks;
    }

    @Override
    public void showMessagePrompt(final String message, final boolean downloadOver) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // downloadOver also closes the download view, so a final message replaces the
                // progress dialog.
                if (downloadOver) {
                    dismissDownloadView();
                }
                // A toast needs no activity, so it is shown at once instead of being queued.
                Toast.makeText(PromeSdk.getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void showCheckingPrompt(final boolean show) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Any earlier checking dialog is closed first, so a call with false simply hides
                // it.
                if (checkingDialog != null) {
                    checkingDialog.dismiss();
                    checkingDialog = null;
                }
                // Unlike the other prompts, the checking dialog is dropped, not queued, when no
                // activity is in front.
                if (show && current.get() != null) {
                    checkingDialog = dialog(current.get(), PromeSdk.config.getCheckingViewLayoutId());
                    checkingDialog.show();
                }
            }
        });
    }

    @Override
    public void showUpgradePrompt(final UpgradeInfo info) {
        whenInFront(new Runnable() {
            @Override
            public void run() {
                dismissDownloadView();
                // Forced when the saved strategy is 1 or when the config forces every upgrade.
                final boolean force = info.getUpgradeStrategy() == 1 || PromeSdk.config.isForceUpgrade();
                Dialog dialog = dialog(current.get(), PromeSdk.config.getUpgradeDialogLayoutId());
                // A forced dialog ignores back and outside taps and hides its cancel button, so
                // only the upgrade button closes it.
                dialog.setCancelable(!force);
                ((TextView) dialog.findViewById(Resources2.IdRes.prome_upgrade_title))
                        .setText("发现新版本 " + info.getUpgradeVersion());
                ((TextView) dialog.findViewById(Resources2.IdRes.prome_upgrade_content)).setText(info.getUpgradeDesc());
                dialog.findViewById(Resources2.IdRes.prome_upgrade_force_content).setVisibility(force ? View.VISIBLE : View.GONE);
                dialog.findViewById(Resources2.IdRes.prome_upgrade_cancel).setVisibility(force ? View.GONE : View.VISIBLE);
                dismissOnClick(dialog, Resources2.IdRes.prome_upgrade_cancel, null);
                dismissOnClick(dialog, Resources2.IdRes.prome_upgrade_now, new Runnable() {
                    @Override
                    public void run() {
                        // Saved first, because the retry buttons and the install activity read it
                        // back from the config path.
                        DownloadStore.saveUpgradeInfo(info);
                        // The view opens and registers its receiver before the download starts, so
                        // no early progress broadcast is missed.
                        showDownloadView(force);
                        // Starts with false for the flag that downloadAgain calls overMobileData.
                        PromeSdk.download(info.getDownloadUrl(), false);
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void showWifiChangePrompt() {
        whenInFront(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = dialog(current.get(), PromeSdk.config.getWifiHintViewLayoutId());
                // Cancelling closes the download view before the download is cancelled.
                dismissOnClick(dialog, Resources2.IdRes.prome_wifi_hint_cancel_download, new Runnable() {
                    @Override
                    public void run() {
                        dismissDownloadView();
                        PromeSdk.cancelDownload();
                    }
                });
                dismissOnClick(dialog, Resources2.IdRes.prome_wifi_hint_resume_download, new Runnable() {
                    @Override
                    public void run() {
                        // Resuming reads the saved info again and passes true as overMobileData.
                        downloadAgain(true);
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void showNoSpacePrompt() {
        whenInFront(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = dialog(current.get(), Resources2.LayoutRes2.prome_no_space_dialog);
                dismissOnClick(dialog, Resources2.IdRes.prome_no_space_manager_btn, new Runnable() {
                    @Override
                    public void run() {
                        // Opens storage settings from the dialog's activity context; the dialog is
                        // already dismissed by then.
                        dialog.getContext().startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
                    }
                });
                dismissOnClick(dialog, Resources2.IdRes.prome_no_space_retry_btn, new Runnable() {
                    @Override
                    public void run() {
                        // Retries with overMobileData false, the same flag the first attempt used.
                        downloadAgain(false);
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void showWritePermissionPrompt() {
        whenInFront(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = dialog(current.get(), Resources2.LayoutRes2.prome_write_permission_dialog);
                dismissOnClick(dialog, Resources2.IdRes.prome_write_permission_cancel, null);
                dismissOnClick(dialog, Resources2.IdRes.prome_write_permission_setting, new Runnable() {
                    @Override
                    public void run() {
                        Context context = dialog.getContext();
                        // Opens this app's details page in system settings.
                        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null)));
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * A click on the dialog's view closes the dialog, then runs the action (if any).
     */
    private static void dismissOnClick(final Dialog dialog, int viewId, final Runnable action) {
        dialog.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the action runs, so a dialog or activity that the
                // action opens is not covered by this one.
                dialog.dismiss();
                if (action != null) {
                    action.run();
                }
            }
        });
    }

    private void downloadAgain(boolean overMobileData) {
        // Does nothing when reading the saved upgrade returns null.
        UpgradeInfo info = DownloadStore.readUpgradeInfo(ConfigUtils.getUpgradeInfoPath());
        if (info != null) {
            PromeSdk.download(info.getDownloadUrl(), overMobileData);
        }
    }

    /**
     * The download's progress; installs when it completes. A forced upgrade can't be sent to the background.
     */
    private void showDownloadView(boolean force) {
        // With no activity in front the view is skipped, not queued, while the caller still starts
        // the download.
        Activity activity = current.get();
        if (activity == null) {
            return;
        }
        final Dialog dialog = dialog(activity, PromeSdk.config.getDownloadViewLayoutId());
        // Back and outside taps never close it; only the background button or dismissDownloadView
        // does.
        dialog.setCancelable(false);
        final ProgressBar progress = (ProgressBar) dialog.findViewById(Resources2.IdRes.prome_download_progress);
        final TextView progressText = (TextView) dialog.findViewById(Resources2.IdRes.prome_download_progress_text);
        final View install = dialog.findViewById(Resources2.IdRes.prome_download_install);
        View background = dialog.findViewById(Resources2.IdRes.prome_download_background);
        background.setVisibility(force ? View.GONE : View.VISIBLE);
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDownloadView();
            }
        });
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Type 1 carries progress in bytes and type 3 the finished file; other types are
                // ignored.
                if (intent.getIntExtra("ext_download_action_type", 0) == 1) {
                    int total = intent.getIntExtra("ext_download_total", 0);
                    // This local int shadows the activity field of the same name inside onReceive.
                    int current = intent.getIntExtra("ext_download_progress", 0);
                    progress.setMax(total);
                    progress.setProgress(current);
                    // Shown in whole kilobytes: 1,572,864 of 3,145,728 bytes reads 1536kB/3072kB.
                    progressText.setText(String.format(Locale.CHINESE, "%dkB/%dkB", current / 1024, total / 1024));
                } else if (intent.getIntExtra("ext_download_action_type", 0) == 3) {
                    final File apk = new File(intent.getStringExtra("ext_download_file"));
                    // Filled to the max, whatever the last progress value was.
                    progress.setProgress(progress.getMax());
                    progressText.setText(PromeSdk.config.getDownloadCompleteText());
                    install.setVisibility(View.VISIBLE);
                    install.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ApkInstaller.install(v.getContext(), apk);
                        }
                    });
                    // The installer opens on completion without a tap; the install button lets the
                    // user open it again.
                    ApkInstaller.install(dialog.getContext(), apk);
                }
            }
        };
        final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(PromeSdk.getContext());
        // LocalBroadcastManager delivers on the main thread, so the views can be updated directly.
        broadcasts.registerReceiver(receiver, new IntentFilter("prome.download.action"));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Whatever way the dialog is closed, its receiver is unregistered, so a replaced
                // or dismissed view stops listening.
                broadcasts.unregisterReceiver(receiver);
            }
        });
        // Closing the previous view also unregisters its receiver, so only one view follows the
        // broadcasts.
        dismissDownloadView();
        downloadDialog = dialog;
        dialog.show();
    }

    private void dismissDownloadView() {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
    }

    /**
     * Prompts come from the check's and the download's threads too: they are shown on the main thread.
     */
    private void whenInFront(final Runnable show) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // current is read when the post runs on the main thread, not when the prompt was
                // requested.
                if (current.get() != null) {
                    show.run();
                } else {
                    pending = show;
                }
            }
        });
    }

    private static Dialog dialog(Activity activity, int layoutId) {
        // Built on the activity itself, since a dialog window needs an activity.
        Dialog dialog = new Dialog(activity);
        // The title feature must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        return dialog;
    }
}
