package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the push SDK's message (com.umeng.message.entity.UMessage): read from the message
 * JSON, its "custom" text and its "extra" key/value pairs (empty when the JSON has none).
 */
public class UMessage {

	public String custom;
	public Map<String, String> extra = new HashMap<String, String>();

	public UMessage(JSONObject json) throws JSONException {
		custom = json.optString("custom", null);
		JSONObject extras = json.optJSONObject("extra");
		if (extras != null) {
			Iterator<String> keys = extras.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				extra.put(key, extras.getString(key));
			}
		}
	}

	@Override
	public String toString() {
		return "UMessage{custom=" + custom + ", extra=" + extra + "}";
	}
}
