/*
 * Sends text requests through USCTextUnderstander and USCUnderstander, mostly against StubServer,
 * and collects every result string and end error through listeners. Requests finish off the test
 * thread, so idleUntilEnd pumps the main looper until one end callback has arrived. A result is
 * then parsed with Gson and its service and intent fields are compared; a null end error marks
 * success. Empty text and a port with nothing listening cover the edge cases.
 */
package cn.gardario.nlu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import cn.gardario.common.USCError;
import cn.gardario.understander.USCUnderstanderResult;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TextUnderstanderTest {

	/**
	 * Filled by the listener callbacks in order; idleUntilEnd requires exactly one end.
	 */
	private final List<String> results = new ArrayList<String>();
	private final List<USCError> ends = new ArrayList<USCError>();

	private final USCTextUnderstanderListener textListener = new USCTextUnderstanderListener() {
		@Override
		public void onTextUnderstanderResult(USCUnderstanderResult result) {
			results.add(result.getStringResult());
		}

		@Override
		public void onTextUnderstanderEnd(USCError error) {
			ends.add(error);
		}
	};

	private USCTextUnderstander textUnderstander() {
		USCTextUnderstander understander = new USCTextUnderstander(RuntimeEnvironment.getApplication(), "key", "uid");
		understander.setListener(textListener);
		return understander;
	}

	private void idleUntilEnd() throws InterruptedException {
		// Up to 1000 rounds of idling with a 10 ms sleep, about ten seconds, for the network
		// reply; the assert then rejects both no end and a second one.
		for (int i = 0; i < 1000 && ends.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(1, ends.size());
	}

	private static JsonObject intent(String json) {
		// Returns semantic.intent of a result, so {"semantic":{"intent":{"name":"x"}}} gives the
		// object that holds name.
		return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("semantic").getAsJsonObject("intent");
	}

	@Test
	public void textUnderstanderReportsTheServersAnswerThenTheEnd() throws Exception {
		StubServer.start();
		textUnderstander().textUnderstander("给张三打电话");
		idleUntilEnd();
		assertEquals(1, results.size());
		assertEquals("cn.gardario.call", JsonParser.parseString(results.get(0)).getAsJsonObject().get("service").getAsString());
		assertEquals("张三", intent(results.get(0)).get("name").getAsString());
		// A null error in the end callback marks a successful request.
		assertNull(ends.get(0));
	}

	@Test
	public void understanderReportsTheServersAnswerThenTheEnd() throws Exception {
		StubServer.start();
		USCUnderstander understander = new USCUnderstander(RuntimeEnvironment.getApplication(), "key", "uid");
		understander.setListener(new USCUnderstanderListener() {
			@Override
			public void onUnderstanderResult(USCUnderstanderResult result) {
				results.add(result.getStringResult());
			}

			@Override
			public void onUnderstanderEnd(USCError error) {
				ends.add(error);
			}
		});
		understander.textUnderstander("打开WIFI");
		idleUntilEnd();
		assertEquals("OBJ_WIFI", intent(results.get(0)).get("operands").getAsString());
		assertNull(ends.get(0));
	}

	@Test
	public void emptyTextGivesAnEmptyResult() {
		// No server is started and only one idle is run, so the empty result must be posted at
		// once, with no network round trip.
		textUnderstander().textUnderstander("");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, results.size());
		assertEquals("", results.get(0));
	}

	@Test
	public void noServerReachableEndsWithAnError() throws Exception {
		// Binding port 0 picks a free port; closing it leaves a port with nothing listening, so
		// the connection fails.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		USCTextUnderstander understander = textUnderstander();
		understander.setNluServer("127.0.0.1", closedPort);
		understander.textUnderstander("给张三打电话");
		idleUntilEnd();
		// A failed connection gives no result and ends with a non-null error.
		assertTrue(results.isEmpty());
		assertNotNull(ends.get(0));
	}
}
