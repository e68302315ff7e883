/*
 * Adds to the mixed-session callbacks: user-data upload errors, fixed-engine results as a list
 * with one confidence, recording stop and recording-data start.
 */
package cn.gardario.asr.mix.pro;

import cn.gardario.asr.mix.MixRecognizerListener;
import cn.gardario.common.USCError;

import java.util.List;

public interface USCRecognizerListener extends MixRecognizerListener{
	public void onUploadUserData(USCError error);
	public void onFixResult(List<String> result, float confidence);
	public void onRecordingStop();
	public void onRecordingDataStart();
}
