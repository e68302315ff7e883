package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Stand-in for the speech synthesis server (/tts): takes the form-encoded request and answers, as
 * the audio, the UTF-8 bytes of the text it was asked to say. A request without text is refused.
 */
public class TtsHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String text = StubServer.readForm(exchange).get("text");
		if (text == null) {
			StubServer.answer(exchange, 400, "text/plain", new byte[0]);
			return;
		}
		StubServer.answer(exchange, 200, "application/octet-stream", text.getBytes("UTF-8"));
	}
}
