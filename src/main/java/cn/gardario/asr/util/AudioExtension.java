/*
 * Kinds of audio file extension. fromName throws IllegalArgumentException for a name matching no
 * constant.
 */
package cn.gardario.asr.util;

public enum AudioExtension {
	NO_EXTENSION_NAME, PCM_EXTENSION_NAME, WAV_EXTENSION_NAME, OTHER_EXTENSION_NAME;

	public static AudioExtension fromName(String name) {
		return valueOf(name);
	}

	public static AudioExtension[] getAll() {
		return values();
	}
}
