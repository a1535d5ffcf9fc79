package server;

import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The joke backend's feed paths: the lists (hot, new, random, pinned, by kind), a joke's detail and
 * neighbours, comments, votes, favourites, deleting, recommended users, edit-system links and
 * channels, pictures and points. Every answer is computed from the {@link Store}.
 */
public class FeedPaths {

	/** Joke types: text, picture, video and text message. */
	static final String TEXT = "detail", PICTURE = "quTuDetail", VIDEO = "videoDetail", SMS = "smsDetail";

	static void register(Map<String, JokeServer.Path> paths, final Store store) {
		paths.put("hotJson.do", request -> {
			List<JSONObject> list = jokes(store, TEXT, PICTURE);
			if ("yes".equals(request.get("sort"))) {
				Collections.sort(list, Comparator.comparingInt((JSONObject joke) -> joke.getIntValue("up")).reversed());
			}
			return page(store, list, request);
		});
		paths.put("randomJson.do", request -> {
			// A random feed has no end: every page p is a new draw of ps jokes (the client puts a
			// blank row after each page and never expects an empty one).
			List<JSONObject> list = jokes(store, TEXT, PICTURE);
			Collections.shuffle(list);
			List<JSONObject> answer = new ArrayList<JSONObject>();
			for (JSONObject joke : Store.page(list, 1, request.getInt("ps", 15))) {
				answer.add(joke(store, joke));
			}
			return JokeServer.items(answer, list.size());
		});
		paths.put("textJokeJson.do", request -> page(store, jokes(store, TEXT), request));
		paths.put("qutuJson.do", request -> page(store, jokes(store, PICTURE), request));
		paths.put("msgJson.do", request -> page(store, jokes(store, SMS), request));
		paths.put("videoSearch.do", request -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject joke : jokes(store, VIDEO)) {
				if (matches(joke, request.get("q"))) {
					found.add(joke);
				}
			}
			return page(store, found, request);
		});
		paths.put("stickJson.do", request -> {
			String cat = request.get("cat");
			String[] types = "joke".equals(cat) ? new String[] { TEXT } : "img".equals(cat) ? new String[] { PICTURE }
					: "sms".equals(cat) ? new String[] { SMS } : new String[] { TEXT, PICTURE };
			List<JSONObject> pinned = new ArrayList<JSONObject>();
			for (JSONObject joke : published(store, types)) {
				if (!joke.getString("status").isEmpty()) {
					pinned.add(joke(store, joke));
				}
			}
			return JokeServer.items(pinned, pinned.size());
		});
		// An unknown joke is answered 404 (JokeItemDetailsActivity can't show an answer without item).
		paths.put("detailJson.do", request -> {
			JSONObject joke = store.joke(request.get("id"));
			return joke == null ? null : detail(store, joke);
		});
		// The neighbour in the list of published jokes of its type: next=yes the older one, no the
		// newer one; none at either end (the client shows an empty page there).
		paths.put("detailNearJson.do", request -> {
			JSONObject joke = store.joke(request.get("id"));
			List<JSONObject> list = published(store, joke == null ? "" : joke.getString("type"));
			int at = list.indexOf(joke);
			at = at < 0 ? -1 : at + ("yes".equals(request.get("next")) ? 1 : -1);
			return detail(store, at >= 0 && at < list.size() ? list.get(at) : null);
		});
		paths.put("jokeCmtJson.do", request -> {
			List<JSONObject> comments = store.where("comments", "rid", request.get("rid"));
			Store.newestFirst(comments);
			List<JSONObject> answer = new ArrayList<JSONObject>();
			for (JSONObject comment : Store.page(comments, request.getInt("p", 1), request.getInt("ps", 15))) {
				answer.add(comment(store, comment));
			}
			return JokeServer.items(answer, comments.size());
		});
		paths.put("commentJson.do", request -> {
			JSONObject user = store.user(request.decrypted("acc"));
			if (user == null || store.joke(request.get("rid")) == null) {
				return JokeServer.result(false, user == null ? "请先登录" : "段子不存在");
			}
			JSONObject comment = new JSONObject();
			comment.put("id", store.nextId());
			comment.put("rid", request.get("rid"));
			comment.put("content", Emoticons.html(request.get("content")));
			comment.put("userId", user.getString("id"));
			comment.put("toUserId", "cmt".equals(request.get("cmttype")) ? request.get("to") : "");
			comment.put("atArray", request.get("atArray"));
			comment.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
			store.list("comments").add(comment);
			return JokeServer.result(true, null);
		});
		// act 1 up, -1 down; an account votes once on a joke, votes without an account aren't kept.
		paths.put("upDownJson.do", request -> {
			JSONObject joke = store.joke(request.get("id"));
			String acc = request.decrypted("acc");
			if (joke == null || !acc.isEmpty() && !store.vote(acc, joke.getString("id"))) {
				return JokeServer.result(false, "已经投过票了");
			}
			String field = request.getInt("act", 1) > 0 ? "up" : "down";
			synchronized (store) {
				joke.put(field, joke.getIntValue(field) + 1);
			}
			return JokeServer.result(true, null);
		});
		paths.put("favJson.do", request -> {
			JSONObject user = store.user(request.decrypted("acc"));
			if (user == null) {
				return JokeServer.result(false, "请先登录");
			}
			java.util.Set<String> favourites = store.favouritesOf(user.getString("account"));
			if (!favourites.remove(request.get("id"))) {
				favourites.add(request.get("id"));
			}
			return JokeServer.result(true, null);
		});
		paths.put("isFavJson.do", request -> {
			boolean favourite = store.favouritesOf(request.decrypted("acc")).contains(request.get("rid"));
			return JokeServer.result(favourite, "未收藏");
		});
		paths.put("delJokeJson.do", request -> {
			JSONObject user = store.user(request.decrypted("acc"));
			JSONObject joke = store.joke(request.get("id"));
			if (user == null || joke == null || !joke.getString("userId").equals(user.getString("id"))) {
				return JokeServer.result(false, "只能删除自己的段子");
			}
			store.list("jokes").remove(joke);
			return JokeServer.result(true, null);
		});
		paths.put("scrollrcmdUserJson.do", request -> {
			JSONObject me = store.user(request.decrypted("acc"));
			List<JSONObject> answer = new ArrayList<JSONObject>();
			for (int i = 0; i < store.list("users").size(); i++) {
				JSONObject user = store.list("users").getJSONObject(i);
				if (user != me) {
					answer.add(user(store, user, me));
				}
			}
			return JokeServer.items(answer, answer.size());
		});
		paths.put("scrollAdJson.htm", request -> JokeServer.items(store.where("es", "cid", "scroll"), 0));
		paths.put("esChannelJson.do", request -> {
			List<JSONObject> groups = store.where("es", "cid", request.get("cid"));
			return JokeServer.items(groups, groups.size());
		});
		paths.put("esLinkJson.do", request -> {
			List<JSONObject> links = store.where("es", "cid", request.get("cid"));
			if ("true".equals(request.get("rdm"))) {
				Collections.shuffle(links);
			}
			return JokeServer.items(Store.page(links, request.getInt("p", 1), request.getInt("ps", links.size())),
					links.size());
		});
		paths.put("readImage.jsp", request -> {
			String id = request.get("rid").replace("#gif", "");
			if (store.pictures.containsKey(id)) {
				return store.pictures.get(id);
			}
			JSONObject joke = store.joke(id);
			return joke == null ? null : Files.readAllBytes(JokeServer.file(joke.getString("file")).toPath());
		});
		paths.put("addIntegral.do", request -> {
			JSONObject user = store.user(request.decrypted("acc"));
			if (user == null) {
				return JokeServer.result(false, "请先登录");
			}
			synchronized (store) {
				user.put("integral", user.getIntValue("integral") + request.getInt("add", 0));
			}
			return JokeServer.result(true, null);
		});
	}

	/** Published jokes of these types, newest first. */
	static List<JSONObject> published(Store store, String... types) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String type : types) {
			for (JSONObject joke : store.where("jokes", "type", type)) {
				if ("1".equals(joke.getString("state"))) {
					list.add(joke);
				}
			}
		}
		Store.newestFirst(list);
		return list;
	}

	/** The published jokes of these types that are not pinned, newest first. */
	static List<JSONObject> jokes(Store store, String... types) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject joke : published(store, types)) {
			if (joke.getString("status").isEmpty()) {
				list.add(joke);
			}
		}
		return list;
	}

	static boolean matches(JSONObject joke, String words) {
		return (joke.getString("title") + joke.getString("content")).contains(words);
	}

	/** Page p of ps jokes, in the shape the client reads. */
	static JSONObject page(Store store, List<JSONObject> jokes, Request request) {
		List<JSONObject> answer = new ArrayList<JSONObject>();
		for (JSONObject joke : Store.page(jokes, request.getInt("p", 1), request.getInt("ps", 15))) {
			answer.add(joke(store, joke));
		}
		return JokeServer.items(answer, jokes.size());
	}

	/** {"item":joke}, or {} without a joke. */
	static JSONObject detail(Store store, JSONObject joke) {
		JSONObject answer = new JSONObject();
		if (joke != null) {
			answer.put("item", joke(store, joke));
		}
		return answer;
	}

	/**
	 * A stored joke as the client reads it, with its author and comment count, and its picture as a full
	 * address (some rows load it as it is).
	 */
	public static JSONObject joke(Store store, JSONObject joke) {
		JSONObject answer = new JSONObject();
		for (String key : new String[] { "id", "title", "pic", "type", "status", "userId", "date", "width",
				"height", "videourl" }) {
			if (joke.containsKey(key)) {
				answer.put(key, joke.get(key));
			}
		}
		if (answer.getString("pic") != null && answer.getString("pic").startsWith("readImage.jsp")) {
			answer.put("pic", ContributePaths.IMAGE_HOST + answer.getString("pic"));
		}
		if (joke.containsKey("content")) {
			answer.put("content", mentions(store, joke.getString("content"), joke.getString("atArray")));
		}
		answer.put("up", joke.getString("up"));
		// Down votes are shown and counted by the client as a negative number.
		answer.put("down", String.valueOf(-joke.getIntValue("down")));
		answer.put("cmtNum", String.valueOf(store.where("comments", "rid", joke.getString("id")).size()));
		answer.put("displayDate", joke.getString("date"));
		JSONObject user = store.userById(joke.getString("userId"));
		if (user != null) {
			answer.put("userName", user.getString("nickname"));
			answer.put("photo", user.getString("photo"));
			answer.put("userLevel", user.getIntValue("level"));
			answer.put("userTitle", user.getString("userTitle"));
			answer.put("integral", user.getIntValue("integral"));
			answer.put("coin", user.getIntValue("coin"));
		}
		return answer;
	}

	/** A stored comment as the client reads it, with its author and the author it answers. */
	public static JSONObject comment(Store store, JSONObject comment) {
		JSONObject answer = new JSONObject();
		answer.put("id", comment.getString("id"));
		answer.put("rid", comment.getString("rid"));
		answer.put("content", mentions(store, comment.getString("content"), comment.getString("atArray")));
		answer.put("date", comment.getString("date"));
		JSONObject author = store.userById(comment.getString("userId"));
		answer.put("initiativeUserId", author.getString("id"));
		answer.put("initiativeNick", author.getString("nickname"));
		answer.put("initiativePhoto", author.getString("photo"));
		JSONObject to = store.userById(comment.getString("toUserId"));
		if (to != null) {
			answer.put("passivityUserId", to.getString("id"));
			answer.put("passivityNick", to.getString("nickname"));
			answer.put("passivityPhoto", to.getString("photo"));
		}
		return answer;
	}

	/** A mention as the client sends it: "@nickname" becomes the user's id and "@". */
	private static final Pattern MENTION = Pattern.compile("(\\d+)@");

	/**
	 * The text with each "N@" of a user that atArray holds as a link "@nickname" to that user's page. The
	 * client puts "@" between the ids picked at once, and a later pick's ids, each with "@" after it, straight
	 * after the first pick's: ids x and y picked in turn join to "xy@". So a user is held when a part of
	 * atArray between "@"s starts or ends with their id.
	 */
	static String mentions(Store store, String text, String atArray) {
		String[] parts = String.valueOf(atArray).split("@");
		Matcher matcher = MENTION.matcher(text);
		StringBuffer answer = new StringBuffer();
		while (matcher.find()) {
			String id = matcher.group(1);
			boolean held = false;
			for (String part : parts) {
				held |= part.startsWith(id) || part.endsWith(id);
			}
			JSONObject user = held ? store.userById(id) : null;
			matcher.appendReplacement(answer, user == null ? "$0" : Matcher.quoteReplacement("<a href=\"http://api.example/joke/user.htm?id="
					+ id + "\">@" + Emoticons.html(user.getString("nickname")) + "</a>"));
		}
		matcher.appendTail(answer);
		return answer.toString();
	}

	/**
	 * A user as the client reads it. relation, seen from me: 1 we follow each other, 2 I follow
	 * them, 3 they follow me, 4 neither.
	 */
	public static JSONObject user(Store store, JSONObject user, JSONObject me) {
		JSONObject answer = new JSONObject();
		for (String key : new String[] { "id", "sex", "level", "nickname", "account", "photo", "userTitle" }) {
			answer.put(key, user.get(key));
		}
		String id = user.getString("id");
		int focus = 0, fans = 0;
		boolean iFollow = false, followsMe = false;
		for (int i = 0; i < store.list("follows").size(); i++) {
			List<Object> pair = store.list("follows").getJSONArray(i);
			focus += id.equals(pair.get(0)) ? 1 : 0;
			fans += id.equals(pair.get(1)) ? 1 : 0;
			if (me != null) {
				iFollow |= me.getString("id").equals(pair.get(0)) && id.equals(pair.get(1));
				followsMe |= id.equals(pair.get(0)) && me.getString("id").equals(pair.get(1));
			}
		}
		answer.put("totalFocus", focus);
		answer.put("totalFans", fans);
		answer.put("totalSms", published(store, TEXT, PICTURE, VIDEO, SMS).stream()
				.filter(joke -> id.equals(joke.getString("userId"))).count());
		answer.put("relation", iFollow ? (followsMe ? "1" : "2") : (followsMe ? "3" : "4"));
		return answer;
	}
}
