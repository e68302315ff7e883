/*
 * Maps each of ten negative error codes to a Chinese message and wraps code and message in a
 * USCError, with code 0 meaning no error. The static create holds this logic, and both instance
 * methods only delegate to it.
 */
package cn.gardario.asr;

import cn.gardario.common.USCError;

/**
 * The SDK's one table of error codes. Code 0 means no error, and every factory method answers null
 * for it.
 */
public class ErrorFactory {

	public static final int RECORDING_ERROR = -61001;
	public static final int NETWORK_UNAVAILABLE = -62001;
	public static final int SERVER_CONNECT_ERROR = -62002;
	public static final int SERVER_RESPONSE_ERROR = -62003;
	public static final int GET_RESULT_TIMEOUT = -62004;
	public static final int UPLOAD_USER_DATA_ERROR = -62005;
	public static final int WAKEUP_NOT_INITIALIZED = -63503;
	public static final int WAKEUP_MODEL_LOAD_ERROR = -63504;
	public static final int TTS_SERVER_ERROR = -64001;
	public static final int TTS_PLAYER_ERROR = -64002;

	/**
	 * Any code outside the ten constants falls to the default message, 0 included.
	 */
	public static String getMessage(int code) {
		switch (code) {
		case RECORDING_ERROR:
			return "录音设备打开失败";
		case NETWORK_UNAVAILABLE:
			return "网络不可用";
		case SERVER_CONNECT_ERROR:
			return "连接服务器失败";
		case SERVER_RESPONSE_ERROR:
			return "服务器返回错误";
		case GET_RESULT_TIMEOUT:
			return "获取结果超时";
		case UPLOAD_USER_DATA_ERROR:
			return "上传用户数据失败";
		case WAKEUP_NOT_INITIALIZED:
			return "唤醒模型未初始化";
		case WAKEUP_MODEL_LOAD_ERROR:
			return "唤醒模型加载失败";
		case TTS_SERVER_ERROR:
			return "语音合成服务器错误";
		case TTS_PLAYER_ERROR:
			return "语音播放失败";
		default:
			return "未知错误";
		}
	}

	public static USCError create(int code) {
		// Checked first, so code 0 gives null rather than an error with the default message.
		if (code == 0) {
			return null;
		}
		return new USCError(code, getMessage(code));
	}

	/**
	 * Both instance methods answer exactly what the static create does.
	 */
	public USCError createProfessionError(int code) {
		return create(code);
	}

	public USCError createPremiumError(int code) {
		return create(code);
	}
}
