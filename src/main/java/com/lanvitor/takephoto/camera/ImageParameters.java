/*
 * Carries no fields: writeToParcel writes nothing and the creator builds a fresh object, so a
 * parcel round trip always gives an empty instance.
 */
package com.lanvitor.takephoto.camera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Marks a shot that the edit screen is to show; it travels in the fragment's arguments.
 */
public class ImageParameters implements Parcelable {
    public static final Creator<ImageParameters> CREATOR = new Creator<ImageParameters>() {
        @Override
        public ImageParameters createFromParcel(Parcel in) {
            // Reads nothing, which matches writeToParcel.
            return new ImageParameters();
        }

        @Override
        public ImageParameters[] newArray(int size) {
            return new ImageParameters[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
