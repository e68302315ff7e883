/*
 * Work for an async task: a background step whose result goes to onPostExecute.
 */
package cn.gardario.asr.util;

/**
 * 异步任务回调接口
 * 
 */
public interface TaskCallback {
	Object doInBackground(Object... arguments);

	void onPostExecute(Object result);


}
