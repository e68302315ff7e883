/*
 * Wraps one nested USCIntent so that the semantic part can be sent as a single Parcel, in the same
 * way that USCData wraps its result.
 */
package com.altemex.daemon.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "semantic" part of an understanding result.
 */
public class USCSemantic implements Parcelable {
    private USCIntent intent;

    public USCIntent getIntent() {
        return intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name, and a null intent round-trips as null.
        dest.writeParcelable(intent, 0);
    }

    public static final Parcelable.Creator<USCSemantic> CREATOR = new Parcelable.Creator<USCSemantic>() {
        @Override
        public USCSemantic[] newArray(int size) {
            return new USCSemantic[size];
        }

        @Override
        public USCSemantic createFromParcel(Parcel in) {
            USCSemantic entry = new USCSemantic();
            // The class loader of USCIntent resolves the class name that writeParcelable recorded.
            entry.intent = in.readParcelable(USCIntent.class.getClassLoader());
            return entry;
        }
    };
}
