package cn.gardario.asr;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * The recognition server's client. It keeps a session's audio as recorded, posts it to
 * http://server:port/asr and reports on the main thread the answer (the last piece) and then the
 * end code. Asked for understanding, the server answers JSON with the text under "asr_recongize"
 * beside the understanding. It also uploads the user data. With no active network it reports
 * NETWORK_UNAVAILABLE without asking.
 */
public class NetRecognizer {

	private final Context context;
	private final RecognizerParams params;
	private final RecognizerCallback callback;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
	/**
	 * Bumped by cancel. A recognition reports only if this still equals the value it captured when
	 * it was asked.
	 */
	private volatile int session;
	/**
	 * Set on the main thread by report, and only for a session that was not cancelled.
	 */
	private int status;

	public NetRecognizer(Context context, RecognizerParams params, RecognizerCallback callback) {
		this.context = context;
		this.params = params;
		this.callback = callback;
	}

	/** The end code of the last recognition, 0 when it went well. */
	public int getStatus() {
		return status;
	}

	/**
	 * Synchronized with recognize and cancel, which take and reset the buffer. It keeps the first
	 * length bytes of data.
	 */
	public synchronized void write(byte[] data, int length) {
		audio.write(data, 0, length);
	}

	/**
	 * Recognizes the audio written since the last call, on a worker thread; then runs afterwards, if
	 * given, on the main thread. A session without speech ends with no result and no request.
	 */
	public void recognize(final boolean understand, final Runnable afterwards) {
		// The audio is taken and the buffer reset under one lock. A chunk written meanwhile then
		// goes wholly to this session or to the next, never lost between them.
		final byte[] speech;
		synchronized (this) {
			speech = audio.toByteArray();
			audio.reset();
		}
		// Captured before the thread starts, so a cancel after this call drops the report even if
		// the request has already run.
		final int id = session;
		new Thread() {
			@Override
			public void run() {
				String result = null;
				int error = 0;
				// All-zero audio counts as no speech. Result stays null and error 0, so report
				// gives onEnd(0) without onResult.
				if (said(speech)) {
					StringBuilder query = new StringBuilder("type=recognize");
					try {
						if (params.appKey != null) {
							query.append("&appkey=").append(URLEncoder.encode(params.appKey, "UTF-8"));
						}
						if (params.language != null) {
							query.append("&lang=").append(URLEncoder.encode(params.language, "UTF-8"));
						}
						if (understand) {
							// The understanding parameters follow nlu=true as further query
							// fields.
							query.append("&nlu=true&").append(params.getNluParams().toQuery(""));
						}
						result = request(query.toString(), speech);
					} catch (ServerError e) {
						error = ErrorFactory.SERVER_RESPONSE_ERROR;
					} catch (SocketTimeoutException e) {
						error = ErrorFactory.GET_RESULT_TIMEOUT;
					} catch (IOException e) {
						// With no active network, any IOException reports NETWORK_UNAVAILABLE,
						// including the one request throws.
						error = isConnected(context) ? ErrorFactory.SERVER_CONNECT_ERROR : ErrorFactory.NETWORK_UNAVAILABLE;
					}
				}
				// Reports even when nothing was said, so every session that reaches here ends with
				// onEnd.
				report(id, result, error, afterwards);
			}
		}.start();
	}

	/** Uploads the user data (type to words), then reports onUploadUserData. */
	public void setUserData(Map<Integer, List<String>> userData) {
		final StringBuilder body = new StringBuilder();
		// Each word makes one line: its type, a tab, the word. An empty map uploads an empty body.
		for (Map.Entry<Integer, List<String>> entry : userData.entrySet()) {
			for (String word : entry.getValue()) {
				body.append(entry.getKey()).append('\t').append(word).append('\n');
			}
		}
		new Thread() {
			@Override
			public void run() {
				int error = 0;
				try {
					request("type=userdata", body.toString().getBytes("UTF-8"));
				} catch (IOException e) {
					// A ServerError also lands here, as an upload error while connected.
					error = isConnected(context) ? ErrorFactory.UPLOAD_USER_DATA_ERROR : ErrorFactory.NETWORK_UNAVAILABLE;
				}
				final int code = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onUploadUserData(code);
					}
				});
			}
		}.start();
	}

	/** Drops the audio and whatever the running recognition would report. */
	public void cancel() {
		// Any recognition asked before this call reports nothing, whether or not its request is
		// done.
		session++;
		synchronized (this) {
			audio.reset();
		}
	}

	private void report(final int id, final String result, final int error, final Runnable afterwards) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// A cancel made after the recognition was asked drops the whole report, afterwards
				// included.
				if (id != session) {
					return;
				}
				status = error;
				// The answer goes as one last piece before onEnd; afterwards runs last of all.
				if (result != null) {
					callback.onResult(result, true);
				}
				callback.onEnd(error);
				if (afterwards != null) {
					afterwards.run();
				}
			}
		});
	}

	/** Whether the audio holds speech: a byte that is not zero. */
	private static boolean said(byte[] audio) {
		for (byte b : audio) {
			if (b != 0) {
				return true;
			}
		}
		return false;
	}

	/** Whether the device has an active network. */
	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no network.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private String request(String query, byte[] body) throws IOException {
		// Checked first, so no connection is tried while offline.
		if (!isConnected(context)) {
			throw new IOException("no network");
		}
		// The result timeout bounds the connect and each read separately, not the whole exchange.
		// Running out shows as SocketTimeoutException.
		return post("http://" + params.server + ":" + params.port + "/asr?" + query, "application/octet-stream",
				body, params.resultTimeoutMs);
	}

	/** Posts the body and answers the server's text; an answer other than 200 throws ServerError. */
	public static String post(String address, String contentType, byte[] body, int timeoutMs) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			connection.setConnectTimeout(timeoutMs);
			connection.setReadTimeout(timeoutMs);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", contentType);
			// The body is written before the response code is asked for.
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// A non-200 answer throws before its body is read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new ServerError();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				answer.write(buffer, 0, n);
			}
			in.close();
			// Decoded as UTF-8, whatever charset the server names.
			return answer.toString("UTF-8");
		} finally {
			// Runs on every path, the ServerError one included.
			connection.disconnect();
		}
	}

	/**
	 * Marks an answer other than 200, so callers can tell it apart from a network failure.
	 */
	public static class ServerError extends IOException {
	}
}
