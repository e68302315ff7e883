package cn.gardario.jni;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.SemanticRules;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the speech SDK's native offline engine (grammar decoding; wake-word spotting). It
 * does not recognise speech: decoding reads the audio it is fed, zero bytes left out, as the UTF-8
 * text that was said. It accepts the model files it is given, and compiles user data by writing
 * the grammar and the vocabulary into the file named.
 */
public class NativeEngine {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** The model files loaded. */
	protected final List<String> models = new ArrayList<String>();
	private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
	private String tag;
	private boolean farFeild;

	/** Loads the comma-separated model files, in place of those loaded or beside them; 0. */
	public synchronized int loadModel(String modelFiles, boolean replace) {
		if (replace) {
			models.clear();
		}
		models.addAll(Arrays.asList(modelFiles.split(",")));
		return 0;
	}

	/** Writes the grammar, a line break and the vocabulary into the file; 0, or -1 if it cannot. */
	public int setUserData(String grammar, String vocabulary, String file) {
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), UTF8);
			writer.write(grammar + "\n" + vocabulary);
			writer.close();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public synchronized void setFarFeild(boolean farFeild) {
		this.farFeild = farFeild;
	}

	/** Begins an utterance decoded with the grammar tag: the audio fed so far is forgotten; 0. */
	public synchronized int reset(String tag) {
		this.tag = tag;
		audio.reset();
		return 0;
	}

	public synchronized void feed(byte[] data, int offset, int length) {
		for (int i = offset; i < offset + length; i++) {
			if (data[i] != 0) {
				audio.write(data[i]);
			}
		}
	}

	/** The text of the utterance so far. */
	public synchronized String getText() {
		return new String(audio.toByteArray(), UTF8);
	}

	/**
	 * The offline recognizer's answer: {"results":[the semantic JSON of the text],"confidence":1},
	 * with no result when nothing was said.
	 */
	public synchronized String getResult() {
		String text = getText();
		JsonArray results = new JsonArray();
		if (text.length() > 0) {
			results.add(SemanticRules.understand(text));
		}
		JsonObject answer = new JsonObject();
		answer.add("results", results);
		answer.addProperty("confidence", results.size());
		return answer.toString();
	}
}
