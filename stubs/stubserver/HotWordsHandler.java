package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Stand-in for the hot-words service (/service/gethotwords.sl): answers the words it holds as a
 * JSON array of strings, the form SplashActivity stores and MainActivity.loadHotSpurs splits.
 */
public class HotWordsHandler implements HttpHandler {

	private static final String[] WORDS = { "明天天气怎么样", "给张三打电话", "打开WIFI", "明天八点提醒我开会",
			"附近的美食", "讲个笑话", "一加一等于几", "打开百度网站" };

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < WORDS.length; i++) {
			json.append(i == 0 ? "\"" : ",\"").append(WORDS[i]).append('"');
		}
		StubServer.answer(exchange, 200, "application/json; charset=UTF-8", json.append(']').toString().getBytes("UTF-8"));
	}
}
