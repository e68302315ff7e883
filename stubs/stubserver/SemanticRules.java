/*
 * Maps a spoken sentence to a semantic JSON answer. understand() trims the sentence and strips
 * trailing punctuation, then tries each rule method in a fixed order, and the first that returns
 * non-null wins. An earlier rule therefore shadows a later one: a sentence holding both 提醒 and 短信
 * is a reminder, not an SMS. Each rule starts its answer with answer() and fills semantic.intent,
 * data.result or general through helpers that create those objects on first use. Table words are
 * matched as case-insensitive regular expressions, and row() returns the first row that matches.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the understanding service's semantics: a small rule table that turns the words said
 * into the semantic JSON the app reads. Text that no rule takes is answered as a web search.
 */
public class SemanticRules {

	private static final String SEARCH_URL = "http://m.sm.cn/s?from=600000&q=";
	private static final String NUM = "(?:\\d+(?:\\.\\d+)?|[零一二两三四五六七八九十百千万]+)";
	private static final Pattern TIME = Pattern.compile("(上午|早上|中午|下午|晚上)?(" + NUM + ")点(半|(" + NUM + ")分?)?");
	private static final Pattern CALL = Pattern.compile("^(?:打电话给|打给|呼叫|拨打|给)(.+?)(?:打个?电话|拨个?电话)?$");
	private static final Pattern ROUTE = Pattern.compile("^从?(.+?)(?:到|去)(.+)$");
	private static final Pattern APP = Pattern.compile("^(?:请|帮我)*(打开|启动|运行|卸载|删除|下载|安装)(.+)$");

	/** Services answered with a web page, and the words that name them; the first match wins. */
	private static final String[][] WEB = { { "traffic.violation", "违章" }, { "traffic.control", "限行|尾号|限号" },
			{ "weather", "天气|气温|温度|下雨|下雪|雾霾" }, { "flight", "机票|航班|飞机" }, { "train", "火车|高铁|动车|车次" },
			{ "cookbook", "怎么做|做法|菜谱" }, { "novel", "小说" }, { "video", "视频|电视剧|综艺" },
			{ "movie", "电影|上映|票房" }, { "news", "新闻|头条" }, { "music", "歌|音乐|播放" } };
	/** Device settings: the words for each object and each action DeviceController takes. */
	private static final String[][] OPERANDS = { { "自动亮度", "OBJ_AUTOLIGHT" }, { "亮度|屏幕亮|屏幕暗", "OBJ_LIGHT" },
			{ "wifi|wi-fi|无线网", "OBJ_WIFI" }, { "蓝牙", "OBJ_BLUETOOTH" }, { "gps|定位", "OBJ_GPS" }, { "3g", "OBJ_3G" },
			{ "4g", "OBJ_4G" }, { "静音", "OBJ_MODEL_MUTE" }, { "震动|振动", "OBJ_MODEL_VIBRA" }, { "音量|声音", "OBJ_VOLUMN" },
			{ "旋转", "OBJ_ROTATION" }, { "时间设置|日期设置", "OBJ_TIME" }, { "桌面|主屏|主页", "OBJ_HOME" } };
	private static final String[][] OPERATORS = { { "关闭|关掉|关上", "ACT_CLOSE" }, { "打开|开启|返回|回到", "ACT_OPEN" },
			{ "最大", "ACT_MAX" }, { "最小", "ACT_MIN" }, { "调高|调大|增大|加大|大一点|高一点|亮一点", "ACT_INCREASE" },
			{ "调低|调小|减小|降低|小一点|低一点|暗一点", "ACT_DECREASE" }, { "设置", "ACT_SET" } };
	/** Held data: hotlines (name, words, numbers), sites (name, words, url), words to translate, chat. */
	private static final String[][] HOTLINES = { { "中国移动客服", "中国移动|移动客服", "10086" },
			{ "中国联通客服", "中国联通|联通客服", "10010" }, { "中国电信客服", "中国电信|电信客服", "10000" },
			{ "急救中心", "急救|救护车", "120，999" } };
	private static final String[][] SITES = { { "新浪网", "新浪", "http://www.sina.com.cn" },
			{ "网易", "网易", "http://www.163.com" }, { "搜狐网", "搜狐", "http://www.sohu.com" } };
	private static final String[][] WORDS = { { "你好", "hello" }, { "谢谢", "thank you" }, { "再见", "goodbye" },
			{ "早上好", "good morning" }, { "晚安", "good night" }, { "苹果", "apple" } };
	private static final String[][] CHAT = { { "你好|您好|hello|hi", "你好，有什么可以帮你？" },
			{ "你是谁|你叫什么", "我是你的语音助手" }, { "谢谢", "不客气" } };
	/** Businesses near by: name, category, address, rating, average price, distance in metres. */
	private static final String[][] BUSINESSES = { { "河畔酒店", "酒店", "滨河路12号", "4.5", "358", "800" },
			{ "阳光宾馆", "酒店", "解放路3号", "3.5", "168", "1500" }, { "川味小厨", "美食", "人民路8号", "4.0", "65", "300" },
			{ "老街面馆", "美食", "文化街21号", "4.5", "28", "650" }, { "星光影城", "电影院", "中山路100号", "4.0", "45", "1200" } };
	private static final String[][] CATEGORIES = { { "酒店", "酒店|宾馆|住" }, { "美食", "美食|吃|餐|饭" },
			{ "电影院", "电影院|影院|影城|电影" } };

