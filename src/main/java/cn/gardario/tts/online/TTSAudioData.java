package cn.gardario.tts.online;

/**
 * A piece of the audio the synthesis server answered, as it arrives.
 */
public class TTSAudioData {

	/**
	 * The engine gives each piece its own copy, so it stays valid after later reads.
	 */
	public final byte[] data;

	public TTSAudioData(byte[] data) {
		this.data = data;
	}
}
