/*
 * Contract for a receiver of state ids, ranges of audio bytes, and reset requests.
 */
package cn.gardario.tts.online;

public interface AudioSink {
	
	public void setState(int stateId);
	public void writeAudio(byte[] buffer, int offset, int length);
	public void reset();

}
