package cn.gardario.wakeup;

import cn.gardario.asr.RecognizerParams;

import java.io.File;

/**
 * Where the wake-up models are and whether they are initialized. Wake-up listens with no
 * voice-activity end: only a word heard or stop ends it.
 */
public class WakeUpParams extends RecognizerParams {

	public boolean initialized;
	/** The directory of the model files, ending with a separator. */
	public String modelDir;
	/** The model that the command words are compiled into, without ".dat". */
	public String extensionModelName = "wakeup_ext";

	public WakeUpParams(String modelDir) {
		// The separator is added only when missing, so "a/wakeup" and "a/wakeup/" both give
		// "a/wakeup/".
		this.modelDir = modelDir.endsWith(File.separator) ? modelDir : modelDir + File.separator;
		// The largest timeouts, so voice activity never ends a wake-up session; only a word heard
		// or stop does.
		setOption(OPTION_VAD_FRONT_TIMEOUT, Integer.MAX_VALUE);
		setOption(OPTION_VAD_BACK_TIMEOUT, Integer.MAX_VALUE);
	}
}
