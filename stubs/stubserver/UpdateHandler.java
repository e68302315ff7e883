package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's update server (/update/apk): holds the newest version of the app's Android
 * package (type 2) and its file. Asked with a type and a version, it answers {"state":1,"downUrl":…}
 * when the version it holds for that type is newer, else {"state":0}; the file is served at downUrl,
 * under /update/apk/ on the same host.
 */
public class UpdateHandler implements HttpHandler {

	private static final String TYPE = "2";
	private static final String NEWEST = "1.1";
	private static final String FILE = "/update/apk/altemex_daemon-" + NEWEST + ".apk";

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals(FILE)) {
			StubServer.answer(exchange, 200, "application/vnd.android.package-archive", apk());
		} else if (path.equals("/update/apk")) {
			Map<String, String> form = StubServer.readForm(exchange);
			String json = "{\"state\":0}";
			if (TYPE.equals(form.get("type")) && isNewer(NEWEST, form.get("version"))) {
				json = "{\"state\":1,\"downUrl\":\"http://" + exchange.getRequestHeaders().getFirst("Host") + FILE + "\"}";
			}
			StubServer.answer(exchange, 200, "application/json; charset=UTF-8", json.getBytes("UTF-8"));
		} else {
			StubServer.answer(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/** Dotted versions compared number by number: "1.10" is newer than "1.9"; a missing part is 0. */
	static boolean isNewer(String held, String asked) {
		String[] a = held.split("\\.");
		String[] b = asked == null ? new String[0] : asked.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? number(a[i]) : 0;
			int y = i < b.length ? number(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static int number(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The package file: an archive, as an apk is, naming its version. */
	private static byte[] apk() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("version"));
		zip.write(NEWEST.getBytes("UTF-8"));
		zip.close();
		return bytes.toByteArray();
	}
}
