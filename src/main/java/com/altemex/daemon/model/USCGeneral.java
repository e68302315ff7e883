/*
 * Holds one text string from a result and carries it through a Parcel as a single string.
 */
package com.altemex.daemon.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "general" part of an understanding result: the text to say.
 */
public class USCGeneral implements Parcelable {
    private String text;

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null text is written as null and readString returns null, so null survives the round
        // trip.
        dest.writeString(text);
    }

    public static final Parcelable.Creator<USCGeneral> CREATOR = new Parcelable.Creator<USCGeneral>() {
        @Override
        public USCGeneral[] newArray(int size) {
            return new USCGeneral[size];
        }

        @Override
        public USCGeneral createFromParcel(Parcel in) {
            USCGeneral entry = new USCGeneral();
            entry.text = in.readString();
            return entry;
        }
    };
}
