package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Stand-in for the understanding server's /nlu request: takes the form-encoded parameters and the
 * text said, and answers the semantic JSON of SemanticRules.
 */
public class NluHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String text = StubServer.readForm(exchange).get("text");
		StubServer.answer(exchange, 200, "application/json; charset=UTF-8",
				SemanticRules.understand(text == null ? "" : text).getBytes("UTF-8"));
	}
}
