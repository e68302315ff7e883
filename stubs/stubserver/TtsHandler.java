package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;

/**
 * Stand-in for the speech synthesis server (/tts): takes the form-encoded request and answers, as
 * the audio, the UTF-8 bytes of the text it was asked to say. A request without text is refused.
 */
public class TtsHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String text = null;
		for (String pair : readBody(exchange.getRequestBody()).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals("text")) {
				text = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			}
		}
		if (text == null) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		byte[] audio = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, audio.length);
		OutputStream out = exchange.getResponseBody();
		out.write(audio);
		out.close();
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
