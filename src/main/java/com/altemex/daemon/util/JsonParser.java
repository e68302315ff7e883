package com.altemex.daemon.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altemex.daemon.model.USCResponseData;
import com.altemex.daemon.model.USCUpdate;

public class JsonParser {
	
	private static final String tag = JsonParser.class.getSimpleName();
	private static Gson gson = new Gson();

	/**
	 * Returns null for null or empty input; malformed JSON is swallowed and yields null.
	 */
	public static USCUpdate parseUpdate(String jsonResponse) {
		if(TextUtils.isEmpty(jsonResponse)) {
			return null;
		}
		if(gson == null) {
			gson = new Gson();
		}
		// Stays null if fromJson throws; Gson also returns null for whitespace-only input.
		USCUpdate uscupdate = null;
		try {
			uscupdate = gson.fromJson(jsonResponse, new TypeToken<USCUpdate>(){}.getType());
		} catch (Exception e) {
		}
		
		return uscupdate;
	}

	public static USCResponseData parseResponseData(String jsonResponse) {
		if(TextUtils.isEmpty(jsonResponse)) {
			return null;
		}
		if(gson == null) {
			gson = new Gson();
		}
		USCResponseData uscResponseData = null;
		try {
			uscResponseData = gson.fromJson(jsonResponse, new TypeToken<USCResponseData>(){}.getType());
		} catch (Exception e) {
		}
		return uscResponseData;
	}

}