	public static String understand(String said) {
		String t = said == null ? "" : said.trim().replaceAll("[。？！?!，,.\\s]+$", "");
		JsonObject a;
		if ((a = help(t)) == null && (a = reminder(t)) == null && (a = sms(t)) == null && (a = hotline(t)) == null
				&& (a = call(t)) == null && (a = map(t)) == null && (a = localSearch(t)) == null
				&& (a = website(t)) == null && (a = setting(t)) == null && (a = appmgr(t)) == null
				&& (a = calculator(t)) == null && (a = translation(t)) == null && (a = calendar(t)) == null
				&& (a = chat(t)) == null) {
			int i = row(WEB, 1, t);
			a = answer(t, i < 0 ? "websearch" : WEB[i][0], null);
			result(a).addProperty("html", page(t));
		}
		return a.toString();
	}

	private static JsonObject help(String t) {
		return has(t, "帮助|你能做什么|你会什么|你会做什么|你能干什么") ? answer(t, "help", null) : null;
	}

	private static JsonObject reminder(String t) {
		int at = t.indexOf("提醒");
		if (at < 0) {
			return null;
		}
		JsonObject a = answer(t, "reminder", "REMINDER_SET");
		String content = t.substring(at + 2).replaceFirst("^我", "");
		Matcher m = TIME.matcher(t);
		if (m.find()) {
			int hour = (int) number(m.group(2));
			int minute = m.group(3) == null ? 0 : "半".equals(m.group(3)) ? 30 : (int) number(m.group(4));
			if (m.group(1) != null && has(m.group(1), "中午|下午|晚上") && hour < 12) {
				hour += 12;
			}
			Calendar c = day(t);
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minute);
			c.set(Calendar.SECOND, 0);
			intent(a).addProperty("dateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(c.getTime()));
			content = content.replace(m.group(), "");
		}
		intent(a).addProperty("content", content.replaceAll("今天|明天|后天|^[，,]", ""));
		return a;
	}

	private static JsonObject sms(String t) {
		if (!t.contains("短信")) {
			return null;
		}
		String[] parts = t.replaceFirst("^(发个?短信给|发条短信给|给)", "")
				.split("(发个?短信|发条短信)?[，, ]*(内容是|内容为|内容|说)", 2);
		String who = parts[0].replaceAll("发个?短信|发条短信", "");
		JsonObject a = answer(t, "sms", null);
		intent(a).addProperty(isNumber(who) ? "number" : "name", who);
		intent(a).addProperty("content", parts.length > 1 ? parts[1] : "");
		return a;
	}

	private static JsonObject hotline(String t) {
		int i = row(HOTLINES, 1, t);
		if (i < 0 || !has(t, "电话|打|拨|呼叫|联系")) {
			return null;
		}
		JsonObject a = answer(t, "hotline", "YP_CALL");
		JsonObject contact = new JsonObject();
		contact.addProperty("name", HOTLINES[i][0]);
		contact.addProperty("numbers", HOTLINES[i][2]);
		JsonArray contacts = new JsonArray();
		contacts.add(contact);
		intent(a).add("contacts", contacts);
		return a;
	}

	private static JsonObject call(String t) {
		Matcher m = CALL.matcher(t);
		if (!m.find() || (t.startsWith("给") && !t.contains("电话"))) {
			return null;
		}
		JsonObject a = answer(t, "call", null);
		intent(a).addProperty(isNumber(m.group(1)) ? "number" : "name", m.group(1));
		return a;
	}

