/*
 * Drives a grid of photo thumbnails in two modes. In editable mode, the default, items holds local
 * file paths followed by one empty string that renders as an add tile. Tapping any tile records
 * its position and shows PhotoChoiceDialog, which starts the camera or the gallery picker, and
 * operateSucess later splices the returned paths into the list. setList switches to read-only
 * mode, where items hold image URIs and tapping a tile opens an ImagePreviewPopup at that
 * position. getPhotoPaths returns the list minus its final entry.
 */
package com.lanvitor.android.sdk.auction.ui.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.segment.ImagePreviewPopup;
import com.lanvitor.android.sdk.auction.segment.PhotoChoiceDialog;
import com.lanvitor.takephoto.ConfigManager;
import com.lanvitor.takephoto.OperaterCompleteInf;
import com.lanvitor.takephoto.camera.CameraActivity;
import com.lanvitor.takephoto.imagepicker.ImagePickerActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter implements OperaterCompleteInf {

    /**
     * Starts true and is only cleared by setList. Once cleared, nothing sets it back.
     */
    private boolean isEditable = true;
    /**
     * In editable mode the last element is always the empty add-tile marker, so its real photos
     * are items 0 to size-2.
     */
    protected List<String> items;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .showImageOnLoading(AuctionResources.drawable.auction_car_placeholder)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageForEmptyUri(AuctionResources.drawable.auction_car_placeholder)
            .showImageOnFail(AuctionResources.drawable.auction_car_placeholder)
            .cacheInMemory(true).cacheOnDisk(true).build();
    private Context context;
    private PhotoChoiceDialog choiceDialog;
    /**
     * Holds the tile tapped before the choice dialog opened, so operateSucess knows which entry to
     * replace.
     */
    private int clickedPosition;
    private ImagePreviewPopup previewDialog;

    public PhotoGridAdapter(final Context context) {
        this.context = context;
        items = new ArrayList<>();
        // Always true here, so a new adapter starts with just the add tile.
        if (isEditable) {
            items.add("");
        }

        // Registers this adapter with the ConfigManager singleton as its OperaterCompleteInf, the
        // interface whose operateSucess receives picked paths.
        ConfigManager.getInstence().setOperaterCompleteInf(this);
        ConfigManager.getInstence().setShowCarGuide(false);

        choiceDialog = new PhotoChoiceDialog(context, new PhotoChoiceDialog.ChoiceListener() {
            @Override
            public void onCameraClick() {
                choiceDialog.dismiss();
                Intent i = new Intent(context, CameraActivity.class);
                // This flag allows startActivity from a Context that is not an Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }

            @Override
            public void onGalleryClick() {
                choiceDialog.dismiss();
                Intent i = new Intent(context, ImagePickerActivity.class);
                // Caps the gallery picker at 10 photos before it launches.
                ConfigManager.getInstence().setMaxPhotoNum(10);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView = null;
        if (convertView == null) {
            imageView = createImageView();
        } else {
            imageView = (ImageView) convertView;
        }
        if (isEditable) {
            // The last position is the add tile. It gets a fresh ImageView showing the add icon
            // instead of reusing convertView.
            if (position == items.size() - 1) {
                imageView = createImageView();
                imageView.setImageResource(AuctionResources.drawable.auction_ic_add_pic_auction);
            } else {
                imageLoader.displayImage("file://" + items.get(position), imageView, displayOptions);
            }
        } else {
            // Read-only entries come from setList and are passed to the loader unchanged.
            imageLoader.displayImage(items.get(position), imageView, displayOptions);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditable) {
                    showChoiceDialog(position);
                } else {
                    // The popup is built once, on the first tap, from items and that position.
                    // Later taps reuse it and only move to the tapped page.
                    if (previewDialog == null) {
                        View contentView = ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).getChildAt(0);
                        previewDialog = new ImagePreviewPopup(contentView, items, position);
                    }
                    previewDialog.show();
                    previewDialog.setCurrentPage(position);
                }
            }
        });

        return imageView;
    }

    private ImageView createImageView() {
        ImageView imageView = new ImageView(context);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // At widthPixels 1080 this gives width 3240/7 = 462 after integer division, and height
        // 270.
        int width = 3 * dm.widthPixels / 7;
        int heigth = dm.widthPixels / 4;
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, heigth);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    private void showChoiceDialog(int position) {
        // Tapping a photo also opens the dialog, so the new result replaces that photo.
        clickedPosition = position;
        choiceDialog.show();
    }

    @Override
    public void operateSucess(List<String> path) {
        if (path != null) {
            // Example: with items [a, b, ""] and a tap on 0 returning [c], the steps give [b, ""],
            // then [b], then [b, c], then [b, c, ""]. A tap on the add tile skips the first
            // removal, so the new paths are appended.
            if (clickedPosition != items.size() - 1) {
                items.remove(clickedPosition);
            }
            items.remove(items.size() - 1);
            items.addAll(path);
            items.add("");//用于编辑
            notifyDataSetChanged();
        }
    }

    @Override
    public void editSucces(List<String> path) {

    }

    /**
     * Works on a copy and drops the last element, which in editable mode is the add-tile marker.
     */
    public List<String> getPhotoPaths() {
        List<String> list = new ArrayList<>(items);
        list.remove(list.size() - 1);
        return list;
    }

    /**
     * Switches to read-only display and replaces all items with the given URIs. No add tile is
     * kept.
     */
    public void setList(List<String> list) {
        isEditable = false;
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }
}
