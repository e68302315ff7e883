package stubserver;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The fields the app's reminder, device-setting, SMS and spoken-answer jobs read. */
public class SemanticRulesTest {

	private static JsonObject answer(String said) {
		return JsonParser.parseString(SemanticRules.understand(said)).getAsJsonObject();
	}

	private static String intent(String said, String key) {
		return answer(said).getAsJsonObject("semantic").getAsJsonObject("intent").get(key).getAsString();
	}

	@Test
	public void fillsTheFieldsFromTheWordsSaid() {
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow.getTime());
		assertEquals("REMINDER_SET", answer("明天八点提醒我开会").get("code").getAsString());
		assertEquals(day + " 08:00:00", intent("明天八点提醒我开会", "dateTime"));
		assertEquals("开会", intent("明天八点提醒我开会", "content"));
		assertEquals(day + " 15:30:00", intent("提醒我明天下午三点半交报告", "dateTime"));
		assertEquals("交报告", intent("提醒我明天下午三点半交报告", "content"));

		assertEquals("ACT_CLOSE", intent("关闭蓝牙", "operator"));
		assertEquals("OBJ_BLUETOOTH", intent("关闭蓝牙", "operands"));

		assertEquals("李四", intent("给李四发短信说我晚点到", "name"));
		assertEquals("我晚点到", intent("给李四发短信说我晚点到", "content"));

		assertEquals("三加五乘二等于13", answer("三加五乘二等于多少").getAsJsonObject("general").get("text").getAsString());
		assertEquals("天安门", intent("导航到天安门", "toPOI"));
	}
}
