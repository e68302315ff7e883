/*
 * Runs a TaskCallback on an AsyncWorker with stored arguments. execute detaches any worker still
 * attached before it creates a new one, so at most one worker is attached at a time.
 */
package cn.gardario.asr.util;

/**
 * 异步任务工具类
 * 
 */
public class AsyncTaskRunner {

	/**
	 * Empty by default, so execute without setArguments passes no arguments.
	 */
	private Object[] arguments = new Object[0];

	TaskCallback callback;

	boolean finished = false;

	AsyncWorker task = null;

	public AsyncTaskRunner(TaskCallback taskCallback) {
		super();
		this.callback = taskCallback;
	}

	public void execute() {
		cancel();
		task = new AsyncWorker(this, callback);
		task.execute(arguments);
	}

	public void setArguments(Object... arguments) {
		this.arguments = arguments;
	}

	public void cancel() {
		if (task != null) {
			task.detach();
			task = null;
		}
	}

	public boolean isDone() {
		return finished;
	}

}
