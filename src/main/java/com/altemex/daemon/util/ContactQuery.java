/*
 * Reads the Android contacts provider into plain lists: display names, contact rows as
 * ContactInfo, and phone rows as PhoneNumberInfo. Each cursor is read to the end and closed.
 * Looking numbers up by name runs in two stages: first it finds contacts with that exact display
 * name, then it queries the phone table once per contact id and joins the results. Each phone
 * number is also reduced by normalizePhoneNumber to a bare mobile or local number, with
 * separators, listed dialing prefixes, the +86 or 86 country code and any area code removed.
 */
package com.altemex.daemon.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.altemex.daemon.model.ContactInfo;
import com.altemex.daemon.model.PhoneNumberInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactQuery {

    /**
     * 显示名称非空的联系人查询条件
     */
    private static final String DISPLAY_NAME_SELECTION = 
            ContactsContract.Contacts.DISPLAY_NAME + " IS NOT NULL AND " + ContactsContract.Contacts.DISPLAY_NAME + " != ''";
    /**
     * 联系人表查询列索引
     */
    
    private static final int INDEX_CONTACT_ID = 0;
    private static final int INDEX_DISPLAY_NAME = 1;
    private static final int INDEX_PHOTO_ID = 2;
    private static final int INDEX_HAS_PHONE_NUMBER = 3;
	/**
	 * Rows are read by position, so the column order here must match INDEX_CONTACT_ID through
	 * INDEX_HAS_PHONE_NUMBER.
	 */
	private static final String[] CONTACT_PROJECTION = new String[] {
		ContactsContract.Contacts._ID, 
		ContactsContract.Contacts.DISPLAY_NAME, 
		ContactsContract.Contacts.PHOTO_ID, 
		ContactsContract.Contacts.HAS_PHONE_NUMBER 
	};
    
    /**
     * 电话表查询列索引
     */
    private static final int INDEX_PHONE_CONTACT_ID = 0;
    private static final int INDEX_PHONE_NUMBER = 1;
    private static final int INDEX_PHONE_TYPE = 2;
    private static final int INDEX_PHONE_LABEL = 3;
    private static final int INDEX_IS_PRIMARY = 4;
    private static final int INDEX_IS_SUPER_PRIMARY = 5;
	/**
	 * The column order must match the INDEX_PHONE_* constants above; if either side is reordered,
	 * the wrong column is read.
	 */
	private static final String[] PHONE_PROJECTION = new String[] {
		Phone.CONTACT_ID, 
		Phone.NUMBER, 
		Phone.TYPE, 
		Phone.LABEL, 
		Phone.IS_PRIMARY, 
		Phone.IS_SUPER_PRIMARY
	};
	
	
	/**电话号码正则*/
	//国家正则
	private static final String COUNTRY_CODE_PATTERN="(\\+86|86)";
	//虚拟运营商正则
	private static final String CARRIER_PREFIX_PATTERN="(17951|12593|17969|17968|17909|17908|17901|17900|17911|17910|17930|17931)";
	//手机号正则
	private static final String MOBILE_NUMBER_PATTERN=
			CARRIER_PREFIX_PATTERN+"?"+
			COUNTRY_CODE_PATTERN+"?"
			+"(1[3-9]{1}[0-9]{9})";
	//手机号正则分组
	private static final int MOBILE_NUMBER_GROUP=3;
	//固定电话正则分组
	private static final int LOCAL_NUMBER_GROUP=4;
	//固定电话正则
	private static final String LOCAL_NUMBER_PATTERN=
			CARRIER_PREFIX_PATTERN+"?"
			+COUNTRY_CODE_PATTERN+"?"
			//固定电话区号有 3 4位 暂时没用万能匹配区分
			+"(010|02[0-9]{1}|852|853|0[3-9][0-9]{2})?"
			+"([0-9]{7,8})";
	
	public static List<String> getContactNames(Context context) {
        return queryContactNames(context, DISPLAY_NAME_SELECTION);
    }
	
	
	/**
	 * 获取数据库中符合条件的所有联系人名称
	 * @param context
	 * @param selection
	 * @return
	 */
	public static List<String> queryContactNames(Context context, String selection) {
	    List<String> retList = new ArrayList<String>();
	    ContentResolver cr = context.getContentResolver();
	    // Only the display name is projected, so column 0 below is that name. The selection is raw
	    // SQL text, so callers must escape any values they put in it.
	    Cursor cursor = ResolverHelper.query(context, cr, ContactsContract.Contacts.CONTENT_URI, 
	            new String[] { ContactsContract.Contacts.DISPLAY_NAME }, selection, null, null);
	    // A null cursor gives an empty list rather than an error.
	    if (cursor != null) {
	        String name = null;
            while (cursor.moveToNext()) {
                name = cursor.getString(0);
                // Rows with a null or empty name are skipped even when the selection does not
                // exclude them.
                if (!TextUtils.isEmpty(name))
                    retList.add(name);
            }
            cursor.close();
        }
	    
	    return retList;
	}
	
	
    /**
     * 返回与给定条件匹配的联系人列表
     * @param context
     * @param selection
     * @return
     */
    public static List<ContactInfo> queryContacts( 
            Context context, String selection) {
    	List<ContactInfo> retList = new ArrayList<ContactInfo>();
    	ContentResolver cr = context.getContentResolver();
    	// The selection is raw SQL; queryPhoneNumbersByName escapes its value before building it.
    	Cursor cursor = ResolverHelper.query(context, cr, ContactsContract.Contacts.CONTENT_URI, CONTACT_PROJECTION, selection, null, null);
        if (cursor != null) {
        	String name = null;
        	int has = 0;
            while (cursor.moveToNext()) {
            	ContactInfo info = new ContactInfo();
            	name = cursor.getString(INDEX_DISPLAY_NAME);
            	// HAS_PHONE_NUMBER is read as an int flag and stored unchanged.
            	has = cursor.getInt(INDEX_HAS_PHONE_NUMBER);
            	info.setDisplayName(name);
            	info.setContactId(cursor.getInt(INDEX_CONTACT_ID));
				info.setPhotoId(cursor.getInt(INDEX_PHOTO_ID));
				info.setHasPhoneNumber(has);
				retList.add(info);
            }
            cursor.close();
        }
        return retList;
	}
    
    /**
     * 通过姓名查询出来的电话号码
     * @param context
     * @param contactName
     * @return
     */
    public static List<PhoneNumberInfo> queryPhoneNumbersByName(Context context, String contactName) {
    	// String.valueOf turns a null name into the text "null", and sqlEscapeString quotes the
    	// value, so this is an exact, quote-safe equality test on the display name. When several
    	// contacts share that name, all of them add their numbers.
    	List<ContactInfo> infoList =  queryContacts(context, ContactsContract.Contacts.DISPLAY_NAME + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(contactName)));
    	List<PhoneNumberInfo> numberList = new ArrayList<PhoneNumberInfo>();
    	for (int i = 0; i < infoList.size(); i++) {
			List<PhoneNumberInfo> numbers = queryPhoneNumbersByContactId(context, infoList.get(i).getContactId());
			numberList.addAll(numbers);
		}
    	
    	return numberList;
    }
    
    /**
     * 通过联系人id查找联系人电话
     * @param context
     * @param contactId
     * @return
     */
    public static List<PhoneNumberInfo> queryPhoneNumbersByContactId(Context context, long contactId) {
    	List<PhoneNumberInfo> resultList = new ArrayList<PhoneNumberInfo>();
    	ContentResolver cr = context.getContentResolver();
    	// This query goes straight to the resolver. contactId is a long, so putting it into the
    	// selection text cannot inject SQL.
    	Cursor cursor = cr.query(
    			ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
    			PHONE_PROJECTION, 
    			Phone.CONTACT_ID + "=" + contactId, 
    			null, 
    			null
    			);
    	if (cursor != null) {
    		while (cursor.moveToNext()) {
				PhoneNumberInfo info = new PhoneNumberInfo();
				info.setContactId(cursor.getLong(INDEX_PHONE_CONTACT_ID));
				info.setLabel(cursor.getString(INDEX_PHONE_LABEL));
				info.setNumber(cursor.getString(INDEX_PHONE_NUMBER));
				// The raw number is kept next to the normalized one. For example, "+86
				// 138-1234-5678" is stored with the clean number "13812345678".
				String cleanNumber=normalizePhoneNumber(info.getNumber());
				info.setCleanNumber(cleanNumber);
				info.setType(cursor.getInt(INDEX_PHONE_TYPE));
				info.setPrimaryValue(cursor.getInt(INDEX_IS_PRIMARY));
				info.setSuperPrimaryValue(cursor.getInt(INDEX_IS_SUPER_PRIMARY));
				resultList.add(info);
			}
    		cursor.close();
    	}
    	return resultList;
    }
    
    /**
     * 函数介绍：规范化电话号码，返回 固定电话和手机号不含国家
     *
     * @param inputPhoneNumber
     * @return
     */
    public static String normalizePhoneNumber(String inputPhoneNumber){
    	// Null or empty input returns the empty string.
    	String cleanPhoneNumber="";
    	if(TextUtils.isEmpty(inputPhoneNumber)){
    		return cleanPhoneNumber;
    	}
    	//转换为不含空格和-符号
    	cleanPhoneNumber=inputPhoneNumber.replaceAll("[\\s-]","");
    	//规范化手机号
		Pattern pattern=Pattern.compile(MOBILE_NUMBER_PATTERN);
		// Separators are removed first so the patterns see unbroken digits. find() is unanchored,
		// so a number can be picked out of longer text.
		Matcher matcher=pattern.matcher(cleanPhoneNumber);
		// Mobile numbers are tried first: an optional listed prefix, an optional +86 or 86, then
		// 1, a digit from 3 to 9 and nine more digits. For example, "+8613812345678" matches with
		// country code "+86" and number "13812345678".
		if(matcher.find()){
			MatchResult result=matcher.toMatchResult();
			// Groups 1 and 2 are the optional prefix and country code, so group 3 is the
			// eleven-digit number.
			if(result.groupCount()==MOBILE_NUMBER_GROUP){
				cleanPhoneNumber=result.group(MOBILE_NUMBER_GROUP);
			}
		}else{
			//规范化固定电话
			pattern=Pattern.compile(LOCAL_NUMBER_PATTERN);
			matcher=pattern.matcher(cleanPhoneNumber);
			if(matcher.find()){
				MatchResult result=matcher.toMatchResult();
				if(result.groupCount()==LOCAL_NUMBER_GROUP){
					cleanPhoneNumber=result.group(LOCAL_NUMBER_GROUP);
				}
			}
		}
		// When neither pattern matches, the string is returned with only its separators removed.
		return cleanPhoneNumber;
    }
}
