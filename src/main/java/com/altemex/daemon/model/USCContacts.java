/*
 * Holds one contact as a name and a single numbers string. It is written and read as two strings,
 * and the order must match in both directions.
 */
package com.altemex.daemon.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of "semantic.intent.contacts": a name and its numbers.
 */
public class USCContacts implements Parcelable {
    private String name;
    private String numbers;

    public String getName() {
        return name;
    }
    public String getNumbers() {
        return numbers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Name first, then numbers. Reading them in the other order would swap the two values.
        dest.writeString(name);
        dest.writeString(numbers);
    }

    /**
     * USCIntent passes this CREATOR to createTypedArrayList to rebuild its contacts list.
     */
    public static final Parcelable.Creator<USCContacts> CREATOR = new Parcelable.Creator<USCContacts>() {
        @Override
        public USCContacts[] newArray(int size) {
            return new USCContacts[size];
        }

        @Override
        public USCContacts createFromParcel(Parcel in) {
            USCContacts entry = new USCContacts();
            entry.name = in.readString();
            entry.numbers = in.readString();
            return entry;
        }
    };
}
