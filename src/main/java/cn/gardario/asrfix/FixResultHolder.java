package cn.gardario.asrfix;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the offline engine's answer, {"results":["…"],"confidence":c}, into the results and their
 * confidence.
 */
public class FixResultHolder {

	public List<String> results = new ArrayList<String>();
	public float confidence;

	/** False when the answer holds no result or cannot be read. */
	public boolean parse(String answer) {
		try {
			JSONObject json = new JSONObject(answer);
			JSONArray array = json.getJSONArray("results");
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
			// results is replaced only after the whole array was read, so a failed parse keeps the
			// earlier results and confidence.
			results = list;
			// A missing or non-numeric confidence reads as 0.
			confidence = (float) json.optDouble("confidence", 0);
			// An empty array still replaces the earlier results, yet gives false.
			return !list.isEmpty();
		} catch (JSONException e) {
			return false;
		}
	}
}
