/*
 * Runs text understanding on a USCNluThread built from parameters that the constructor and the
 * setNlu setters fill in. For non-empty text, textUnderstander replaces any running thread with a
 * new one. The thread reports through nluListener, whose callbacks become messages. handleMessage
 * unpacks them and hands a USCUnderstanderResult or USCError to the listener set by setListener,
 * dropping them while none is set.
 */
package cn.gardario.nlu;

import android.content.Context;
import android.os.Message;

import cn.gardario.asr.ErrorFactory;
import cn.gardario.base.BaseHandler;
import cn.gardario.base.DeviceInfo;
import cn.gardario.common.Scene;
import cn.gardario.understander.USCUnderstanderResult;

/**
 * 文字语义理解类。
 */
public class USCTextUnderstander extends BaseHandler {
	
	/**
	 * Message codes shared by nluListener and handleMessage; MSG_RESULT carries a String and
	 * MSG_END an int error code.
	 */
	private static final int MSG_RESULT = 100;
	private static final int MSG_END = 101;

	private ErrorFactory errorFactory;
	private USCNluParams params;
	private USCNluThread nluThread;
	private USCTextUnderstanderListener listener;
	
	/**
	 * Turns the thread's callbacks into messages, so the listener is reached through handleMessage
	 * rather than directly.
	 */
	private USCNluListener nluListener = new USCNluListener() {
		
		@Override
		public void onResult(String result) {
			sendMessage(MSG_RESULT, result);
		}
		
		@Override
		public void onEnd(int err) {
			sendMessage(MSG_END, err);
		}
	};
	
	/**
	 * 文字语义理解类构造方法。
	 * @param context 当前应用的上下文对象。
	 */
	public USCTextUnderstander(Context context, String appKey, String uid) {
		errorFactory = new ErrorFactory();
		// Device info is initialised first so that its udid and appVersion can be copied into the
		// request parameters.
		DeviceInfo.init(context);
		params = new USCNluParams(appKey, uid);
		params.setUdid(DeviceInfo.udid);
		params.setAppver(DeviceInfo.appVersion);
	}
	
	public void setListener(USCTextUnderstanderListener listener) {
		this.listener = listener;
	}
	
	public void setNluScenario(String scenario) {
		params.setScenario(scenario);
	}
	
	public void setNluScene(Scene scene) {
		// A disabled scene leaves any earlier view id unchanged; an enabled scene with id 7 sets
		// the view id to "7".
		if (scene.isEnabled()) {
			params.setViewid(String.valueOf(scene.getSceneId()));
		}
	}
	
	public void setNluHistory(String history) {
		params.setHistory(history);
	}
	
	public void setNluCity(String city) {
		params.setCity(city);
	}
	
	public void setNluVoiceId(String voiceId) {
		params.setVoiceId(voiceId);
	}
	
	public void setNluServer(String ip, int port) {
		params.setNluServer(ip, port);
	}
	
	/**
	 * 开始语义理解。
	 * <p>调用该方法之前需要使用setListener()设置监听器，使用setNluXxx设置一些语义理解参数。调用该方法之后，可以调用cancel()取消语义理解。</p>
	 * @param text 需要语义理解的文字。
	 * @see #cancel()
	 * @see #setNluScenario(String)
	 * @see #setNluScene(Scene)
	 * @see #setNluHistory(String)
	 * @see #setNluCity(String)
	 * @see #setNluVoiceId(String)
	 * @see #setNluServer(String, int)
	 */
	public void textUnderstander(String text) {
		// Null or empty text starts no thread and yields an immediate empty result, with no
		// MSG_END following.
		if (text == null) {
			sendMessage(MSG_RESULT, "");
		} else if (text.length() == 0) {
			sendMessage(MSG_RESULT, "");
		} else {
			startUnderstanding(text);
		}
	}
	
	/**
	 * 取消语义理解。
	 */
	public void cancel() {
		if (nluThread != null) {
			nluThread.cancel();
			nluThread = null;
		}
	}
	
	private void startUnderstanding(String text) {
		// Only the latest thread is kept; the old one is cancelled first.
		if (nluThread != null) {
			nluThread.cancel();
		}
		nluThread = new USCNluThread(params);
		nluThread.setData(text);
		nluThread.setNluListener(nluListener);
		nluThread.start();
	}
	
	protected void handleError(int errorCode) {
		if (listener != null) {
			listener.onTextUnderstanderEnd(errorFactory.createProfessionError(errorCode));
		}
	}
	
	protected void handleResult(String result) {
		if (listener != null) {
			listener.onTextUnderstanderResult(new USCUnderstanderResult(result));
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case MSG_RESULT:
			String result = (String) msg.obj;
			handleResult(result);
			break;
		case MSG_END:
			int err = (Integer) msg.obj;
			handleError(err);
			break;
		}
	}

}
