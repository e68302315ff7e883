package cn.gardario.wakeup.basic;

import android.content.Context;

import cn.gardario.log.UscLogger;

import java.io.File;

/**
 * 语音唤醒基础版
 */
public class WakeUpRecognizer extends cn.gardario.wakeup.WakeUpRecognizer {

	/**
	 * Clears the changed flag before loading, because this edition never rebuilds user data, so
	 * the first load uses only the shipped model files.
	 */
	public WakeUpRecognizer(Context ctx, String appKey) {
		super(ctx, appKey);
		wakeupData.setChangedFlag(false);
		loadModel();
	}

	@Override
	protected int refreshUserData() {
		return 0;
	}

	@Override
	public boolean loadModel() {
		boolean result = false;
		if (!params.initialized) {
			if (!initModel()) {
				UscLogger.e("loadModel::isInit=false");
				notifyError(errorFactory
						.createPremiumError(-63503));
				return false;
			}
		}

		// Builds a comma-separated list, for example "dir/wakeup.dat,dir/ext.dat", which
		// loadModelFiles receives as one argument.
		String modelFile = g_modelDir() + "wakeup.dat";
		String wakeupExtentionFileName = params.modelDir + params.extensionModelName + ".dat";
		File wakeupExtentionFile = new File(wakeupExtentionFileName);
		// 扩展模型存在时与基础模型一起加载
		if (wakeupExtentionFile.exists()) {
			modelFile += "," + wakeupExtentionFileName;
		}

		result = loadModelFiles(modelFile, true);
		if (result) {
			result = true;
		} else {
			notifyError(errorFactory.createPremiumError(-63504));
		}
		return result;
	}

	private String g_modelDir() {
		return params.modelDir;
	}

}
