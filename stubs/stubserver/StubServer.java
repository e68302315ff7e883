package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Stand-in for the servers the app and the speech SDK talk to (speech recognition, understanding,
 * synthesis, hot words, updates): one JDK HTTP server on 127.0.0.1. Every server host name in the
 * code reaches it through the JVM's proxy setting, which start() points at it.
 */
public class StubServer {

	private static HttpServer server;

	/** Starts the server once, on any free port, and points http.proxyHost/http.proxyPort at it. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/service/gethotwords.sl", new HotWordsHandler());
			server.start();
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}
}
