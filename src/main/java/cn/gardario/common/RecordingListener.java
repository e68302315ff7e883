/*
 * Callbacks for recording start, recording stop and volume level updates.
 */
package cn.gardario.common;

public interface RecordingListener {
	void onUpdateVolume(int data);
	
	void onRecordingStart();
	
	void onRecordingStop();
}
