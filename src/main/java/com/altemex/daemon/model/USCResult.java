/*
 * Holds the result part of an answer: a page, a query string and a list of places. The two strings
 * and the typed list go through a Parcel in the same order on both sides.
 */
package com.altemex.daemon.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The "data.result" part: a page to show, the question, or the places found.
 */
public class USCResult implements Parcelable {
    private String html;
    private String q;
    private List<PoiObject> businesses;

    public String getHtml() {
        return html;
    }
    public String getQ() {
        return q;
    }
    public List<PoiObject> getBusinesses() {
        return businesses;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(html);
        dest.writeString(q);
        // Written as a typed list without class names, so the reader must use PoiObject.CREATOR. A
        // null list comes back as null.
        dest.writeTypedList(businesses);
    }

    public static final Parcelable.Creator<USCResult> CREATOR = new Parcelable.Creator<USCResult>() {
        @Override
        public USCResult[] newArray(int size) {
            return new USCResult[size];
        }

        @Override
        public USCResult createFromParcel(Parcel in) {
            USCResult entry = new USCResult();
            entry.html = in.readString();
            entry.q = in.readString();
            // The order html, q, businesses has to match writeToParcel.
            entry.businesses = in.createTypedArrayList(PoiObject.CREATOR);
            return entry;
        }
    };
}
