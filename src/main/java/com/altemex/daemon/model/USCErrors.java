package com.altemex.daemon.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "error" object of an understanding result; the app reads none of its fields.
 */
public class USCErrors implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written, so createFromParcel reads nothing; a field added later must be written
     * here and read there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<USCErrors> CREATOR = new Parcelable.Creator<USCErrors>() {
        @Override
        public USCErrors[] newArray(int size) {
            return new USCErrors[size];
        }

        @Override
        public USCErrors createFromParcel(Parcel in) {
            // Reads nothing, matching writeToParcel.
            return new USCErrors();
        }
    };
}
