/*
 * Carries one parsed response (return code, service, code, text, history and four nested objects)
 * and lets it travel as a Parcel. writeToParcel and CREATOR.createFromParcel must handle the
 * fields in the same order: rc first, then the four strings, then semantic, data, general and
 * error. The nested objects go through writeParcelable, so each of their types must itself
 * implement Parcelable and supply its own creator.
 */
package com.altemex.daemon.model;

import android.os.Parcel;
import android.os.Parcelable;

public class USCResponseData implements Parcelable {


    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    /**
     * rc is the only primitive field, so an instance whose rc was never set carries 0.
     */
    private int rc;
    private String service;
    private String code;
    private String text;
    private String history;
    private USCSemantic semantic;
    private USCData data;
    private USCGeneral general;
    private USCErrors error;


    public String getService() {
        return service;
    }
    public void setService(String service) {
        this.service = service;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public String getHistory() {
        return history;
    }
    public void setHistory(String history) {
        this.history = history;
    }
    public USCSemantic getSemantic() {
        return semantic;
    }
    public void setSemantic(USCSemantic semantic) {
        this.semantic = semantic;
    }
    public USCData getData() {
        return data;
    }
    public void setData(USCData data) {
        this.data = data;
    }
    public USCGeneral getGeneral() {
        return general;
    }
    public void setGeneral(USCGeneral general) {
        this.general = general;
    }
    public USCErrors getError() {
        return error;
    }
    public void setError(USCErrors error) {
        this.error = error;
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rc);
        dest.writeString(service);
        dest.writeString(code);
        dest.writeString(text);
        dest.writeString(history);
        // writeParcelable stores the class name ahead of the contents, and a null field is written
        // as a null marker that reads back as null.
        dest.writeParcelable(semantic, 0);
        dest.writeParcelable(data, 0);
        dest.writeParcelable(general, 0);
        dest.writeParcelable(error, 0);
    }

    public static final Parcelable.Creator<USCResponseData> CREATOR = new Parcelable.Creator<USCResponseData>() {
        @Override
        public USCResponseData[] newArray(int size) {
            return new USCResponseData[size];
        }

        @Override
        public USCResponseData createFromParcel(Parcel in) {
            USCResponseData entry = new USCResponseData();
            entry.rc = in.readInt();
            entry.service = in.readString();
            entry.code = in.readString();
            entry.text = in.readString();
            entry.history = in.readString();
            // Each nested read passes its own class's loader so that the class name stored by
            // writeParcelable can be resolved.
            entry.semantic = in.readParcelable(USCSemantic.class.getClassLoader());
            entry.data = in.readParcelable(USCData.class.getClassLoader());
            entry.general = in.readParcelable(USCGeneral.class.getClassLoader());
            entry.error = in.readParcelable(USCErrors.class.getClassLoader());
            return entry;
        }
    };
}
