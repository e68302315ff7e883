package cn.gardario.asr;

import cn.gardario.common.Scene;
import cn.gardario.nlu.USCNluParams;

/**
 * What a recognition session runs with: the voice-activity timeouts (in ms of audio), the
 * recognition server and how long its answer may take, the language, and the understanding
 * parameters. setOption/getOption name the first of these by the OPTION_ ids.
 */
public class RecognizerParams {

	/** The recognition server's name. */
	public static final String DEFAULT_SERVER = "asr.gardario.example";
	public static final int DEFAULT_PORT = 80;

	/** Integer: ms of audio with no speech that end the listening. */
	public static final int OPTION_VAD_FRONT_TIMEOUT = 70;
	/** Integer: ms of silence after speech that end the listening. */
	public static final int OPTION_VAD_BACK_TIMEOUT = 71;
	/** Integer: ms the server's answer may take. */
	public static final int OPTION_RESULT_TIMEOUT = 72;

	/**
	 * Both VAD timeouts count ms of audio at 32 bytes a millisecond: 3000 ms is 96000 bytes of
	 * silence.
	 */
	int frontVadMs = 3000;
	int backVadMs = 1000;
	boolean vadEnabled = true;
	/**
	 * Used for the connect and for each read of the server's answer.
	 */
	int resultTimeoutMs = 10000;
	String server = DEFAULT_SERVER;
	int port = DEFAULT_PORT;
	String appKey;
	String language;
	private final USCNluParams nluParams = new USCNluParams(null, null);
	private final Scene nluStartScene = new Scene(0);

	public RecognizerParams() {
		// No start scene until one is enabled.
		nluStartScene.setEnabled(false);
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public USCNluParams getNluParams() {
		return nluParams;
	}

	public Scene getNLUStartScene() {
		return nluStartScene;
	}

	/** True when the option is one of these parameters. */
	public boolean setOption(int option, Object value) {
		switch (option) {
		case OPTION_VAD_FRONT_TIMEOUT:
			// A value that isn't an Integer throws ClassCastException, and null throws
			// NullPointerException, before any field changes.
			frontVadMs = (Integer) value;
			return true;
		case OPTION_VAD_BACK_TIMEOUT:
			backVadMs = (Integer) value;
			return true;
		case OPTION_RESULT_TIMEOUT:
			resultTimeoutMs = (Integer) value;
			return true;
		default:
			return false;
		}
	}

	/**
	 * Null for an option outside the three.
	 */
	public Object getOption(int option) {
		switch (option) {
		case OPTION_VAD_FRONT_TIMEOUT:
			return frontVadMs;
		case OPTION_VAD_BACK_TIMEOUT:
			return backVadMs;
		case OPTION_RESULT_TIMEOUT:
			return resultTimeoutMs;
		default:
			return null;
		}
	}
}
