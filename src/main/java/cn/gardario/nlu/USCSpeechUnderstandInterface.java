/*
 * Adds semantic understanding on top of the recognizer. Recognizer output arrives as JSON in
 * onRecognizerResult and is split into single objects. When NLU is on, only the recognized text is
 * passed on, and the final object is also parsed into an understander result. Text input takes a
 * separate path: textUnderstander fills inputBuffer and starts a USCNluThread, whose callbacks
 * come back as messages to handleMessage. Result and end notifications go to the optional basic
 * listener and then to resultHandle; recording, speech, volume and VAD events go only to the
 * listener.
 */
package cn.gardario.nlu;

import android.content.Context;
import android.os.Message;

import cn.gardario.util.UscLogger;
import cn.gardario.util.DeviceInfo;
import cn.gardario.asr.ErrorCreator;
import cn.gardario.asr.RecognizerInterface;
import cn.gardario.common.Scene;
import cn.gardario.common.USCError;
import cn.gardario.understander.USCUnderstanderResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对外接口类，实现具体的对外API
 */
public class USCSpeechUnderstandInterface extends RecognizerInterface {
	/**
	 * Key of the recognized text inside each JSON result; parseResult removes it before building
	 * the understander result.
	 */
	private final static String ASR_RESULT_KEY = "asr_recongize";
	/**
	 * Message codes that nluListener posts and handleMessage switches on.
	 */
	private final static int MSG_RESULT = 100;
	private final static int MSG_END_ERROR = 101;

	/**
	 * Text for the next NLU request; startNluThread hands a copy to the thread and then empties
	 * it.
	 */
	private StringBuilder inputBuffer = new StringBuilder();
	private ErrorCreator errorCreator = new ErrorCreator();
	private USCSpeechUnderstanderBasicListener listener;
	private USCNluThread nluThread;
	private USCNluParams nluParams;
	private USCSpeechUnderstanderResultHandle resultHandle = new USCSpeechUnderstanderResultHandle();

	public USCSpeechUnderstandInterface(Context context, String appKey, String secret) {
		super(context, appKey);

		// DeviceInfo must be initialised before DeviceInfo.udid is read below.
		DeviceInfo.init(context);
		nluParams = params.getNluParams();
		nluParams.setAppkey(appKey);
		nluParams.setSecret(secret);
		nluParams.setUdid(DeviceInfo.udid);
	}

	/**
	 * Turns the NLU thread's result string and error code into MSG_RESULT and MSG_END_ERROR
	 * messages.
	 */
	private USCNluListener nluListener = new USCNluListener() {
		@Override
		public void onResult(String result) {
			sendMessage(MSG_RESULT, result);
		}

		@Override
		public void onEnd(int error) {
			sendMessage(MSG_END_ERROR, error);
		}
	};

	/**
	 * Drops the recognized-text key and re-serializes the rest, turning the "\/" that
	 * JSONObject.toString writes back into "/"; e.g. {"asr_recongize":"hi","u":"a/b"} becomes
	 * {"u":"a/b"}.
	 */
	public static USCUnderstanderResult parseResult(String input) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(input);
			if (jsonObject.has(ASR_RESULT_KEY)) {
				jsonObject.remove(ASR_RESULT_KEY);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If the input is not valid JSON, the stack trace is printed and the raw input is used
		// unchanged.
		String jsonString = input;
		if (jsonObject != null) {
			jsonString = jsonObject.toString();
			jsonString = jsonString.replace("\\/", "/");
		}
		return new USCUnderstanderResult(jsonString);
	}

	/**
	 * 设置语义结果返回类型
	 */
	public void setReturnType(String returnType) {
		nluParams.setReturnType(returnType);
	}