	private static JsonObject map(String t) {
		if (!has(t, "导航|怎么走|怎么去|路线")) {
			return null;
		}
		String s = t.replaceAll("^(请|帮我|我要|我想)*(导航)?", "").replaceAll("(怎么走|怎么去|的路线|路线)$", "");
		String from = "CURRENT_LOC";
		String to = s.replaceFirst("^(到|去)", "");
		Matcher m = ROUTE.matcher(s);
		if (m.find()) {
			from = m.group(1);
			to = m.group(2);
		}
		JsonObject a = answer(t, "map", null);
		intent(a).addProperty("fromPOI", from);
		intent(a).addProperty("toPOI", to);
		intent(a).addProperty("fromCity", "CURRENT_CITY");
		intent(a).addProperty("toCity", "CURRENT_CITY");
		return a;
	}

	private static JsonObject localSearch(String t) {
		int at = t.indexOf("附近");
		if (at < 0) {
			return null;
		}
		String what = t.substring(at + 2).replaceAll("^(的|有什么|有没有|有)+|(在哪里|在哪儿|在哪|吗|呢)$", "");
		JsonObject a = answer(t, "localsearch", what.contains("团购") ? "DEAL_SEARCH" : null);
		what = what.replace("团购", "");
		int c = row(CATEGORIES, 1, what);
		intent(a).addProperty("keyword", what);
		if (c >= 0) {
			intent(a).addProperty("category", CATEGORIES[c][0]);
		}
		JsonArray businesses = new JsonArray();
		for (String[] b : BUSINESSES) {
			if (what.length() == 0 || (c >= 0 ? b[1].equals(CATEGORIES[c][0]) : b[0].contains(what))) {
				JsonObject poi = new JsonObject();
				poi.addProperty("name", b[0]);
				JsonArray categories = new JsonArray();
				categories.add(b[1]);
				poi.add("categories", categories);
				poi.addProperty("address", b[2]);
				poi.addProperty("avg_rating", Double.parseDouble(b[3]));
				poi.addProperty("avg_price", Integer.parseInt(b[4]));
				poi.addProperty("distance", Integer.parseInt(b[5]));
				poi.addProperty("link", SEARCH_URL + encode(b[0]));
				businesses.add(poi);
			}
		}
		result(a).add("businesses", businesses);
		return a;
	}

	private static JsonObject website(String t) {
		int i = row(SITES, 1, t);
		if (i < 0 || !has(t, "^(打开|进入|访问|上|去)")) {
			return null;
		}
		JsonObject a = answer(t, "website", "WEBSITE_OPEN");
		intent(a).addProperty("name", SITES[i][0]);
		intent(a).addProperty("url", SITES[i][2]);
		return a;
	}

	private static JsonObject setting(String t) {
		int object = row(OPERANDS, 0, t);
		int action = row(OPERATORS, 0, t);
		if (object < 0 || action < 0) {
			return null;
		}
		JsonObject a = answer(t, "setting", null);
		intent(a).addProperty("operator", OPERATORS[action][1]);
		intent(a).addProperty("operands", OPERANDS[object][1]);
		return a;
	}

	private static JsonObject appmgr(String t) {
		Matcher m = APP.matcher(t);
		if (!m.find()) {
			return null;
		}
		String name = m.group(2);
		String code = has(m.group(1), "卸载|删除") ? "APP_UNINSTALL" : has(m.group(1), "下载|安装") ? "APP_DOWNLOAD" : "APP_LAUNCH";
		JsonObject a = answer(t, "appmgr", code);
		intent(a).addProperty("name", name);
		intent(a).addProperty("url", SEARCH_URL + encode(name + "下载"));
		if (code.equals("APP_DOWNLOAD")) {
			result(a).addProperty("q", name + "下载");
			result(a).addProperty("html", page(name + "下载"));
		}
		return a;
	}

	/** Arithmetic said in digits or Chinese numerals, computed with * and / before + and -. */
	private static JsonObject calculator(String t) {
		String said = t.replaceAll("^(请问|请|帮我)?(算一下|计算)?", "").replaceAll("(等于|是)?(多少|几)?[=？?]*$", "");
		String e = said.replace("加上", "+").replace("加", "+").replace("减去", "-").replace("减", "-")
				.replace("乘以", "*").replace("乘", "*").replace("×", "*").replace("除以", "/").replace("÷", "/");
		if (!e.matches(NUM + "([-+*/]" + NUM + ")+")) {
			return null;
		}
		double sum = 0;
		double term = 0;
		Matcher m = Pattern.compile("([-+*/]?)(" + NUM + ")").matcher(e);
		while (m.find()) {
			double v = number(m.group(2));
			if (m.group(1).equals("*")) {
				term *= v;
			} else if (m.group(1).equals("/")) {
				term /= v;
			} else {
				sum += term;
				term = m.group(1).equals("-") ? -v : v;
			}
		}
		sum += term;
		String value = Double.isInfinite(sum) || Double.isNaN(sum) ? "无法计算，除数不能为零" : said + "等于"
				+ new BigDecimal(sum).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
		return general(answer(t, "calculator", null), value);
	}

