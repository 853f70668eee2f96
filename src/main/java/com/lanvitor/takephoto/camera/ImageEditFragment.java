/*
 * Shows a captured photo and sends it on to the editing fragments, to the back stack or to the
 * shared completion listener. newInstance packs the JPEG bytes, the rotation and the
 * ImageParameters into the arguments. onViewCreated decodes them into sorceBitmap and shows it.
 * getPath saves that bitmap at most once and caches the file Uri in path. That path is handed to
 * StickFrament or BlurFragment, which report back through editSuccess. editSuccess swaps in the
 * edited file and repaints through SuperHandler. Finish and Next both report paths to the
 * OperaterCompleteInf held by ConfigManager.
 */
package com.lanvitor.takephoto.camera;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitor.takephoto.ConfigManager;
import com.lanvitor.takephoto.OperaterCompleteInf;
import com.lanvitor.takephoto.R;
import com.lanvitor.takephoto.paint.BlurFragment;
import com.lanvitor.takephoto.stick.StickFrament;
import com.lanvitor.takephoto.utils.BitmapUtils;
import com.lanvitor.takephoto.utils.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageEditFragment extends Fragment implements View.OnClickListener, EditSuccessInf {
    private LinearLayout llBiaoJi, llTuMo;
    private TextView tvFinish, tvChongpai, tvNext;
    public static final String BITMPA_KEY = "bitmap_key";
    public static final String ROTATION_KEY = "rotation_key";
    public static final String IMAGE_INFO = "image_info";
    private ImageView ivDispaly;
    private Bitmap sorceBitmap;

    /**
     * Holds this fragment only weakly, so a queued message does not keep a destroyed fragment
     * alive. The no-argument Handler binds to the looper of the thread that constructs the
     * fragment.
     */
    private SuperHandler superHandler = new SuperHandler<>(this);
    /**
     * The saved file of the current image. getPath sets it on the first save, and editSuccess
     * replaces it with the edited file, so later clicks reuse it instead of saving again.
     */
    private Uri path;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_edit, container, false);
    }

    public static ImageEditFragment newInstance(byte[] data, int rotation, @NonNull ImageParameters mImageParameters) {
        ImageEditFragment fragment = new ImageEditFragment();
        Bundle bundle = new Bundle();
        bundle.putByteArray(BITMPA_KEY, data);
        bundle.putInt(ROTATION_KEY, rotation);
        bundle.putParcelable(IMAGE_INFO, mImageParameters);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivDispaly = (ImageView) view.findViewById(R.id.iv_yulan);
        llBiaoJi = (LinearLayout) view.findViewById(R.id.ll_biaoji);
        llTuMo = (LinearLayout) view.findViewById(R.id.ll_tumo);
        tvNext = (TextView) view.findViewById(R.id.tv_yuelan_next);
        tvChongpai = (TextView) view.findViewById(R.id.tv_chongpai);
        tvFinish = (TextView) view.findViewById(R.id.tv_edit_finish);
        addListener();
        int rotation = getArguments().getInt(ROTATION_KEY);
        byte[] data = getArguments().getByteArray(BITMPA_KEY);
        ImageParameters mImageParameters = getArguments().getParcelable(IMAGE_INFO);
        // The bitmap is decoded only when ImageParameters is present. Otherwise sorceBitmap stays
        // null, getPath returns null, and Finish does nothing.
        if (mImageParameters != null) {
            sorceBitmap = ImageUtils.roatePic(rotation, data, getActivity());
            ivDispaly.setImageBitmap(sorceBitmap);
        }
    }

    private void addListener() {
        llBiaoJi.setOnClickListener(this);
        llTuMo.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
        tvChongpai.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_biaoji) {
            StickFrament frament = StickFrament.newInstance();
            frament.setEditSuccessInf(this);
            Bundle bundle = new Bundle();
            // Saves the photo uncompressed before handing it on. A failed save gives "", which
            // still passes the null check below.
            String path = getPath(false); //将图片保存成功
            if (path != null) {
                bundle.putString(StickFrament.KEY_PATH, path);
                frament.setArguments(bundle);
                // Added to the back stack, so pressing back returns to this screen.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_root, frament).addToBackStack(null).commit();
            }
        } else if (id == R.id.ll_tumo) {
            String path = getPath(false);
            if (path != null) {
                BlurFragment fragment = BlurFragment.newInstance();
                fragment.setEditSuccessInf(this);
                Bundle bundle = new Bundle();
                // BlurFragment reads its path under the literal key "file_path", not
                // StickFrament.KEY_PATH.
                bundle.putString("file_path", path);
                fragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_root, fragment).addToBackStack(null).commit();
            }
        } else if (id == R.id.tv_chongpai) {
            // Popping the back stack leaves this screen and returns to the camera entry beneath
            // it.
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (id == R.id.tv_edit_finish) {
            tvNext.setClickable(false);

            if (sorceBitmap != null) {
                List<String> list = new ArrayList<>();
                // If an earlier save or edit already produced a file, that file is reported
                // instead of writing a new one.
                if (this.path == null) {
                    this.path = ImageUtils.savePic(getContext(), sorceBitmap, false);
                    if (this.path != null && this.path.getPath() != null) list.add(this.path.getPath());
                } else {
                    if (this.path.getPath() != null) list.add(this.path.getPath());
                }
                OperaterCompleteInf inf = ConfigManager.getInstence().getOperaterCompleteInf();
                if (inf != null) inf.operateSucess(list);
                // The activity is finished even when no listener is registered.
                getActivity().finish();
            }
        } else if (id == R.id.tv_yuelan_next) {
            tvNext.setClickable(false);
            // Pops this screen and advances the shared picture index, so an index of 2 becomes 3,
            // before the current picture is reported.
            getActivity().getSupportFragmentManager().popBackStack();
            int index = ConfigManager.getInstence().getPicIndex();
            ConfigManager.getInstence().setPicIndex(index + 1);

            List<String> paths = new ArrayList<>();
            // Requests a compressed save. If path was already set by an earlier save or edit, the
            // cached file is returned and the compression flag has no effect.
            String path = getPath(true);

            OperaterCompleteInf inf = ConfigManager.getInstence().getOperaterCompleteInf();
            if (path != null) paths.add(path);
            if (inf != null) {
                inf.operateSucess(paths); // 添加成功
            }
        }
    }

    /**
     * Returns null when no bitmap is loaded, "" when saving fails, and otherwise the cached file
     * path. isCompress only matters on the first save.
     */
    public String getPath(boolean isCompress) {
        if (sorceBitmap == null) return null;
        if (path == null) {
            path = ImageUtils.savePic(getContext(), sorceBitmap, isCompress);
        }
        return path == null ? "" : path.getPath();
    }


    private static final class SuperHandler<T> extends Handler {
        private final WeakReference<T> outer;

        public SuperHandler(T t) {
            outer = new WeakReference<T>(t);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ImageEditFragment fragment = (ImageEditFragment) outer.get();
            if (fragment != null) {
                // msg.obj carries the edited file path. If Drawable.createFromPath cannot decode
                // that file, it returns null and the image is cleared.
                fragment.ivDispaly.setImageDrawable(Drawable.createFromPath((String) msg.obj));
                fragment.ivDispaly.postInvalidate();
            }

        }
    }

    @Override
    public void editSuccess(List<String> list) {

        // Only the first entry of the list is used, so an empty list throws here. The smaller
        // bitmap replaces sorceBitmap, and path points at the edited file, so Finish and Next
        // report it without saving again.
        sorceBitmap = BitmapUtils.getSmallBitmap(list.get(0), getContext());
        Message message = superHandler.obtainMessage();
        message.obj = list.get(0);
        message.what = 0;
        path = Uri.parse(list.get(0));
        superHandler.sendMessage(message);
    }

}
