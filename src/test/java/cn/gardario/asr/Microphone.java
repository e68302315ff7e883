package cn.gardario.asr;

import java.nio.charset.Charset;

import org.robolectric.shadows.ShadowAudioRecord;

/** What the microphone hears in a test: the UTF-8 bytes of the words said, then silence. */
public class Microphone {

	public static void say(String words) {
		final byte[] speech = words.getBytes(Charset.forName("UTF-8"));
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Kept across reads, so the words are spread over as many reads as they need.
			int position;

			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					// "打开WIFI" is 10 UTF-8 bytes, so a 3200-byte read gets those 10 bytes, then
					// 3190 zeros.
					buffer[offset + i] = position < speech.length ? speech[position++] : 0;
				}
				pace();
				// Every read reports the full size, so the source never ends and only silence
				// follows the words.
				return size;
			}
		});
	}

	/** A read takes real time, as the microphone's does. */
	static void pace() {
		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that sleep cleared.
			Thread.currentThread().interrupt();
		}
	}
}
