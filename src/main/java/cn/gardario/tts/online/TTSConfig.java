package cn.gardario.tts.online;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import cn.gardario.tts.online.basic.OnlineTTS;

/**
 * The synthesis settings shared by every engine: the server and the voice it is asked for.
 */
public class TTSConfig {

	/** The synthesis server's default address; setServerAddress names another. */
	public static final String DEFAULT_SERVER = "tts.gardario.example:80";

	/**
	 * One config for the process: every TTSEngine reads these same settings.
	 */
	private static TTSConfig instance;

	public boolean basicEnabled;
	public boolean playerEnabled;
	/** Play the answer as it arrives; else only once it has all come. */
	public boolean chunkEnabled = true;

	private String serverAddress = DEFAULT_SERVER;
	private String secret;
	private String isMD5;
	private String voiceName;
	/**
	 * Pitch, speed and volume default to 1 and are always sent, as their decimal text, e.g. "1.0".
	 */
	private float voicePitch = 1f;
	private float voiceSpeed = 1f;
	private float voiceVolume = 1f;

	/**
	 * Synchronized so two threads cannot each create an instance.
	 */
	public static synchronized TTSConfig getInstance() {
		if (instance == null) {
			instance = new TTSConfig();
		}
		return instance;
	}

	/** Takes "host:port"; false, and the address unchanged, for anything else. */
	public boolean setServerAddress(String address) {
		// The port is taken after the last colon. E.g. "host:8080" passes; "host", ":80" and
		// "host:" are refused.
		int colon = address == null ? -1 : address.lastIndexOf(':');
		if (colon <= 0) {
			return false;
		}
		try {
			Integer.parseInt(address.substring(colon + 1));
		} catch (NumberFormatException e) {
			return false;
		}
		serverAddress = address;
		return true;
	}

	public boolean setOption(int option, Object value) {
		// Only the chunk option is known; another option, or a value that is not a Boolean, is
		// refused and changes nothing.
		if (option == OnlineTTS.OPT_SET_CHUNK_ENABLED && value instanceof Boolean) {
			chunkEnabled = (Boolean) value;
			return true;
		}
		return false;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setIsMD5(String isMD5) {
		this.isMD5 = isMD5;
	}

	public void setVoiceName(String voiceName) {
		this.voiceName = voiceName;
	}

	public void setVoicePitch(float voicePitch) {
		this.voicePitch = voicePitch;
	}

	public void setVoiceSpeed(float voiceSpeed) {
		this.voiceSpeed = voiceSpeed;
	}

	public void setVoiceVolume(float voiceVolume) {
		this.voiceVolume = voiceVolume;
	}

	/** The synthesis request's address. */
	public String getUrl() {
		return "http://" + serverAddress + "/tts";
	}

	/** The voice settings, and those that are set, form-encoded, followed by the text to say. */
	public String toQuery(String appKey, String text) {
		StringBuilder query = new StringBuilder();
		// appkey, secret, md5, voice and text are left out when null.
		append(query, "appkey", appKey);
		append(query, "secret", secret);
		append(query, "md5", isMD5);
		append(query, "voice", voiceName);
		append(query, "pitch", String.valueOf(voicePitch));
		append(query, "speed", String.valueOf(voiceSpeed));
		append(query, "volume", String.valueOf(voiceVolume));
		append(query, "text", text);
		// Drops the leading '&' of the first pair. Pitch, speed and volume are always appended, so
		// the query is never empty; e.g. text "hi" with defaults gives
		// "pitch=1.0&speed=1.0&volume=1.0&text=hi".
		return query.substring(1);
	}

	private static void append(StringBuilder query, String key, String value) {
		if (value == null) {
			return;
		}
		try {
			query.append('&').append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform supports, so this is not reached.
			throw new IllegalStateException(e);
		}
	}
}
