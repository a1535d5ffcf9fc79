package server;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Written comments as the client shows them: HTML (Html.fromHtml), where each emoticon code the
 * face panel writes ("/bx") is a picture whose file name is the name of the client's own emoticon
 * drawable (the client draws it from that name).
 */
public class Emoticons {

	/** Emoticon code (without the leading "/") and its picture's name. */
	static final Map<String, String> FACES = new LinkedHashMap<String, String>();

	static {
		String[] pairs = { "bx", "bx", "bz", "bz", "day", "diaoya", "dy", "dy", "fl", "falv", "gg", "gg", "gh", "gh",
				"hl", "hl", "hn", "hn", "hx", "hx", "jm", "jm", "jy", "jy", "kl", "kl", "ng", "ng", "qy", "qy", "sa",
				"sa", "sxin", "sxin", "sb", "sb", "se", "se", "sq", "sq", "hanx", "sx", "sy", "sy", "tp", "tp", "wx",
				"wx", "yx", "yx", "dm", "zm", "zq", "zq", "zy", "zy" };
		for (int i = 0; i < pairs.length; i += 2) {
			FACES.put(pairs[i], pairs[i + 1]);
		}
	}

	/** "/" and a code, longer codes first (so "/sxin" is not read as "/sx" + "in"). */
	private static final Pattern CODE = Pattern.compile("/(" + FACES.keySet().stream()
			.sorted(Comparator.comparingInt(String::length).reversed()).collect(Collectors.joining("|")) + ")");

	/** The text escaped for HTML, with its emoticon codes as pictures. */
	static String html(String text) {
		String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		Matcher matcher = CODE.matcher(escaped);
		StringBuffer answer = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(answer,
					"<img src=\"http://api.example/images/face/" + FACES.get(matcher.group(1)) + ".gif\">");
		}
		matcher.appendTail(answer);
		return answer.toString();
	}
}
