package cn.gardario.asr.util;

import android.os.AsyncTask;

import cn.gardario.log.UscLogger;

/**
 * Adapts an AsyncTask to a TaskCallback and tracks on the runner, through host.finished, whether a
 * task is in flight.
 */
class AsyncWorker extends AsyncTask<Object, Object, Object> {
    final AsyncTaskRunner host;
    TaskCallback callback;

    public AsyncWorker(AsyncTaskRunner runner, TaskCallback callback) {
        super();
        host = runner;
        this.callback = callback;
    }

    /**
     * Cancels the task: a running doInBackground finishes, but onPostExecute is not called.
     */
    public void detach() {
        cancel(false);
    }

    protected Object doInBackground(Object... params) {
        UscLogger.e("USCAsyncTask:" + params);
        return callback.doInBackground(params);
    }

    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Set only on normal completion; a cancelled task never runs onPostExecute.
        host.finished = true;
        callback.onPostExecute(result);
    }

    protected void onPreExecute() {
        // Cleared on the UI thread before doInBackground runs.
        host.finished = false;
        super.onPreExecute();
    }
}
