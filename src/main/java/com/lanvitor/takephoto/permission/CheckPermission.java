/*
 * A builder collects the request code, the permissions and two dialog texts. request() then takes
 * one of three paths: report everything granted at once, ask the system directly, or show an
 * explaining dialog first. The host must forward its onRequestPermissionsResult to the static
 * method of the same name, which turns the system's arrays into one granted or one denied
 * callback. checkDeniedPermissionsNeverAskAgain is called from the denied path, as CameraActivity
 * does, to send the user to the app's settings.
 */
package com.lanvitor.takephoto.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.lanvitor.takephoto.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission request for an Activity or Fragment that implements PermissionCallback. When
 * the system asks for a reason first, a dialog with the two titles explains before asking.
 */
public class CheckPermission {
    public interface PermissionCallback {
        void onPermissionGranted(int requestCode, List<String> perms);

        void onPermissionDenied(int requestCode, List<String> perms);
    }

    /**
     * An Activity or Fragment that PermissionUtils resolves to its Activity; request() casts it to
     * PermissionCallback, so it must implement that interface.
     */
    private final Object target;
    private int requestCode;
    private String[] permissions = {};
    /**
     * Used as the title of the explaining dialog.
     */
    private String fristTitle;
    /**
     * Used as the message of the explaining dialog.
     */
    private String sendTitle;

    private CheckPermission(Object target) {
        this.target = target;
    }

    /**
     * Each call makes a new builder, so settings never carry over between requests.
     */
    public static CheckPermission with(Object target) {
        return new CheckPermission(target);
    }

    public CheckPermission addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public CheckPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public CheckPermission setFristTitle(String fristTitle) {
        this.fristTitle = fristTitle;
        return this;
    }

    public CheckPermission setSendTitle(String sendTitle) {
        this.sendTitle = sendTitle;
        return this;
    }

    public void request() {
        final Activity activity = PermissionUtils.getActivity(target);
        // Only the permissions still missing are carried forward, so the system is asked for those
        // alone.
        final List<String> denied = PermissionUtils.isOverMallow()
                ? PermissionUtils.findDeniedPemissions(activity, permissions) : null;
        // Granted reports every requested permission, not only the ones that were checked.
        if (PermissionUtils.isEmpty(denied)) {
            ((PermissionCallback) target).onPermissionGranted(requestCode, Arrays.asList(permissions));
            return;
        }
        boolean explain = false;
        for (String permission : denied) {
            // One permission that needs an explanation is enough to show the dialog for all of
            // them; |= keeps checking without short-circuiting. Example: [CAMERA, STORAGE] where
            // only STORAGE needs a reason still shows the dialog.
            explain |= PermissionUtils.shouldShowRequestPermission(target, permission);
        }
        if (!explain) {
            // The system answers through the host's onRequestPermissionsResult, which must call
            // the static method below.
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
            return;
        }
        // The positive button asks the system for the permissions; the negative one reports them
        // denied at once, without asking.
        new AlertDialog.Builder(activity).setTitle(fristTitle).setMessage(sendTitle)
                .setPositiveButton(R.string.takepic_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
                    }
                })
                .setNegativeButton(R.string.takepic_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((PermissionCallback) target).onPermissionDenied(requestCode, denied);
                    }
                }).show();
    }

    /**
     * Hands the system's answer to the target: granted when every permission was granted, else
     * denied with the refused ones.
     */
    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions, int[] grantResults) {
        // Split by index: permissions[i] pairs with grantResults[i].
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A missing grantResults entry counts as refused.
            boolean ok = grantResults != null && i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            (ok ? granted : denied).add(permissions[i]);
        }
        // The split is always computed, but nothing is reported when the target lacks the
        // callback.
        if (!(target instanceof PermissionCallback)) {
            return;
        }
        // Example: [CAMERA, STORAGE] with [GRANTED, DENIED] gives denied [STORAGE]. Only
        // onPermissionDenied runs, and the granted CAMERA is not reported.
        if (denied.isEmpty()) {
            ((PermissionCallback) target).onPermissionGranted(requestCode, granted);
        } else {
            ((PermissionCallback) target).onPermissionDenied(requestCode, denied);
        }
    }

    /**
     * When a permission was refused for good (the system no longer asks), shows the title and
     * message with a button to the app's settings, and returns true.
     */
    public static boolean checkDeniedPermissionsNeverAskAgain(Object target, int okTextRes, int cancelTextRes,
                                                              List<String> perms, String title, String message) {
        // The dialog and the settings screen both need an Activity, which is resolved from the
        // target.
        final Activity activity = PermissionUtils.getActivity(target);
        for (String permission : perms) {
            // The first permission for which no reason would be shown opens the dialog and ends
            // the loop, so at most one dialog appears.
            if (!PermissionUtils.shouldShowRequestPermission(target, permission)) {
                new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                        .setPositiveButton(okTextRes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens this app's details page in the system settings, where the
                                // permission can be granted by hand.
                                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", activity.getPackageName(), null)));
                            }
                        })
                        .setNegativeButton(cancelTextRes, null).show();
                // true tells the caller that a dialog is now showing.
                return true;
            }
        }
        // The system can still ask for every permission, so no dialog was shown.
        return false;
    }
}
