package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Stands in for the speech recognition server (/asr). It does not recognise speech: it reads a
 * session's audio, zero bytes left out, as the UTF-8 text that was said and answers that text as
 * the last piece. Asked to understand it (nlu=true), it answers the rule table's semantic JSON with
 * the text under "asr_recongize". type=userdata takes the user-data upload, a "type TAB word" a
 * line, and answers 0.
 */
class AsrHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		query = query == null ? "" : "&" + query + "&";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte b : StubServer.readAll(exchange.getRequestBody())) {
			if (b != 0) {
				body.write(b);
			}
		}
		String text = body.toString("UTF-8");
		int status = 200;
		String answer = text;
		if (query.contains("&type=userdata&")) {
			answer = "0";
			for (String line : text.split("\n")) {
				if (line.length() > 0 && line.indexOf('\t') <= 0) {
					status = 400;
					answer = "bad line: " + line;
				}
			}
		} else if (query.contains("&nlu=true&")) {
			JsonObject json = JsonParser.parseString(SemanticRules.understand(text)).getAsJsonObject();
			json.addProperty("asr_recongize", text);
			answer = json.toString();
		}
		StubServer.answer(exchange, status, "text/plain; charset=UTF-8", answer.getBytes("UTF-8"));
	}
}
