package cn.gardario.jni;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.SemanticRules;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the speech SDK's native offline engine (grammar decoding; wake-word spotting). It
 * does not recognise speech: decoding reads the audio it is fed, zero bytes left out, as the UTF-8
 * text that was said. It compiles user data by writing the grammar and the vocabulary into the file
 * named; loading a model file reads the words compiled into it (its vocabulary lines "<slot>word"),
 * and wake-word spotting finds one of them in the text.
 */
public class NativeEngine {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** The words of each model file loaded. */
	protected final Map<String, List<String>> models = new LinkedHashMap<String, List<String>>();
	private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
	private String tag;
	private boolean farFeild;

	/**
	 * Loads the comma-separated model files, in place of those loaded or beside them (a file loaded
	 * again is read anew); 0, or -1 when one cannot be read.
	 */
	public synchronized int loadModel(String modelFiles, boolean replace) {
		Map<String, List<String>> loaded = new LinkedHashMap<String, List<String>>();
		try {
			for (String file : modelFiles.split(",")) {
				List<String> words = new ArrayList<String>();
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8));
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					String word = line.substring(line.indexOf('>') + 1).trim();
					if (line.startsWith("<") && word.length() > 0) {
						words.add(word);
					}
				}
				reader.close();
				loaded.put(file, words);
			}
		} catch (IOException e) {
			return -1;
		}
		if (replace) {
			models.clear();
		}
		models.putAll(loaded);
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

	/** Wake-word spotting: the first word of the models loaded that the text so far holds, or null. */
	public synchronized String spotWord() {
		String text = getText();
		for (List<String> words : models.values()) {
			for (String word : words) {
				if (text.contains(word)) {
					return word;
				}
			}
		}
		return null;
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
