/*
 * Handles an APK update request by downloading the file over HTTP on a worker thread, writing it
 * to app storage and then opening the system package installer for it. onStartCommand checks the
 * action, has AppUtils create the target file and passes the URL extra to downloadApk, which runs
 * downloadFile off the main thread. The worker reports back through a main-thread Handler: failure
 * stops the service, and success shows a toast while the worker launches the installer. A static
 * helper also pipes one shell command into su and reports whether that ran without an exception.
 */
package com.altemex.daemon.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.altemex.daemon.util.AppUtils;
import com.altemex.daemon.util.DaemonLog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载apk
 */

public class DownLoadService extends Service {

    /**
     * Message codes sent from the download thread to the Handler built in downloadApk.
     */
    private static final int MSG_DOWNLOAD_ERROR = 0;
    private static final int MSG_DOWNLOAD_OK = 1;
    public static final String UPDATE_APK_ACTION = "com.altemex.daemon.update.apk";

    public static final String DOWNLOAD_URL_KEY = "download_apk_url";
    public static final String DAEMON_NAME = "altemex_daemon";
    private static final int CONNECT_TIMEOUT_MS = 10000;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent has no action to check, so no download starts.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        final String action = intent.getAction();
        if (action.equals(UPDATE_APK_ACTION)) {
            // Runs before the download, which writes to a path built from the same DAEMON_NAME.
            AppUtils.createApkFile(DAEMON_NAME);
            // The URL is read from the "app_download_url" extra.
            startDownload(intent.getStringExtra("app_download_url"), this);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload(String urlPath, Context context) {
        downloadApk(urlPath, context);
    }

    public void downloadApk(final String urlPath, final Context context) {
        // The no-argument Handler binds to the calling thread's Looper, which is the main thread
        // when reached from onStartCommand, so stopSelf and the Toast run there and the worker
        // only posts messages.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_DOWNLOAD_ERROR:
                        DaemonLog.logVerbose("ptq", "down_error--->");
                        stopSelf();
                        break;
                    case MSG_DOWNLOAD_OK:
                        DaemonLog.logVerbose("ptq", "down_ok--->");
                        Toast.makeText(getApplicationContext(), "下载成功，准备安装", 2000).show();
                        break;
                    default:
                        break;
                }
            }
        };
        final Message msg = new Message();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long downloadedBytes = downloadFile(urlPath, AppUtils.APP_STORAGE_PATH + "/" + DAEMON_NAME + ".apk");
                    // A download that returns 0 bytes sends no message and launches nothing, so
                    // the service is not stopped.
                    if (downloadedBytes > 0) {
                        msg.what = MSG_DOWNLOAD_OK;
                        handler.sendMessage(msg);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // FLAG_ACTIVITY_NEW_TASK is required because the installer activity is
                        // started from a Service context, not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile(new File(AppUtils.APP_STORAGE_PATH + "/" + DAEMON_NAME + ".apk")), "application/vnd.android.package-archive");
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    DaemonLog.logVerbose("ptq", "down_error--->" + e.getMessage());
                    e.printStackTrace();
                    // Every exception from downloadFile, including its 404 exception, ends here
                    // and makes the Handler call stopSelf.
                    handler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
                }
            }
        }).start();
    }

    /**
     * Writes the command and then "exit" to su's stdin, then waits for the shell to end. Returns
     * true whenever no exception was thrown, whatever exit value the shell gives.
     */
    public static boolean runAsRoot(String command) {
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
        } catch (Exception e) {
            DaemonLog.logDebug("*** DEBUG ***", "ROOT REE" + e.getMessage());
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                // If exec threw, process is still null here, and the exception from destroy is
                // dropped by the empty catch below.
                process.destroy();
            } catch (Exception e) {
            }
        }
        DaemonLog.logDebug("*** DEBUG ***", "Root SUC ");
        return true;
    }

    /**
     * Opens the URL with 10 s connect and read timeouts, throws on a 404, then streams the body
     * into fileName in 1 KB chunks and returns the total byte count.
     */
    public long downloadFile(String downloadUrl, String fileName) throws Exception {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;

        int fullLength = 0, currentLength = 0;
        int n = 0;
        int per = 0;
        try {
            URL url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(CONNECT_TIMEOUT_MS);
            // getContentLength returns -1 when the server sends no length.
            fullLength = conn.getContentLength();

            int resCode = conn.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new Exception("fail!");
            }
            is = conn.getInputStream();

            // false truncates any earlier copy instead of appending to it.
            fos = new FileOutputStream(fileName, false);

            byte data[] = new byte[1024];
            int progress;
            while ((n = is.read(data)) != -1) {
                fos.write(data, 0, n);
                currentLength += n;
                // progress is tracked in 5% steps
                if (per == 0) {
                    // The first chunk only sets per to 5 and computes no percentage.
                    per += 5;
                    continue;
                }
                // For example, with fullLength 200000 and currentLength 30720, progress is 3072000
                // / 200000 = 15. Since 15 - 5 >= 5, per becomes 10. per rises at most 5 per chunk.
                progress = (currentLength * 100) / fullLength;
                if (progress - per >= 5) {
                    per += 5;
                }
            }

            // The int byte count is widened to the long return type. The finally block still runs
            // afterwards.
            return currentLength;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }
}
