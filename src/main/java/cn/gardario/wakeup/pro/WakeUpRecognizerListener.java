/*
 * Adds an init-done callback, fired after a successful model load.
 */
package cn.gardario.wakeup.pro;

public interface WakeUpRecognizerListener extends
		cn.gardario.wakeup.WakeUpRecognizerListener {

	/**
	 * 初始化完成<p>
	 * 模型加载成功后调用此接口
	 */
	void onWakeUpInitDone();

}
