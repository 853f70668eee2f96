/*
 * A single eagerly created instance holds the picture list, the selection and a list of listeners.
 * Every change to the selection goes through the add and delete methods, which then give each
 * listener the new count and the limit. The limit and the camera index are read from ConfigManager
 * on every call and never stored.
 */
package com.lanvitor.takephoto.imagepicker;

import com.lanvitor.takephoto.ConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The process-wide picker state: every picture of the last media query and the current selection.
 */
public class AndroidImagePicker {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final AndroidImagePicker INSTANCE = new AndroidImagePicker();

    public interface OnImageSelectedListener {
        void onImageSelected(int position, ImageItem item, int selectedItemsCount, int maxSelectNum);
    }

    /** Filled in place by LocalDataSource; the grid shows and rewrites this same list. */
    private final List<ImageItem> allImages = new ArrayList<>();
    /**
     * Keeps selection order, which getSelectPathList follows.
     */
    private final List<ImageItem> selectedImages = new ArrayList<>();
    /**
     * Duplicates are refused on add. Callers must remove their listener to stop callbacks, because
     * the list holds strong references.
     */
    private final List<OnImageSelectedListener> listeners = new ArrayList<>();

    public static AndroidImagePicker getInstance() {
        return INSTANCE;
    }

    public void addOnImageSelectedListener(OnImageSelectedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnImageSelectedListener(OnImageSelectedListener listener) {
        listeners.remove(listener);
    }

    private void notifySelected(int position, ImageItem item) {
        // Iterates over a copy so that a listener may add or remove listeners during the callback
        // without a ConcurrentModificationException.
        for (OnImageSelectedListener listener : new ArrayList<>(listeners)) {
            listener.onImageSelected(position, item, selectedImages.size(), getSelectLimit());
        }
    }

    public List<ImageItem> getAllImages() {
        return allImages;
    }

    /** A copy, so a screen paging through it keeps its list when the selection changes. */
    public List<ImageItem> getSelectedImages() {
        return new ArrayList<>(selectedImages);
    }

    public List<String> getSelectPathList() {
        List<String> paths = new ArrayList<>();
        for (ImageItem item : selectedImages) {
            paths.add(item.path);
        }
        return paths;
    }

    public int getSelectImageCount() {
        return selectedImages.size();
    }

    public int getSelectLimit() {
        // Read fresh each time, so a change in ConfigManager takes effect at once.
        return ConfigManager.getInstence().getMaxPhotoNum();
    }

    /** Photos already taken with the camera count against the limit. */
    public int getIndex() {
        return ConfigManager.getInstence().getPicIndex();
    }

    public boolean isSelect(ImageItem item) {
        // List.contains uses ImageItem's equals, which is not overridden, so only the very
        // instances taken from allImages match.
        return selectedImages.contains(item);
    }

    public void clearSelectedImages() {
        // Clears the selection without notifying the listeners.
        selectedImages.clear();
    }

    public void addSelectImage(List<ImageItem> items) {
        selectedImages.addAll(items);
        // Skips the duplicate check of addSelectedImageItem and reports position 0 with a null
        // item, so listeners must accept a null item.
        notifySelected(0, null);
    }

    /** A cell that is bound again checks its item once more, so an item is added only once. */
    public void addSelectedImageItem(int position, ImageItem item) {
        if (!selectedImages.contains(item)) {
            selectedImages.add(item);
        }
        // Listeners are told even when the item was already selected.
        notifySelected(position, item);
    }

    public void deleteSelectedImageItem(int position, ImageItem item) {
        // Removing an item that is not selected leaves the list unchanged but still notifies.
        selectedImages.remove(item);
        notifySelected(position, item);
    }
}
