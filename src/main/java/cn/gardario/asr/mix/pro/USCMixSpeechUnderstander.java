package cn.gardario.asr.mix.pro;

import android.content.Context;

import cn.gardario.asr.RecognizerParams;
import cn.gardario.asrfix.FixRecognizerParams;
import cn.gardario.base.DeviceInfo;
import cn.gardario.common.USCError;
import cn.gardario.nlu.USCNluParams;
import cn.gardario.nlu.USCSpeechUnderstandInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * Mixed recognition that asks the server to understand the text as well. The server answers JSON
 * with the text under "asr_recongize": the listener gets the text through onNetResult and, with the
 * last piece, the rest through onUnderstanderResult. Offline, onFixResult carries the
 * understanding. The models live in the app's files directory, under "asr".
 */
public class USCMixSpeechUnderstander extends USCMixRecognizer {

	private static final String ASR_RESULT_KEY = "asr_recongize";

	private USCMixSpeechUnderstanderListener understanderListener;

	public USCMixSpeechUnderstander(Context context, String appKey, String secret) {
		super(context, new File(context.getFilesDir(), "asr").getPath());
		// Initialised before its udid is read below.
		DeviceInfo.init(context);
		USCNluParams nluParams = fixConfig.getNluParams();
		nluParams.setAppkey(appKey);
		nluParams.setSecret(secret);
		nluParams.setUdid(DeviceInfo.udid);
		// Every recognition of this engine asks the server for understanding.
		understand = true;
	}

	public FixRecognizerParams getParams() {
		return fixConfig;
	}

	public void setNluGps(String gps) {
		fixConfig.getNluParams().setGps(gps);
	}

	public void setNluCity(String city) {
		fixConfig.getNluParams().setCity(city);
	}

	/** Ms of audio with no speech, and of silence after speech, that end the listening. */
	public void setVADTimeout(int frontTimeout, int backTimeout) {
		// Each value is boxed to an Integer, as setOption expects. Both are ms of audio, not of
		// clock time.
		setOption(RecognizerParams.OPTION_VAD_FRONT_TIMEOUT, frontTimeout);
		setOption(RecognizerParams.OPTION_VAD_BACK_TIMEOUT, backTimeout);
	}

	public void setNetGetResultTimeout(int timeout) {
		setOption(RecognizerParams.OPTION_RESULT_TIMEOUT, timeout);
	}

	public void setUnderstanderListener(USCMixSpeechUnderstanderListener listener) {
		understanderListener = listener;
		// With no understander listener, no listener is set at all, so splitter never runs with a
		// null target.
		setListener(listener == null ? null : splitter);
	}

	/** Hands everything on to the understander listener, splitting the server's answer. */
	private final USCRecognizerListener splitter = new USCRecognizerListener() {
		@Override
		public void onNetResult(String result, boolean isLast) {
			JSONObject json;
			try {
				// An answer that isn't JSON goes on whole as the text, with no understanding.
				json = new JSONObject(result);
			} catch (JSONException e) {
				understanderListener.onNetResult(result, isLast);
				return;
			}
			// optString gives an empty string when the key is missing.
			understanderListener.onNetResult(json.optString(ASR_RESULT_KEY), isLast);
			if (isLast) {
				// Only with the last piece, and parsed from the whole answer rather than the text
				// alone.
				understanderListener.onUnderstanderResult(USCSpeechUnderstandInterface.parseResult(result));
			}
		}

		@Override
		public void onUploadUserData(USCError error) {
			understanderListener.onUploadUserData(error);
		}

		@Override
		public void onFixResult(List<String> result, float confidence) {
			// The offline result already carries the understanding, so it goes on unsplit.
			understanderListener.onFixResult(result, confidence);
		}

		@Override
		public void onRecordingStop() {
			understanderListener.onRecordingStop();
		}

		@Override
		public void onRecordingDataStart() {
			understanderListener.onRecordingDataStart();
		}

		@Override
		public void onSpeechStart() {
			understanderListener.onSpeechStart();
		}

		@Override
		public void onNetEnd(USCError error) {
			understanderListener.onNetEnd(error);
		}

		@Override
		public void onFixEnd(USCError error) {
			understanderListener.onFixEnd(error);
		}

		@Override
		public void onCancel() {
			understanderListener.onCancel();
		}

		@Override
		public void onRecognizerStart() {
			understanderListener.onRecognizerStart();
		}

		@Override
		public void onUpdateVolume(int volume) {
			understanderListener.onUpdateVolume(volume);
		}

		@Override
		public void onVADTimeout() {
			understanderListener.onVADTimeout();
		}
	};
}
