/*
 * Holds the form fields of an understanding request in insertion order, plus an on/off switch and
 * the server's host and port. toQuery turns the fields into the request body, and getUrl names the
 * address it is posted to. The setters can be called in any order before those two, and setting a
 * key again replaces its value.
 */
package cn.gardario.nlu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of an understanding request and the server it goes to.
 */
public class USCNluParams {

	/** The understanding server's default name; setNluServer names another. */
	public static final String DEFAULT_SERVER = "nlu.gardario.example";
	public static final int DEFAULT_PORT = 80;

	/**
	 * LinkedHashMap keeps first-insertion order, so appkey and uid lead the query, and a key that
	 * is put again keeps its old place.
	 */
	private Map<String, String> values = new LinkedHashMap<String, String>();
	private boolean nluEnable = true;
	private String server = DEFAULT_SERVER;
	private int port = DEFAULT_PORT;

	public USCNluParams(String appKey, String uid) {
		setAppkey(appKey);
		values.put("uid", uid);
	}

	public void setAppkey(String appKey) {
		values.put("appkey", appKey);
	}

	public void setSecret(String secret) {
		values.put("secret", secret);
	}

	public void setUdid(String udid) {
		values.put("udid", udid);
	}

	public void setAppver(String appver) {
		values.put("appver", appver);
	}

	public void setReturnType(String returnType) {
		values.put("returnType", returnType);
	}

	public void setViewid(String viewid) {
		values.put("viewid", viewid);
	}

	public void setFilterName(String filterName) {
		values.put("filterName", filterName);
	}

	public void setVoiceId(String voiceId) {
		values.put("voiceid", voiceId);
	}

	public void setCity(String city) {
		values.put("city", city);
	}

	public void setGps(String gps) {
		values.put("gps", gps);
	}

	public void setHistory(String history) {
		values.put("history", history);
	}

	public void setScenario(String scenario) {
		values.put("scenario", scenario);
	}

	public void setTime(String time) {
		values.put("time", time);
	}

	public void setEnabled(boolean enable) {
		nluEnable = enable;
	}

	public boolean isNluEnable() {
		return nluEnable;
	}

	public void setNluServer(String server, int port) {
		this.server = server;
		this.port = port;
	}

	/** The understanding request's address. */
	public String getUrl() {
		return "http://" + server + ":" + port + "/nlu";
	}

	/** The parameters that are set, form-encoded, followed by the text to understand. */
	public String toQuery(String text) {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : values.entrySet()) {
				// Keys set to null, such as a null uid, are left out rather than sent empty.
				if (entry.getValue() != null) {
					query.append(entry.getKey()).append('=')
							.append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
				}
			}
			// The text always comes last, after the '&' the loop leaves; for values k and u and
			// the text "hi!" this gives appkey=k&uid=u&text=hi%21.
			query.append("text=").append(URLEncoder.encode(text, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not reached in practice.
			throw new IllegalStateException(e);
		}
		return query.toString();
	}
}
