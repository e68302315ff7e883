/*
 * Holds the intent fields of an understanding result, and any subset of them may be null. Within
 * this class the fields are assigned only in createFromParcel. The parcel holds thirteen strings
 * followed by the contacts list, and the read side must follow the same order.
 */
package com.altemex.daemon.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The "semantic.intent" fields of an understanding result; which are set depends on the service.
 */
public class USCIntent implements Parcelable {
    /**
     * The route endpoints (fromPOI, toPOI, fromCity, toCity) are separate strings with no link
     * between them.
     */
    private String fromPOI;
    private String toPOI;
    private String fromCity;
    private String toCity;
    private String name;
    private String number;
    private String content;
    private String url;
    private String dateTime;
    private String category;
    private String keyword;
    private String operator;
    private String operands;
    /**
     * Unlike the other fields, this is a list of Parcelable contacts and not a string.
     */
    private List<USCContacts> contacts;

    public String getFromPOI() {
        return fromPOI;
    }
    public String getToPOI() {
        return toPOI;
    }
    public String getFromCity() {
        return fromCity;
    }
    public String getToCity() {
        return toCity;
    }
    public String getName() {
        return name;
    }
    public String getNumber() {
        return number;
    }
    public String getContent() {
        return content;
    }
    public String getUrl() {
        return url;
    }
    public String getDateTime() {
        return dateTime;
    }
    public String getCategory() {
        return category;
    }
    public String getKeyword() {
        return keyword;
    }
    public String getOperator() {
        return operator;
    }
    public String getOperands() {
        return operands;
    }
    public List<USCContacts> getContacts() {
        return contacts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract with createFromParcel. Inserting, removing or moving a
        // field means changing both methods the same way.
        dest.writeString(fromPOI);
        dest.writeString(toPOI);
        dest.writeString(fromCity);
        dest.writeString(toCity);
        dest.writeString(name);
        dest.writeString(number);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeString(dateTime);
        dest.writeString(category);
        dest.writeString(keyword);
        dest.writeString(operator);
        dest.writeString(operands);
        // writeTypedList writes the size and then each element through its own writeToParcel, with
        // no class names. A null list is written as -1.
        dest.writeTypedList(contacts);
    }

    public static final Parcelable.Creator<USCIntent> CREATOR = new Parcelable.Creator<USCIntent>() {
        @Override
        public USCIntent[] newArray(int size) {
            return new USCIntent[size];
        }

        @Override
        public USCIntent createFromParcel(Parcel in) {
            USCIntent entry = new USCIntent();
            entry.fromPOI = in.readString();
            entry.toPOI = in.readString();
            entry.fromCity = in.readString();
            entry.toCity = in.readString();
            entry.name = in.readString();
            entry.number = in.readString();
            entry.content = in.readString();
            entry.url = in.readString();
            entry.dateTime = in.readString();
            entry.category = in.readString();
            entry.keyword = in.readString();
            entry.operator = in.readString();
            entry.operands = in.readString();
            // Reading with USCContacts.CREATOR directly matches writeTypedList. A written -1 gives
            // null here, and each element is rebuilt by that CREATOR.
            entry.contacts = in.createTypedArrayList(USCContacts.CREATOR);
            return entry;
        }
    };
}
