/*
 * Owns the Camera object and ties it to the fragment's lifecycle: it is opened in onResume and
 * released in onPause. The preview starts only when the camera is open and the surface exists,
 * whichever of openCamera and surfaceCreated comes second. A flag lets only one capture run at a
 * time. The JPEG bytes and the display rotation then go to a new ImageEditFragment, which is
 * placed on the back stack.
 */
package com.lanvitor.takephoto.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanvitor.takephoto.ConfigManager;
import com.lanvitor.takephoto.R;

import java.io.IOException;

/**
 * The camera's preview and shutter. A shot goes to ImageEditFragment, which returns here for the
 * next one.
 */
public class CameraFragment extends Fragment implements SurfaceHolder.Callback, View.OnClickListener, Camera.PictureCallback {
    public static final String TAG = "CameraFragment";
    /**
     * Null while paused, before the permission is granted, or when opening failed.
     */
    private Camera camera;
    /**
     * Degrees set with setDisplayOrientation; they are passed on to the edit screen with the shot.
     */
    private int rotation;
    private SurfaceHolder holder;
    /**
     * True between surfaceCreated and surfaceDestroyed; the preview cannot attach outside that
     * span.
     */
    private boolean surfaceReady;
    /**
     * Blocks a second shutter tap while a capture runs; onPause clears it.
     */
    private boolean takingPicture;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        holder = ((SurfaceView) view.findViewById(R.id.camera_surface)).getHolder();
        holder.addCallback(this);
        view.findViewById(R.id.tv_take_photo).setOnClickListener(this);
        view.findViewById(R.id.tv_camera_cancel).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera can be held by one client only, so it is freed whenever the fragment leaves
        // the foreground; the next onResume opens it again.
        takingPicture = false;
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /** Opens the back camera once the permission is there; a refused camera shows the settings hint. */
    public void openCamera() {
        // Runs from both onResume and the permission callback, so it returns early when the camera
        // is already open, the fragment is not resumed, or the permission is missing.
        if (camera != null || !isResumed()
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Camera.open throws a RuntimeException when it cannot connect; the settings hint is
            // shown and the camera stays null.
            camera = Camera.open(0);
        } catch (RuntimeException e) {
            Toast.makeText(getContext(), ConfigManager.getInstence().getAlertTipString(), Toast.LENGTH_LONG).show();
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        // getRotation is a constant from 0 to 3, so multiplying by 90 gives 0, 90, 180 or 270
        // degrees.
        int degrees = getActivity().getWindowManager().getDefaultDisplay().getRotation() * 90;
        // Example: sensor 90 and display 90 give (90 - 90 + 360) % 360 = 0; sensor 0 and display
        // 270 give 90. Adding 360 keeps the value non-negative.
        rotation = (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(rotation);
        startPreview();
    }

    private void startPreview() {
        // Either caller may come first; the one that finds both parts ready starts the preview.
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Toast.makeText(getContext(), ConfigManager.getInstence().getAlertTipString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview must stop before the surface goes away; the camera itself stays open until
        // onPause.
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_take_photo) {
            // A second tap before the capture finishes is ignored.
            if (camera != null && !takingPicture) {
                takingPicture = true;
                camera.takePicture(null, null, this);
            }
        } else if (v.getId() == R.id.tv_camera_cancel) {
            getActivity().finish();
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // data is the JPEG from takePicture's third callback. The back stack entry means that Back
        // brings this fragment back, and its onResume reopens the camera.
        ImageEditFragment fragment = ImageEditFragment.newInstance(data, rotation, new ImageParameters());
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_root, fragment).addToBackStack(null).commit();
    }
}