	private static JsonObject translation(String t) {
		if (!has(t, "翻译|英[语文]怎么说|英[语文]是什么")) {
			return null;
		}
		String word = t.replaceAll("^(请|帮我)?翻译(一下)?|(用|的)?英[语文](怎么说|是什么)$", "");
		String text = "抱歉，我还不会翻译" + word;
		for (String[] w : WORDS) {
			if (w[0].equals(word)) {
				text = word + "的英文是" + w[1];
			}
		}
		return general(answer(t, "translation", null), text);
	}

	private static JsonObject calendar(String t) {
		if (!has(t, "几号|几月|星期几|礼拜几|周几|日期|几点")) {
			return null;
		}
		Calendar c = day(t);
		String which = t.contains("后天") ? "后天" : t.contains("明天") ? "明天" : t.contains("昨天") ? "昨天" : "今天";
		String text = t.contains("几点") ? new SimpleDateFormat("现在是H点m分", Locale.CHINA).format(c.getTime())
				: which + "是" + new SimpleDateFormat("yyyy年M月d日，EEEE", Locale.CHINA).format(c.getTime());
		return general(answer(t, "calendar", null), text);
	}

	private static JsonObject chat(String t) {
		for (String[] row : CHAT) {
			if (has(t, "^(" + row[0] + ")")) {
				return general(answer(t, "chat", null), row[1]);
			}
		}
		return null;
	}

	private static JsonObject answer(String text, String service, String code) {
		JsonObject a = new JsonObject();
		a.addProperty("rc", 0);
		a.addProperty("text", text);
		a.addProperty("service", "cn.gardario." + service);
		if (code != null) {
			a.addProperty("code", code);
		}
		return a;
	}

	/** semantic.intent of the answer, made on first use. */
	private static JsonObject intent(JsonObject a) {
		if (!a.has("semantic")) {
			JsonObject semantic = new JsonObject();
			semantic.add("intent", new JsonObject());
			a.add("semantic", semantic);
		}
		return a.getAsJsonObject("semantic").getAsJsonObject("intent");
	}

	/** data.result of the answer, made on first use. */
	private static JsonObject result(JsonObject a) {
		if (!a.has("data")) {
			JsonObject data = new JsonObject();
			data.add("result", new JsonObject());
			a.add("data", data);
		}
		return a.getAsJsonObject("data").getAsJsonObject("result");
	}

	private static JsonObject general(JsonObject a, String text) {
		JsonObject general = new JsonObject();
		general.addProperty("text", text);
		a.add("general", general);
		return a;
	}

	/** A small page for the words: a heading and a link to search for them. */
	private static String page(String text) {
		String shown = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + shown + "</h3><p><a href=\"" + SEARCH_URL
				+ encode(text) + "\">搜索“" + shown + "”</a></p></body></html>";
	}

	private static Calendar day(String t) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, t.contains("后天") ? 2 : t.contains("明天") ? 1 : t.contains("昨天") ? -1 : 0);
		return c;
	}

	/** The value of digits or of Chinese numerals such as 八, 十二, 一百零五, 两万三千. */
	private static double number(String s) {
		if (Character.isDigit(s.charAt(0))) {
			return Double.parseDouble(s);
		}
		long total = 0;
		long digit = 0;
		for (char c : s.toCharArray()) {
			int d = c == '两' ? 2 : "零一二三四五六七八九".indexOf(c);
			if (d >= 0) {
				digit = d;
			} else if (c == '万') {
				total = (total + digit) * 10000;
				digit = 0;
			} else {
				total += (digit == 0 ? 1 : digit) * (c == '十' ? 10 : c == '百' ? 100 : 1000);
				digit = 0;
			}
		}
		return total + digit;
	}

	private static boolean isNumber(String s) {
		return s.replaceAll("[\\s-]", "").matches("\\+?\\d{3,}");
	}

	private static boolean has(String t, String regex) {
		return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(t).find();
	}

	/** The first row of the table whose words, in the given column, occur in the text; -1 for none. */
	private static int row(String[][] table, int column, String t) {
		for (int i = 0; i < table.length; i++) {
			if (has(t, table[i][column])) {
				return i;
			}
		}
		return -1;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
