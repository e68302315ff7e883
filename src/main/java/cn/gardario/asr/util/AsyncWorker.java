package cn.gardario.asr.util;

import android.os.AsyncTask;

import cn.gardario.log.UscLogger;

/**
 * Adapts an AsyncTask to a TaskCallback and tracks on the runner, through host.finished, whether a
 * task is in flight.
 */
class AsyncWorker extends AsyncTask<Object, Object, Object> {
    final AsyncTaskRunner host;
    TaskCallback worker;

    public AsyncWorker(AsyncTaskRunner asynctaskrunner, TaskCallback taskcallback) {
        super();
        host = asynctaskrunner;
        worker = taskcallback;
    }

    /**
     * Cancels the task: a running doInBackground finishes, but onPostExecute is not called.
     */
    public void detach() {
        cancel(false);
    }

    protected Object doInBackground(Object... params) {
        UscLogger.e((new StringBuilder()).append("USCAsyncTask:").append(params).toString());
        return worker.doInBackground(params);
    }

    protected void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        // Set only on normal completion; a cancelled task never runs onPostExecute.
        host.finished = true;
        worker.onPostExecute(obj);
    }

    protected void onPreExecute() {
        // Cleared on the UI thread before doInBackground runs.
        host.finished = false;
        super.onPreExecute();
    }
}
