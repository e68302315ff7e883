package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;

/**
 * Stand-in for the understanding server's /nlu request: takes the form-encoded parameters and the
 * text said, and answers the semantic JSON of SemanticRules.
 */
public class NluHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String text = "";
		for (String pair : readAll(exchange.getRequestBody()).split("&")) {
			if (pair.startsWith("text=")) {
				text = URLDecoder.decode(pair.substring(5), "UTF-8");
			}
		}
		byte[] answer = SemanticRules.understand(text).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	static String readAll(InputStream in) throws IOException {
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
