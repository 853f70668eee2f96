/*
 * Hosts CameraFragment in one container and runs the camera permission request through
 * CheckPermission. When the permission is granted, the activity asks the fragment already added to
 * open the camera. When it is refused, it shows the settings dialog, but only if the system will
 * no longer ask. The fragment also checks the permission itself on resume, so the camera opens on
 * whichever event comes first.
 */
package com.lanvitor.takephoto.camera;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanvitor.takephoto.ConfigManager;
import com.lanvitor.takephoto.R;
import com.lanvitor.takephoto.permission.CheckPermission;

import java.util.List;

/**
 * The take-photo screen: the camera, then the edit screen and its editors, one fragment each.
 */
public class CameraActivity extends FragmentActivity implements CheckPermission.PermissionCallback {
    /**
     * The callbacks here ignore this code, because the camera is the only request.
     */
    private static final int REQ_CAMERA = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // Only on a fresh start: after recreation the manager restores the fragment, and adding it
        // again would stack a second one. commitNow makes it findable by tag at once.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_root, new CameraFragment(), CameraFragment.TAG).commitNow();
        }
        // If the permission is already held, request() calls onPermissionGranted straight away.
        // openCamera then returns early because the fragment is not yet resumed, and onResume
        // opens the camera instead.
        CheckPermission.with(this).addRequestCode(REQ_CAMERA).permissions(Manifest.permission.CAMERA)
                .setFristTitle("无法拍照").setSendTitle(ConfigManager.getInstence().getAlertTipString()).request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the answer so that CheckPermission can turn it into one granted or one denied
        // callback.
        CheckPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        CameraFragment fragment = (CameraFragment) getSupportFragmentManager().findFragmentByTag(CameraFragment.TAG);
        if (fragment != null) {
            fragment.openCamera();
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        // The returned flag is ignored; while the system can still ask, nothing is shown.
        CheckPermission.checkDeniedPermissionsNeverAskAgain(this, R.string.takepic_ok, R.string.takepic_cancel, perms,
                "无法拍照", ConfigManager.getInstence().getAlertTipString());
    }
}
