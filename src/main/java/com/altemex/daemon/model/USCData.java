/*
 * Wraps one nested USCResult so that the whole result tree can be sent as a single Parcel.
 */
package com.altemex.daemon.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "data" part of an understanding result.
 */
public class USCData implements Parcelable {
    private USCResult result;

    public USCResult getResult() {
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes the class name before the content, and a null result is written
        // as null and read back as null.
        dest.writeParcelable(result, 0);
    }

    public static final Parcelable.Creator<USCData> CREATOR = new Parcelable.Creator<USCData>() {
        @Override
        public USCData[] newArray(int size) {
            return new USCData[size];
        }

        @Override
        public USCData createFromParcel(Parcel in) {
            USCData entry = new USCData();
            // The class loader of USCResult is needed to resolve the class name that was written
            // in the parcel.
            entry.result = in.readParcelable(USCResult.class.getClassLoader());
            return entry;
        }
    };
}
