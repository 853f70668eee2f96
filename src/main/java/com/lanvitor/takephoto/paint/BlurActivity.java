/*
 * Hosts BlurFragment in one container and acts as its save callback. The result is set here, but
 * the activity does not finish itself; the fragment's back press does that after the save.
 */
package com.lanvitor.takephoto.paint;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanvitor.takephoto.R;
import com.lanvitor.takephoto.camera.EditSuccessInf;

import java.util.List;

/**
 * The smear editor as a screen of its own: it shows BlurFragment for the "file_path" extra and
 * returns the saved path as "stickpath" with the caller's "KEY_CURRENT_POSITION".
 */
public class BlurActivity extends FragmentActivity implements EditSuccessInf {
    /**
     * The caller's position, only echoed back in the result.
     */
    private int currentPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // -1 when the caller passed no position.
        currentPos = getIntent().getIntExtra("KEY_CURRENT_POSITION", -1);
        BlurFragment fragment = BlurFragment.newInstance();
        Bundle args = new Bundle();
        args.putString("file_path", getIntent().getStringExtra("file_path"));
        fragment.setArguments(args);
        // Passed directly rather than through arguments; each onCreate builds a new fragment and
        // sets the callback again.
        fragment.setEditSuccessInf(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_root, fragment).commit();
    }

    @Override
    public void editSuccess(List<String> list) {
        // Only the path at index 0 is used. It is set before the fragment's back press finishes
        // the activity, so the caller receives it.
        setResult(RESULT_OK, new Intent().putExtra("stickpath", list.get(0)).putExtra("KEY_CURRENT_POSITION", currentPos));
    }
}
