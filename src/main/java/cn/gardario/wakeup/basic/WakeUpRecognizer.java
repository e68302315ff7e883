/*
 * Basic wake-up recognizer that loads its model as soon as it is built. The model is the fixed
 * base model in the model directory, plus an extension model when that file exists; user data is
 * never rebuilt.
 */
package cn.gardario.wakeup.basic;

import android.content.Context;

import cn.gardario.asr.ErrorFactory;
import cn.gardario.log.UscLogger;

import java.io.File;

/**
 * 语音唤醒基础版
 */
public class WakeUpRecognizer extends cn.gardario.wakeup.WakeUpRecognizer {

	public WakeUpRecognizer(Context ctx, String appKey) {
		super(ctx, appKey);
		wakeupData.setChangedFlag(false);
		loadModel();
	}

	@Override
	protected int refreshUserData() {
		// Returns 0 without touching wakeupData, so a refresh always reports success.
		return 0;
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

		String modelFile = getModelDir() + "wakeup.dat";
		String extensionFileName = params.modelDir + params.extensionModelName + ".dat";
		File extensionFile = new File(extensionFileName);
		// 扩展模型存在时与基础模型一起加载
		if (extensionFile.exists()) {
			// Paths are joined by plain concatenation, so modelDir must end with a separator; for
			// example "/m/" and "ext" give "/m/wakeup.dat,/m/ext.dat".
			modelFile += "," + extensionFileName;
		}

		result = loadModelFiles(modelFile, true);
		if (!result) {
			notifyError(errorFactory.createPremiumError(ErrorFactory.WAKEUP_MODEL_LOAD_ERROR));
		}
		return result;
	}

	private String getModelDir() {
		return params.modelDir;
	}

}
