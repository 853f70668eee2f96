/*
 * Robolectric tests drive the photo picker, preview, sticker, rotate and blur editors and the
 * camera screen end to end. The MediaStore is faked with an in-memory content provider, and the
 * camera is faked with a shadow that returns a fixed JPEG. setUp makes Rx IO work and AsyncTasks
 * run synchronously on the test thread. It also records every path list the ConfigManager
 * completion callback receives, so tests assert on what the host is handed. Helpers write real
 * image files under the app's files dir, idle the main looper after each click, and poll for
 * Glide's background loads.
 */
package com.lanvitor.takephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.lanvitor.takephoto.camera.CameraActivity;
import com.lanvitor.takephoto.imagepicker.AndroidImagePicker;
import com.lanvitor.takephoto.imagepicker.ImagePickerActivity;
import com.lanvitor.takephoto.imagepicker.ImagePreviewActivity;
import com.lanvitor.takephoto.paint.BlurActivity;
import com.lanvitor.takephoto.stick.StickActivity;
import com.lanvitor.takephoto.utils.BitmapUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

/**
 * Native graphics mode makes setPixel, getPixel and compress work on real pixels, and the config
 * installs JpegCamera for every Camera in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TakePhotoTest.JpegCamera.class)
public class TakePhotoTest {
    /** The camera device: a shot hands over the JPEG the test set. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static because Robolectric creates the shadow instances itself; openCamera sets it
         * before the activity opens, and every shot returns these same bytes.
         */
        static byte[] jpeg;

        /**
         * Skips the shutter and raw callbacks and calls the JPEG callback synchronously with a
         * null camera, so a shot completes within the click that asked for it.
         */
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    /**
     * The application is shared by every helper that writes files, grants permissions or reads the
     * latest popup.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One entry per operateSucess call, in call order, each being the list of paths handed to the
     * host that time.
     */
    private final List<List<String>> handedOn = new ArrayList<>();

    @Before
    public void setUp() {
        // Work subscribed on Rx's IO scheduler runs immediately on the calling thread, so its
        // results exist once the click returns and the looper is idled.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        // AsyncTasks run inline on the thread that executes them instead of on a background pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // An error that reaches the main thread's handler, as Rx hands on an unhandled one, crashes the app.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> {
            // Rethrowing as an AssertionError makes such a crash fail the test visibly.
            throw new AssertionError("crash", e);
        });
        // ConfigManager is a singleton whose state survives between tests; the camera test expects
        // the index to go from 0 to 1 after one Next.
        ConfigManager.getInstence().setPicIndex(0);
        // Only operateSucess is recorded; editSucces calls are ignored.
        ConfigManager.getInstence().setOperaterCompleteInf(new OperaterCompleteInf() {
            @Override
            public void operateSucess(List<String> path) {
                handedOn.add(path);
            }

            @Override
            public void editSucces(List<String> path) {
            }
        });
    }

    @After
    public void tearDown() {
        // Hooks are reset so a test that swaps in a TestScheduler does not leak it into the next
        // test.
        RxJavaHooks.reset();
        ShadowPausedAsyncTask.reset();
        Thread.currentThread().setUncaughtExceptionHandler(null);
    }

    /**
     * Clicks usually post work to the main looper, so every interaction is followed by running the
     * queued tasks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * The left half of the columns gets one color and the right half the other; for w = 200,
     * columns 0 to 99 are left and 100 to 199 are right.
     */
    private static Bitmap picture(int w, int h, int left, int right) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                b.setPixel(x, y, x < w / 2 ? left : right);
            }
        }
        return b;
    }

    /**
     * Writes a 200x100 single-color JPEG at quality 100 to filesDir/dir/name.jpg and returns its
     * path, so photos in different dirs land in different folders.
     */
    private String photo(String dir, String name, int color) throws IOException {
        File file = new File(app.getFilesDir(), dir + "/" + name + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture(200, 100, color, color).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    /** The MediaStore answers with these pictures, the first the newest. */
    private static void mediaStore(final String... paths) {
        // Every query on the MediaStore authority gets the same rows, whatever the URI, selection
        // or sort order.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                // Values are placed by position into the caller's projection, and the third column
                // gets 1000 - i; for a, b, c that is 1000, 999, 998, so the first path counts as
                // newest.
                MatrixCursor cursor = new MatrixCursor(projection);
                for (int i = 0; i < paths.length; i++) {
                    cursor.addRow(new Object[]{paths[i], new File(paths[i]).getName(), 1000 - i});
                }
                return cursor;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            // The remaining provider methods are inert; the picker is only exercised through
            // query.
            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /**
     * The read permission is granted before the activity is built so no request is shown, and
     * NEW_TASK is needed because the intent starts from the application context.
     */
    private ImagePickerActivity openPicker() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, ImagePickerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        idle();
        return picker;
    }

    /** The bitmap Glide has put in the view, waiting for its background load. */
    private static Bitmap loaded(ImageView view) {
        // Polls for up to ten seconds of wall time, idling the main looper each round, because
        // Glide decodes off the main thread and posts the result back.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            idle();
            Drawable d = view.getDrawable();
            // A crossfade wraps the result in a TransitionDrawable, whose layer 1 is the newly
            // loaded image.
            if (d instanceof TransitionDrawable) {
                d = ((TransitionDrawable) d).getDrawable(1);
            } else if (d != null) {
                d = d.getCurrent(); // unwraps the grid's SquaringDrawable
            }
            if (d instanceof GlideBitmapDrawable) {
                return ((GlideBitmapDrawable) d).getBitmap();
            }
            // Yielding gives Glide's worker threads a chance to finish between polls.
            Thread.yield();
        }
        throw new AssertionError("no picture loaded");
    }

    /**
     * Uses the child index as the adapter position, which matches only while the grid is not
     * scrolled.
     */
    private static void checkCell(GridView grid, int position) {
        grid.getChildAt(position).findViewById(R.id.iv_thumb_check).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The editors read their picture from "file_path" and echo "KEY_CURRENT_POSITION" back in
     * their result.
     */
    private static <T extends Activity> T start(Class<T> type, String path, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("file_path", path).putExtra("KEY_CURRENT_POSITION", position);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static int[] size(String path) {
        Bitmap bitmap = BitmapUtils.getImage(path);
        return new int[]{bitmap.getWidth(), bitmap.getHeight()};
    }

    /** Draws one stroke across the middle of a BlurView from 40% to 60% of the picture's width. */
    private static void smear(View blurView, int imageWidth, int imageHeight) {
        // The picture is fitted into the view less 3 pixels, using the smaller ratio; a 200x100
        // picture in a 403x303 view gives min(2, 3) = 2, so d = 200 * 0.1 * 2 = 40 pixels.
        float scale = Math.min((blurView.getWidth() - 3f) / imageWidth, (blurView.getHeight() - 3f) / imageHeight);
        float cx = blurView.getWidth() / 2f, cy = blurView.getHeight() / 2f, d = imageWidth * 0.1f * scale;
        long t = SystemClock.uptimeMillis();
        // Each row is an action and an x; all events share one timestamp and the view's vertical
        // centre, moving from centre - d to centre + d.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, cx - d}, {MotionEvent.ACTION_MOVE, cx}, {MotionEvent.ACTION_MOVE, cx + d}, {MotionEvent.ACTION_UP, cx + d}}) {
            blurView.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], e[1], cy, 0));
        }
        idle();
    }

    /**
     * Checks that the editor finished with RESULT_OK and echoed the position, then returns the
     * saved file's path from "stickpath".
     */
    private static String result(Activity activity, int position) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(position, shadow.getResultIntent().getIntExtra("KEY_CURRENT_POSITION", -1));
        return shadow.getResultIntent().getStringExtra("stickpath");
    }

    @Test
    public void pickerListsPhotosSwitchesFoldersKeepsTheLimitAndHandsOnTheChoice() throws IOException {
        // a and b share a directory and c sits in another, giving the picker two folders.
        String a = photo("DCIM/Camera", "a", Color.RED), b = photo("DCIM/Camera", "b", Color.GREEN);
        String c = photo("Screenshots", "c", Color.BLUE);
        mediaStore(a, b, c);
        // The selection limit is two, so the third check below must be refused.
        ConfigManager.getInstence().setMaxPhotoNum(2);
        ImagePickerActivity picker = openPicker();
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        // Cell 1 holds b, the second newest, so its centre is green.
        Bitmap thumb = loaded((ImageView) grid.getChildAt(1).findViewById(R.id.iv_preview));
        assertEquals(Color.GREEN, thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2));

        checkCell(grid, 0);
        checkCell(grid, 1);
        // The third check is refused at the limit, leaving the selection a and b and the label
        // counting 2.
        checkCell(grid, 2);
        assertEquals("完成(2)", text(picker, R.id.tv_complete));
        assertEquals(Arrays.asList(a, b), AndroidImagePicker.getInstance().getSelectPathList());

        click(picker, R.id.tv_right_photo_libary);
        // The folder list is the latest popup window's content view.
        ListView folders = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(3, folders.getAdapter().getCount());
        // Position 2 narrows the grid to a single photo, and the label loses its count, so the
        // earlier choice is no longer counted.
        folders.performItemClick(null, 2, 2);
        idle();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("完成", text(picker, R.id.tv_complete));

        checkCell(grid, 0);
        click(picker, R.id.tv_complete);
        // Completing hands on exactly one list holding only c.
        assertEquals(Collections.singletonList(Collections.singletonList(c)), handedOn);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pickerWithoutStorageAccessShowsNothingAndPointsToTheSettings() {
        mediaStore();
        // No permission is granted, so the picker has to ask for it.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        idle();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(picker).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered by hand; -1 is PackageManager.PERMISSION_DENIED.
        picker.onRequestPermissionsResult(10, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        idle();
        // With no adapter, the grid shows nothing.
        assertNull(((GridView) picker.findViewById(R.id.gridview)).getAdapter());
        assertEquals("请打开读取手机存储权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void previewPagesTheChoiceUnchecksOneAndWritesTheSelectionBack() throws IOException {
        // All three photos share one folder and are all checked, up to a limit of nine.
        String a = photo("DCIM", "a", Color.RED), b = photo("DCIM", "b", Color.GREEN), c = photo("DCIM", "c", Color.BLUE);
        mediaStore(a, b, c);
        ConfigManager.getInstence().setMaxPhotoNum(9);
        ImagePickerActivity picker = openPicker();
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        for (int i = 0; i < 3; i++) {
            checkCell(grid, i);
        }
        click(picker, R.id.tv_previewpic);
        // The picker only records the started activity, so the preview is built by hand from the
        // captured intent.
        Intent previewIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, previewIntent).setup().get();
        idle();
        assertEquals("1/3", text(preview, R.id.tv_indicator));
        Bitmap page = loaded((ImageView) preview.findViewById(R.id.iv_preview));
        assertEquals(Color.RED, page.getPixel(page.getWidth() / 2, page.getHeight() / 2));

        ((ViewPager) preview.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        assertEquals("2/3", text(preview, R.id.tv_indicator));
        // Unchecking page 2, which is b, drops the count from 3 to 2.
        click(preview, R.id.cb_select);
        assertEquals("完成(2)", text(preview, R.id.tv_preview_finish));

        // The editors open the photo on the page shown, past the unchecked one.
        ((ViewPager) preview.findViewById(R.id.viewpager)).setCurrentItem(2);
        click(preview, R.id.ll_biaoji);
        // The sticker editor is asked for c, at index 2, even though b before it is unchecked.
        Intent stick = shadowOf(preview).getNextStartedActivity();
        assertEquals(c, stick.getStringExtra("file_path"));
        assertEquals(2, stick.getIntExtra("KEY_CURRENT_POSITION", -1));

        click(preview, R.id.tv_preview_finish);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // The preview's result is fed back into the picker's onActivityResult, so the picker's
        // selection becomes a and c.
        shadowOf(picker).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        idle();
        click(picker, R.id.tv_complete);
        assertEquals(Collections.singletonList(Arrays.asList(a, c)), handedOn);
    }

    @Test
    public void stickerEditorDrawsTheArrowIntoANewFile() throws IOException {
        String source = photo("DCIM", "s", Color.BLUE);
        // Position 1 must come back unchanged in the result.
        StickActivity editor = start(StickActivity.class, source, 1);
        click(editor, R.id.tv_addtag);
        click(editor, R.id.tv_finish);

        // The edited picture is saved to a new file rather than over the source.
        String saved = result(editor, 1);
        assertNotEquals(source, saved);
        Bitmap out = BitmapUtils.getImage(saved);
        assertEquals(200, out.getWidth());
        // At the centre the pixel is strongly red with little blue, so something red was drawn
        // over the blue photo, while the corner stays blue.
        assertTrue(Color.red(out.getPixel(100, 50)) > 200 && Color.blue(out.getPixel(100, 50)) < 100);
        assertTrue(Color.blue(out.getPixel(5, 5)) > 200);
    }

    @Test
    public void rotateEditorTurnsOnceAndSavesTheTurnedPicture() throws IOException {
        String source = photo("DCIM", "r", Color.BLUE);
        Activity editor = start(RotateActivity.class, source, 0);
        click(editor, R.id.tv_xuanzhuan);
        click(editor, R.id.tv_finish);

        String saved = result(editor, 0);
        // One turn swaps the 200x100 picture's sides to 100x200.
        assertTrue(Arrays.equals(new int[]{100, 200}, size(saved)));
    }

    @Test
    public void rotateEditorWithoutATurnReturnsNothing() throws IOException {
        Activity editor = start(RotateActivity.class, photo("DCIM", "r", Color.BLUE), 0);
        click(editor, R.id.tv_finish);
        // Finishing without a turn closes the editor but sets no result.
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(editor).getResultIntent());
    }

    @Test
    public void editorsWithAMissingPictureStayOpenOnFinish() {
        String gone = new File(app.getFilesDir(), "DCIM/gone.jpg").getPath();
        for (Class<? extends Activity> type : Arrays.asList(RotateActivity.class, StickActivity.class)) {
            Activity editor = start(type, gone, 0);
            click(editor, R.id.tv_finish);
            // When the picture file does not exist, both editors ignore the finish tap.
            assertFalse(editor.isFinishing());
        }
    }

    @Test
    public void blurEditorSmearsUndoesRedoesAndSavesANewFile() throws IOException {
        // PNG is lossless, so the black and white halves stay exact and the edge sits at x = 100.
        File file = new File(app.getFilesDir(), "half.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture(200, 100, Color.BLACK, Color.WHITE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BlurActivity editor = start(BlurActivity.class, file.getPath(), 3);
        View pre = editor.findViewById(R.id.tv_pre), next = editor.findViewById(R.id.tv_next);
        // The stroke runs from x = 80 to 120 of the picture, across the edge.
        smear(editor.findViewById(R.id.blur_view), 200, 100);
        // After one stroke, undo is available and redo is not; undoing and redoing flip these
        // states back and forth.
        assertTrue(pre.isEnabled());
        assertFalse(next.isEnabled());
        click(editor, R.id.tv_pre);
        assertFalse(pre.isEnabled());
        assertTrue(next.isEnabled());
        click(editor, R.id.tv_next);
        assertTrue(pre.isEnabled());
        assertFalse(next.isEnabled());
        click(editor, R.id.tv_finish);

        Bitmap out = BitmapUtils.getImage(result(editor, 3));
        // Left of the black and white edge the smear has blurred in some white.
        assertTrue(Color.red(out.getPixel(96, 50)) > 30);
        assertTrue(Color.red(out.getPixel(20, 50)) < 10);
    }

    private CameraActivity openCamera() {
        // A back camera with a 90 degree orientation makes the landscape sensor shot be saved
        // upright.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 40x20 blue JPEG becomes the bytes every shot returns.
        picture(40, 20, Color.BLUE, Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        JpegCamera.jpeg = jpeg.toByteArray();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(app, CameraActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        idle();
        return camera;
    }

    @Test
    public void cameraShotsGoToTheHostOnNextAndOnComplete() {
        CameraActivity camera = openCamera();
        click(camera, R.id.tv_take_photo);
        // Next hands one shot to the host and moves the picture index from 0 to 1.
        click(camera, R.id.tv_yuelan_next);
        assertEquals(1, handedOn.size());
        assertEquals(1, ConfigManager.getInstence().getPicIndex());

        click(camera, R.id.tv_take_photo);
        // Complete hands on the second shot and closes the camera.
        click(camera, R.id.tv_edit_finish);
        assertEquals(2, handedOn.size());
        assertTrue(camera.isFinishing());
        // The sensor's landscape shot is saved upright.
        for (List<String> paths : handedOn) {
            // Each 40x20 shot was turned to 20x40.
            assertTrue(Arrays.equals(new int[]{20, 40}, size(paths.get(0))));
        }
    }

    private Set<String> pictures() {
        // Returns the names of the files in the app's external Pictures directory.
        return new HashSet<>(Arrays.asList(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list()));
    }

    @Test
    public void cameraEditScreenMarksThenSmearsAndCompletesWithTheSmearedFile() {
        CameraActivity camera = openCamera();
        click(camera, R.id.tv_take_photo);
        click(camera, R.id.ll_biaoji);
        click(camera, R.id.tv_addtag);
        click(camera, R.id.tv_finish);
        // After marking and finishing, the screen is back on the shot's preview.
        assertTrue(camera.findViewById(R.id.iv_yulan).isShown());

        click(camera, R.id.ll_tumo);
        Set<String> before = pictures();
        // The shot is now 20x40, so the stroke is sized for the upright picture.
        smear(camera.findViewById(R.id.blur_view), 20, 40);
        click(camera, R.id.tv_finish);
        Set<String> added = pictures();
        added.removeAll(before);
        // Finishing the blur editor writes exactly one new file.
        assertEquals(1, added.size());

        click(camera, R.id.tv_edit_finish);
        assertEquals(1, handedOn.size());
        // Complete hands on that blurred file, not the original shot.
        assertEquals(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), added.iterator().next()).getPath(),
                handedOn.get(0).get(0));
    }

    @Test
    public void cameraShutterTappedTwiceOpensOneEditScreen() {
        CameraActivity camera = openCamera();
        // The first tap is not followed by idling, so both taps are queued before the looper runs.
        camera.findViewById(R.id.tv_take_photo).performClick();
        click(camera, R.id.tv_take_photo);
        click(camera, R.id.tv_chongpai);
        // Retaking leaves an empty back stack, so only one edit screen was pushed.
        assertEquals(0, camera.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void markEditorCancelledWhileSavingGoesBackToTheShot() {
        // IO work is held in the TestScheduler until triggerActions runs it, so the saving step
        // can be cancelled before it completes.
        TestScheduler io = new TestScheduler();
        RxJavaHooks.setOnIOScheduler(s -> io);
        CameraActivity camera = openCamera();
        click(camera, R.id.tv_take_photo);
        click(camera, R.id.ll_biaoji);
        // This lets the mark editor's loading work finish before the finish tap.
        io.triggerActions();
        idle();
        click(camera, R.id.tv_finish);
        click(camera, R.id.tv_cancel);
        // The save queued by the finish tap runs only after the cancel.
        io.triggerActions();
        idle();
        assertTrue(camera.findViewById(R.id.iv_yulan).isShown());
    }
}
