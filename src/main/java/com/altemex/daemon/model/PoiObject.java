/*
 * Holds one place from a search result. It has getters only and travels between components as a
 * Parcel, so writeToParcel and createFromParcel must handle the same fields in the same order and
 * with the same types.
 */
package com.altemex.daemon.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One place of a local search ("data.result.businesses").
 */
public class PoiObject implements Parcelable {
    private String link;
    private String s_photo_url;
    private double avg_rating;
    private String name;
    private List<String> categories;
    private String avg_price;
    private int distance;
    private String address;

    public String getLink() {
        return link;
    }
    public String getS_photo_url() {
        return s_photo_url;
    }
    public double getAvg_rating() {
        return avg_rating;
    }
    public String getName() {
        return name;
    }
    public List<String> getCategories() {
        return categories;
    }
    public String getAvg_price() {
        return avg_price;
    }
    public int getDistance() {
        return distance;
    }
    public String getAddress() {
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel exactly. If two
        // writeString calls are swapped, the fields come back exchanged and nothing reports an
        // error.
        dest.writeString(link);
        dest.writeString(s_photo_url);
        dest.writeDouble(avg_rating);
        dest.writeString(name);
        // A null list is written as length -1, and createStringArrayList then returns null, so
        // null survives the round trip.
        dest.writeStringList(categories);
        dest.writeString(avg_price);
        dest.writeInt(distance);
        dest.writeString(address);
    }

    /**
     * Android finds the unmarshaller through a public static field named exactly CREATOR, and
     * USCResult reads lists of places with it.
     */
    public static final Parcelable.Creator<PoiObject> CREATOR = new Parcelable.Creator<PoiObject>() {
        @Override
        public PoiObject[] newArray(int size) {
            return new PoiObject[size];
        }

        @Override
        public PoiObject createFromParcel(Parcel in) {
            PoiObject entry = new PoiObject();
            entry.link = in.readString();
            entry.s_photo_url = in.readString();
            entry.avg_rating = in.readDouble();
            entry.name = in.readString();
            // Returns a new ArrayList, not the list that was written.
            entry.categories = in.createStringArrayList();
            entry.avg_price = in.readString();
            entry.distance = in.readInt();
            entry.address = in.readString();
            return entry;
        }
    };
}
