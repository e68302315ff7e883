/*
 * Holds one contact as mutable fields with defaults: id -1, type 1, empty display name and
 * quanpin, photo id 0 and phone flag 0. A static helper fills the string resource contact_format
 * with a name and a label.
 */
package com.altemex.daemon.model;

import android.content.Context;

import com.altemex.daemon.R;

public class ContactInfo {
	public static final String TAG = "ContactInfo";
    /**
     * Stays -1 until setContactId is called.
     */
    private int contactId = -1;
    private int contactType = 1;
    private String displayName = "";
    private long photoId = 0;
    private String quanpin = "";
    /**
     * Kept as an int, and hasPhoneNumber returns it unchanged, so callers compare it against
     * numbers rather than testing a boolean.
     */
    private int hasPhoneNumber = 0;

    public int getContactId() {
        return contactId;
    }

    public int getContactType() {
        return contactType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getPhotoId() {
        return photoId;
    }

    public String getQuanpin() {
        return quanpin;
    }

    public int hasPhoneNumber() {
        return hasPhoneNumber;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setHasPhoneNumber(int hasPhoneNumber) {
        this.hasPhoneNumber = hasPhoneNumber;
    }

    /**
     * The int argument is widened into the long field.
     */
    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public void setQuanpin(String quanpin) {
        this.quanpin = quanpin;
    }

    @Override
    public String toString() {
        return "ContactInfo [contactId=" + contactId + ", contactType=" + contactType + ", displayName=" + displayName + ", photoId="
                + photoId + ", quanpin=" + quanpin + ", hasPhoneNumber=" + hasPhoneNumber + "]";
    }

    /**
     * 按 contact_format 格式生成联系人的显示字段
     */
    public static String getContactFormatString(Context context, String name, String label){
        // name is passed as the first format argument and label as the second, so the resource's
        // placeholders decide where each appears.
        return String.format(context.getString(R.string.contact_format), name, label);
    }
}
