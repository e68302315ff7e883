/*
 * Feeds TextPostProcessor recognized slices in order, each earlier one through addPunctuation and
 * the last through finish, then compares the joined text with the expected marks.
 */
package cn.gardario.asr.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextPostProcessorTest {

	private String punctuate(String... slices) {
		TextPostProcessor processor = new TextPostProcessor();
		StringBuilder text = new StringBuilder();
		// With a single slice the loop is skipped and only finish runs.
		for (int i = 0; i < slices.length - 1; i++) {
			text.append(processor.addPunctuation(slices[i]));
		}
		return text.append(processor.finish(slices[slices.length - 1])).toString();
	}

	@Test
	public void questionsAndStatementsGetTheirEndMarks() {
		assertEquals("明天会下雨吗？", punctuate("明天会", "下雨吗"));
		// The test expects a trailing "</s>" to become a comma before the next slice.
		assertEquals("请问，现在几点？", punctuate("请问</s>", "现在几点"));
		assertEquals("我想听歌。", punctuate("我想", "听歌"));
	}

	@Test
	public void heldCommaIsDroppedBeforeAnEmptyLastPiece() {
		// The held comma is not written when the final slice is empty; only the full stop is.
		assertEquals("你好。", punctuate("你好</s>", ""));
	}

	@Test
	public void normalizeTextRemovesSpaces() {
		assertEquals("打开wifi设置", new TextPostProcessor().normalizeText("打开 wifi 设置"));
	}
}
