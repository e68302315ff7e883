/*
 * Advanced wake-up recognizer that compiles changed user wake-word data (grammar and vocabulary)
 * into a model file, then loads that file. On success it posts message 51, which handleMessage
 * later turns into onWakeUpInitDone on the stored listener.
 */
package cn.gardario.wakeup.pro;

import android.content.Context;
import android.os.Message;

import cn.gardario.asr.ErrorFactory;
import cn.gardario.log.UscLogger;

import java.util.List;

/**
 * 语音唤醒高级版
 *
 *
 */
public class WakeUpRecognizer extends cn.gardario.wakeup.WakeUpRecognizer {

	/**
	 * Kept alongside the parent's copy so the pro-only onWakeUpInitDone callback can be reached.
	 */
	protected WakeUpRecognizerListener listener = null;

	public WakeUpRecognizer(Context ctx, String appKey) {
		super(ctx, appKey);
	}

	/**
	 * 设置录音数据识别模式<p>
	 * @param isRecordingModel true--录音数据识别模式,false--非录音数据识别模式
	 */
	@Override
	public void setWakeupRecordingModel(boolean isRecordingModel) {
		super.setWakeupRecordingModel(isRecordingModel);
	}

	@Override
	protected boolean handleMessage(Message msg) {
		// Parent messages take priority; only messages it does not consume reach the switch.
		if (super.handleMessage(msg))
			return true;

		boolean result = true;
		switch (msg.what) {
			case 51:
				if (listener != null) {
					listener.onWakeUpInitDone();
				}
				break;
			default:
				result = false;
				break;
		}
		return result;
	}

	@Override
	public boolean loadModel() {
		boolean result = false;
		if (!params.initialized) {
			if (!initModel()) {
				UscLogger.e("loadModel::isInit=false");
				notifyError(errorFactory
								.createPremiumError(ErrorFactory.WAKEUP_NOT_INITIALIZED));
				return false;
			}
		}

		if (wakeupData.isChanged()) {
			String modelFile = wakeupData.getWakeupModelFile();
			int res = setUserData(wakeupData.getJsgf(), wakeupData.getVocab(), modelFile);
			if (res != 0) {
				// A nonzero compile code is offset by 63601, so -1 becomes -63602; it is only
				// logged, and the method returns false without notifying the listener.
				res = res - 63601;
				UscLogger.e(this.toString() + res);
				return result;
			} else {
				// Clearing the flag only after success means a failed compile is retried on the
				// next load.
				wakeupData.setChangedFlag(false);
			}
		}
		result = loadModelFiles(wakeupData.getWakeupModelFile(), false);
		if (result) {
			// Posting 51 instead of calling the listener directly defers the callback until the
			// handler processes it.
			messageHandler.sendMessage(51);
		} else {
			notifyError(errorFactory.createPremiumError(ErrorFactory.WAKEUP_MODEL_LOAD_ERROR));
		}
		return result;
	}

	/**
	 * 设置关键词列表<p>
	 *
	 * @param data 关键词列表
	 */
	@Override
	public void setCommandData(List<String> data) {
		super.setCommandData(data);
	}

	/**
	 * 更新扩展唤醒词<p>
	 *
	 * @param userData 词语集合
	 */
	@Override
	public int updateCommandData(List<String> userData) {
		return super.updateCommandData(userData);
	}

	@Override
	public List<String> getCommandData() {
		return super.getCommandData();
	}

	@Override
	protected int refreshUserData() {
		int res = 0;
		if (wakeupData.isChanged()) {
			String modelFile = wakeupData.getWakeupModelFile();
			res = setUserData(wakeupData.getJsgf(), wakeupData.getVocab(),
					modelFile);
			if (res != 0) {
				res = res - 63601;
			} else {
				// After a successful compile, reset gets the model file; its failures use offset
				// 63651, unlike compile failures at 63601.
				res = reset(modelFile, "");
				if (res != 0) {
					res = res - 63651;
				} else {
					wakeupData.setChangedFlag(false);
				}
			}
		}
		return res;
	}

	public void setListener(WakeUpRecognizerListener listener) {
		// Both the parent and this field hold the listener, so every callback goes to one object.
		super.setListener(listener);
		this.listener = listener;
	}
}
