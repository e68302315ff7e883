/*
 * Cleans raw recognizer text and adds Chinese punctuation as slices of a result stream arrive.
 * removeNoise strips <s> and <unk> tags, turns silence markers into commas (or drops them with
 * punctuation off), collapses doubled commas and removes spaces after characters other than
 * lowercase letters. addPunctuation handles each partial slice: a trailing comma is held back in
 * pendingPunctuation and placed in front of the next slice, and a slice ending in a lowercase
 * letter holds a space instead. finish closes the stream with a period, or with a question mark
 * when the accumulated text matches questionPattern.
 */
package cn.gardario.asr.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextPostProcessor {

	protected String pendingPunctuation = "";
	protected String accumulatedText = "";

	/**
	 * Matches a character other than a-z followed by a space; the replacement keeps the character
	 * and drops the space. Example: "你 好 ab c" becomes "你好ab c".
	 */
	protected final Pattern spacePattern = Pattern.compile("([^a-z]) ");
	protected final Pattern letterEndPattern = Pattern.compile("([a-z])$");
	//中文逗号
	protected String commaMark = "，";
	protected String doubleCommaMark = "，，";
	//中文疑问号
	protected String questionMark = "？";
	//中文句号
	protected String periodMark = "。";
	/**
	 * A question if the text ends with 吗 or 呢, or contains 为什么, 为啥 or 怎么 anywhere; only 请问 is
	 * anchored to the start, because ^ binds to that alternative alone.
	 */
	protected String questionPattern = "([吗呢]$)|(^(请问)|(为(什么|啥))|(怎么))";

	protected String leadingCommaRegex = "^" + commaMark;
	protected String trailingCommaRegex = commaMark + "$";

	// 是否使用标点
	protected boolean punctuationEnabled = true;

	protected Pattern customPattern = null;
	protected Pattern leadingCommaPattern = Pattern.compile(leadingCommaRegex);
	protected Pattern trailingCommaPattern = Pattern.compile(trailingCommaRegex);

	public TextPostProcessor() {
		super();
	}
	
	public void setPunctuationEnabled(boolean enable) {
		punctuationEnabled = enable;
	}

	public TextPostProcessor newInstance() {
		return new TextPostProcessor();
	}

	public String normalizeText(String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}

		String result = removeNoise(text);
		// Unlike removeNoise, this drops every remaining space, including spaces after lowercase
		// letters.
		result = result.replaceAll(" ", "");

		return result;
	}

	public boolean isPunctuationEnabled(boolean enable) {
		return punctuationEnabled;
	}

	public String addPunctuation(String slice) {
		if (slice == null) {
			return "";
		}

		if ("".equals(slice)) {
			return "";
		}
		slice = removeNoise(slice);

		// A leading comma is dropped at the start of the stream, or when a mark is already held
		// for the front of this slice, so two marks do not stack.
		if ("".equals(accumulatedText) || !"".equals(pendingPunctuation)) {
			// 移除不必要的前导逗号
			slice = leadingCommaPattern.matcher(slice).replaceAll("");
		}

		if (punctuationEnabled) {
			slice = pendingPunctuation + slice;
		}
		// The held mark is consumed even with punctuation off, so it never carries into a later
		// slice.
		pendingPunctuation = "";

		// Example with punctuation on: "今天，" returns "今天" and holds "，"; the next slice "下雨" then
		// returns "，下雨".
		if (endsWithComma(slice)) {
			slice = trailingCommaPattern.matcher(slice).replaceAll("");
			pendingPunctuation = commaMark;
		} else if (endsWithLetter(slice)) {
			pendingPunctuation = " ";
		}
		accumulatedText += slice;

		return slice;
	}

	public String removeNoise(String data) {
		if (data == null || "".equals(data)) {
			return "";
		}
		Pattern tagPattern = Pattern.compile("<s>|<unk>");
		Pattern silencePattern = Pattern.compile("(</s>)+|<SIL>");
		Pattern doubleCommaPattern = Pattern.compile(doubleCommaMark);

		Matcher matcher = tagPattern.matcher(data);
		data = matcher.replaceAll("");

		matcher = silencePattern.matcher(data);
		if (punctuationEnabled) {
			data = matcher.replaceAll(commaMark);
		} else {
			data = matcher.replaceAll("");
		}

		matcher = doubleCommaPattern.matcher(data);
		if (punctuationEnabled) {
			data = matcher.replaceAll(commaMark);
		} else {
			data = matcher.replaceAll("");
		}

		matcher = spacePattern.matcher(data);
		data = matcher.replaceAll("$1").trim();

		// When the text so far already ends with a comma, a trailing comma on the new data is
		// dropped.
		if (endsWithComma(accumulatedText)) {
			data = trailingCommaPattern.matcher(data).replaceAll("");
		}

		return data;
	}

	/**
	 * Call this between utterances; otherwise the held mark and accumulated text carry into the
	 * next one.
	 */
	public void clear() {
		accumulatedText = "";
		pendingPunctuation = "";
	}

	protected void onReset() {

	}

	@Override
	public Object clone() {
		// Returns a fresh instance with default state; the held mark, accumulated text and
		// punctuation setting are not copied.
		return newInstance();
	}

	public boolean startsWithComma(String text) {
		if ("".equals(text)) {
			return false;
		}

		return leadingCommaPattern.matcher(text).find();
	}

	public boolean endsWithLetter(String text) {
		if (text == null || "".equals(text)) {
			return false;
		}

		return letterEndPattern.matcher(text).find();
	}

	public boolean endsWithComma(String text) {
		if (text == null || "".equals(text)) {
			return false;
		}

		return trailingCommaPattern.matcher(text).find();
	}

	public String finish(String data) {
		String appender = "";
		if (data == null) {
			data = "";
		}
		data = removeNoise(data);

		// Drops a trailing comma, because the end mark goes in that place instead.
		Pattern p = Pattern.compile("(" + trailingCommaRegex + ")");
		Matcher m = p.matcher(data);
		data = m.replaceAll("");

		// With nothing in this piece and nothing before it, this returns "" with no end mark.
		if ("".equals(data) && "".equals(accumulatedText)) {
			return data;
		}

		// Appended before the checks below, so accumulatedText is non-empty from here on and the
		// leading-comma step runs only when a mark is held.
		accumulatedText += data;

		if ("".equals(accumulatedText) || !"".equals(pendingPunctuation)) {
			// 移除不必要的前导逗号
			data = leadingCommaPattern.matcher(data).replaceAll("");
		}

		if (!"".equals(accumulatedText)) {
			// A mark held back before an empty last piece is dropped, so no comma precedes the end
			// mark.
			if (punctuationEnabled && !"".equals(data)) {
				data = pendingPunctuation + data;
			}
			pendingPunctuation = "";
		}

		if (punctuationEnabled) {
			// Chosen from all text so far, not just this piece. Example: accumulated "你去吗" ends
			// with 吗, so "？" is appended, while "我去" gets "。".
			appender = chooseEndMark(accumulatedText);
		}

		return (data + appender);
	}

	protected String chooseEndMark(String data) {
		Pattern p = Pattern.compile(questionPattern);
		if (p.matcher(data).find()) {
			return questionMark;
		} else {
			return periodMark;
		}
	}
}
