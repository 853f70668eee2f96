/*
 * Wires undo, redo, cancel and finish to a BlurView that does the drawing. BlurView calls notice
 * when its strokes change. The booleans from preStep(false) and nextStep(false) then become the
 * buttons' enabled states. On finish the view writes the picture, the path goes to the
 * EditSuccessInf if one was set, and the fragment leaves through the activity's back press.
 */
package com.lanvitor.takephoto.paint;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitor.takephoto.R;
import com.lanvitor.takephoto.camera.EditSuccessInf;

import java.util.ArrayList;
import java.util.List;

/**
 * The smear editor: strokes on the picture blur it, with undo and redo. "完成" saves a new file
 * and hands its path on; both "完成" and "取消" then go back.
 */
public class BlurFragment extends Fragment implements View.OnClickListener, NoticeNextAndPre {
    private BlurView blurView;
    private TextView tvPre, tvNext;
    /**
     * Optional: while it is null, a saved path is not reported.
     */
    private EditSuccessInf editSuccessInf;

    public static BlurFragment newInstance() {
        return new BlurFragment();
    }

    public void setEditSuccessInf(EditSuccessInf editSuccessInf) {
        this.editSuccessInf = editSuccessInf;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blur_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        blurView = (BlurView) view.findViewById(R.id.blur_view);
        tvPre = (TextView) view.findViewById(R.id.tv_pre);
        tvNext = (TextView) view.findViewById(R.id.tv_next);
        tvPre.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_finish).setOnClickListener(this);
        // Both start disabled until the view's first notice.
        tvPre.setEnabled(false);
        tvNext.setEnabled(false);
        blurView.setNoticeNextAndPre(this);
        // The arguments must carry "file_path".
        blurView.setImage(getArguments().getString("file_path"));
    }

    @Override
    public void notice() {
        tvPre.setEnabled(blurView.preStep(false));
        tvNext.setEnabled(blurView.nextStep(false));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_pre) {
            // true performs the undo; setEditMode(true) is then called on the view, and the
            // buttons are refreshed because the steps changed.
            blurView.preStep(true);
            blurView.setEditMode(true);
            notice();
        } else if (id == R.id.tv_next) {
            blurView.nextStep(true);
            notice();
        } else if (id == R.id.tv_finish) {
            // On a null Uri no path is reported, but the screen still closes.
            Uri uri = blurView.savePic(getContext());
            if (uri != null && editSuccessInf != null) {
                List<String> paths = new ArrayList<>();
                // The Uri's path part is handed on as a plain file path string.
                paths.add(uri.getPath());
                editSuccessInf.editSuccess(paths);
            }
            // Back ends this screen: it finishes BlurActivity, or pops the back stack when the
            // fragment sits on one.
            getActivity().onBackPressed();
        } else if (id == R.id.tv_cancel) {
            getActivity().onBackPressed();
        }
    }
}