	/**
	 * Returns the string under key, or "" when the key is missing or the input is not valid JSON.
	 */
	private String getJsonValue(String input, String key) {
		String value = "";
		try {
			JSONObject jsonObject = new JSONObject(input);
			if (jsonObject.has(key)) {
				value = jsonObject.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	protected void onRecognizerResult(String result, boolean isLast) {
		super.onRecognizerResult(result, isLast);
		UscLogger.log("result: " + result);
		// Example: {"a":1}{"b":2} splits into {"a":1 and "b":2}; the first gets "}" appended and
		// the second "{" prepended, which restores both objects. Middle pieces get both braces.
		if (result.contains("}{")) { // 多个JSON结果拼接在一起时逐个拆分处理
			String[] responses = result.split("\\}\\{");
			for (int i = 0; i < responses.length; i++) {
				if (i < responses.length - 1) {
					responses[i] += "}";
				}
				if (i > 0) {
					responses[i] = "{" + responses[i];
				}
				String recognizerResult = getJsonValue(responses[i], ASR_RESULT_KEY);
				// Pieces without recognized text are skipped, even when NLU is off and the raw
				// piece would otherwise be passed on.
				if (!recognizerResult.equals("")) {
					if (nluParams.isNluEnable()) {
						notifyRecognizerResult(recognizerResult, isLast);
						if (isLast) {
							// isLast holds for every piece of the batch, so a final batch yields
							// one understander result per piece that has text.
							notifyUnderstanderResult(parseResult(responses[i]));
						}
					} else {
						notifyRecognizerResult(responses[i], isLast);
					}
				}
			}
		} else {
			if (nluParams.isNluEnable()) {
				// Unlike the split path, a missing key is still passed on, as "".
				notifyRecognizerResult(getJsonValue(result, ASR_RESULT_KEY), isLast);
				if (isLast) {
					notifyUnderstanderResult(parseResult(result));
				}
			} else {
				notifyRecognizerResult(result, isLast);
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Runs the NLU thread's callbacks through messages, so the listeners are called from the
		// handler's thread, not the worker thread.
		switch (msg.what) {
		case MSG_RESULT:
			String result = (String) msg.obj;
			notifyUnderstanderResult(new USCUnderstanderResult(result));
			break;
		case MSG_END_ERROR:
			// Codes from the NLU thread go through createProfessionError; recognizer codes in
			// onError go through createBasicError.
			int error = (Integer) msg.obj;
			notifyEnd(errorCreator.createProfessionError(error));
			break;
		default:
			break;
		}
	}

	private void notifyEnd(USCError error) {
		if (listener != null) {
			listener.onEnd(error);
		}
		resultHandle.onEnd(error);
	}

	private void notifyUnderstanderResult(USCUnderstanderResult result) {
		if (listener != null) {
			listener.onUnderstanderResult(result);
		}
		resultHandle.onUnderstanderResult(result);
	}

	private void notifyRecognizerResult(String result, boolean isLast) {
		if (listener != null) {
			listener.onRecognizerResult(result, isLast);
		}
		resultHandle.onRecognizerResult(result, isLast);
	}

	/**
	 * The scene's id becomes the viewid and the scene is then disabled, so it is applied only
	 * once; the viewid stays in nluParams afterwards.
	 */
	private void applyNluStartScene() {
		Scene nluStartScene = params.getNLUStartScene();
		if (nluStartScene.isEnabled()) {
			nluParams.setViewid(String.valueOf(nluStartScene.getSceneId()));
			nluStartScene.setEnabled(false);
		}
	}

	/**
	 * Cancels any earlier thread before replacing it. The buffer is copied and cleared before
	 * start, and the start scene is applied before the thread starts.
	 */
	private void startNluThread() {
		if (nluThread != null) {
			nluThread.cancel();
		}
		nluThread = new USCNluThread(nluParams);
		nluThread.setData(inputBuffer.toString());
		clearInputBuffer();
		nluThread.setNluListener(nluListener);
		applyNluStartScene();
		nluThread.start();
	}

	@Override
	protected void onVADTimeout() {
		super.onVADTimeout();
		if (listener != null) {
			listener.onVADTimeout();
		}
	}

	/**
	 * 设置语义请求的filterName参数
	 */
	public void setFilterName(String filterName) {
		nluParams.setFilterName(filterName);
	}

	/**
	 * 设置语义请求的voiceId参数
	 */
	public void setNluVoiceId(String voiceId) {
		nluParams.setVoiceId(voiceId);
	}

	/**
	 * 设置语义请求的city参数
	 */
	public void setNluCity(String city) {
		nluParams.setCity(city);
	}

	/**
	 * 设置是否开启语义理解
	 */
	public void setNluEnable(boolean enable) {
		nluParams.setEnabled(enable);
	}

	/**
	 * 设置语义请求的gps参数
	 */
	public void setNluGps(String gps) {
		if (nluParams != null) {
			nluParams.setGps(gps);
		}
	}

	/**
	 * 设置语义请求的history参数
	 */
	public void setNluHistory(String history) {
		nluParams.setHistory(history);
	}

	/**
	 * 设置语义服务器的地址和端口。
	 */
	public void setNluServer(String server, int port) {
		nluParams.setNluServer(server, port);
	}

	/**
	 * 设置语义请求的scenario参数
	 */
	public void setNluScenario(String scenario) {
		nluParams.setScenario(scenario);
	}

	@Override
	public boolean setOption(int option, Object value) {
		return super.setOption(option, value);
	}

	@Override
	protected void onRecordingStart() {
		super.onRecordingStart();
		if (listener != null) {
			listener.onRecordingStart();
		}
	}

	@Override
	protected void onRecordingStop() {
		super.onRecordingStop();
		if (listener != null) {
			listener.onRecordingStop();
		}
	}

	/**
	 * Recognizer errors reach both the listener and resultHandle through notifyEnd.
	 */
	@Override
	protected void onError(int error) {
		super.onError(error);
		notifyEnd(errorCreator.createBasicError(error));
	}

	@Override
	protected void onSpeechStart() {
		super.onSpeechStart();
		if (listener != null) {
			listener.onSpeechStart();
		}
	}

	/**
	 * 设置监听器，回调监听结果。
	 */
	public void setListener(USCSpeechUnderstanderBasicListener listener) {
		this.listener = listener;
	}

	public void setResultListener(USCSpeechUnderstanderResultListener listener) {
		resultHandle.setListener(listener);
	}

	/**
	 * 识别语音文件
	 */
	@Override
	public void recognitionOfSpeechFile(String filePath) {
		super.recognitionOfSpeechFile(filePath);
	}

	/**
	 * 文本语义
	 */
	public void textUnderstander(String input) {
		// Replaces any pending text, so only this input is sent.
		clearInputBuffer();
		inputBuffer.append(input);
		startNluThread();
	}

	@Override
	protected void onVolumeUpdated(int data) {
		super.onVolumeUpdated(data);
		if (listener != null) {
			listener.onUpdateVolume(data);
		}
	}

	private void clearInputBuffer() {
		inputBuffer.delete(0, inputBuffer.length());
	}

	@Override
	public void cancel() {
		super.cancel();
		// The thread reference is kept, so a later startNluThread cancels it again.
		if (nluThread != null) {
			nluThread.cancel();
		}
	}

	@Override
	protected void stop() {
		super.stop();
		// Drops the reference without cancelling. A thread that is still running keeps nluListener
		// and can still post messages, and the next startNluThread will not cancel it.
		nluThread = null;
	}

}
