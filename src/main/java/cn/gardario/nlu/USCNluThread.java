package cn.gardario.nlu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.gardario.asr.ErrorFactory;

/**
 * The understanding server's client: posts the text with the parameters, then reports the JSON
 * answer and the end code on this thread. A cancelled request reports nothing.
 */
public class USCNluThread extends Thread {

	private static final int TIMEOUT_MS = 10000;

	private final USCNluParams params;
	private String data;
	private USCNluListener listener;
	private volatile boolean cancelled;

	public USCNluThread(USCNluParams params) {
		this.params = params;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setNluListener(USCNluListener listener) {
		this.listener = listener;
	}

	public void cancel() {
		cancelled = true;
		interrupt();
	}

	@Override
	public void run() {
		int error = 0;
		String result = null;
		try {
			result = post(params.getUrl(), params.toQuery(data));
		} catch (ServerError e) {
			error = ErrorFactory.SERVER_RESPONSE_ERROR;
		} catch (IOException e) {
			error = ErrorFactory.SERVER_CONNECT_ERROR;
		}
		if (cancelled || listener == null) {
			return;
		}
		if (result != null) {
			listener.onResult(result);
		}
		listener.onEnd(error);
	}

	private static String post(String address, String query) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(query.getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new ServerError();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	private static class ServerError extends IOException {
	}
}
