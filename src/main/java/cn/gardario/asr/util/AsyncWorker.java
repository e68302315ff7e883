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
     * After detach the worker is null, so any later doInBackground or onPostExecute call throws a
     * NullPointerException.
     */
    public void detach() {
        worker = null;
    }

    protected Object doInBackground(Object... params) {
        UscLogger.e((new StringBuilder()).append("USCAsyncTask:").append(params).toString());
        return worker.doInBackground(params);
    }

    protected void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        // Cleared only on normal completion; a cancelled task never runs onPostExecute, so the
        // flag stays true.
        host.finished = false;
        worker.onPostExecute(obj);
    }

    protected void onPreExecute() {
        // Set on the UI thread before doInBackground runs, so the flag means busy rather than
        // done.
        host.finished = true;
        super.onPreExecute();
    }
}
