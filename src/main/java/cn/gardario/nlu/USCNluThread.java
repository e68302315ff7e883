package cn.gardario.nlu;

import java.io.IOException;

import cn.gardario.asr.ErrorFactory;
import cn.gardario.asr.NetRecognizer;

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
		// cancelled is set before the interrupt, so whatever the interrupted post ends with, run
		// reports nothing.
		interrupt();
	}

	@Override
	public void run() {
		// Stays 0 unless post throws.
		int error = 0;
		String result = null;
		try {
			result = NetRecognizer.post(params.getUrl(), "application/x-www-form-urlencoded; charset=UTF-8",
					params.toQuery(data).getBytes("UTF-8"), TIMEOUT_MS);
		} catch (NetRecognizer.ServerError e) {
			error = ErrorFactory.SERVER_RESPONSE_ERROR;
		} catch (IOException e) {
			error = ErrorFactory.SERVER_CONNECT_ERROR;
		}
		// Checked after post returns, so a cancel during the request drops both callbacks.
		if (cancelled || listener == null) {
			return;
		}
		// A failed request leaves result null: only onEnd is called, with the error code.
		if (result != null) {
			listener.onResult(result);
		}
		listener.onEnd(error);
	}
}
