package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The find tab's paths: searching the stored jokes by kind and the users by nickname, following
 * and unfollowing (pairs [fromUserId, toUserId] in the Store's "follows"), and the mutual follows
 * one can mention. The category groups and their tags (esChannelJson.do, esLinkJson.do) and the
 * video search (videoSearch.do) are answered by {@link FeedPaths}.
 */
public class FindPaths {

	static void register(Map<String, JokeServer.Path> paths, final Store store) {
		paths.put("searchJson.do", request -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject joke : FeedPaths.published(store, types(request.get("type")))) {
				if (FeedPaths.matches(joke, request.get("q"))) {
					found.add(joke);
				}
			}
			return FeedPaths.page(store, found, request);
		});
		paths.put("userSearchJson.do", request -> {
			JSONObject me = store.user(request.decrypted("acc"));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (int i = 0; i < store.list("users").size(); i++) {
				JSONObject user = store.list("users").getJSONObject(i);
				if (user.getString("nickname").contains(request.get("q"))) {
					found.add(user);
				}
			}
			List<JSONObject> answer = new ArrayList<JSONObject>();
			for (JSONObject user : Store.page(found, request.getInt("p", 1), request.getInt("ps", 10))) {
				answer.add(FeedPaths.user(store, user, me));
			}
			return JokeServer.items(answer, found.size());
		});
		paths.put("focusJson.do", request -> {
			String from = request.get("from"), to = request.get("to");
			if (store.userById(from) == null || store.userById(to) == null || from.equals(to)) {
				return JokeServer.result(false, "关注失败");
			}
			synchronized (store) {
				if (follows(store, from, to) < 0) {
					store.list("follows").add(new JSONArray(Arrays.<Object>asList(from, to)));
				}
			}
			return JokeServer.result(true, null);
		});
		paths.put("delFocusJson.do", request -> {
			String from = request.get("from"), to = request.get("to");
			if (store.userById(from) == null || store.userById(to) == null) {
				return JokeServer.result(false, "取消关注失败");
			}
			synchronized (store) {
				int at = follows(store, from, to);
				if (at >= 0) {
					store.list("follows").remove(at);
				}
			}
			return JokeServer.result(true, null);
		});
		paths.put("eachFocusJson.do", request -> {
			String from = request.get("from");
			JSONObject me = store.userById(from);
			List<JSONObject> answer = new ArrayList<JSONObject>();
			for (int i = 0; me != null && i < store.list("users").size(); i++) {
				JSONObject user = store.list("users").getJSONObject(i);
				String id = user.getString("id");
				if (follows(store, from, id) >= 0 && follows(store, id, from) >= 0
						&& user.getString("nickname").contains(request.get("nick"))) {
					answer.add(FeedPaths.user(store, user, me));
				}
			}
			return JokeServer.items(answer, answer.size());
		});
	}

	/** The stored joke types a search kind (a word of the client's joke_type list) covers. */
	static String[] types(String kind) {
		switch (kind) {
		case "段子":
			return new String[] { FeedPaths.TEXT };
		case "笑话":
		case "糗事":
			return new String[] { FeedPaths.TEXT };
		case "趣图":
			return new String[] { FeedPaths.PICTURE };
		case "短信":
			return new String[] { FeedPaths.SMS };
		case "视频":
			return new String[] { FeedPaths.VIDEO };
		default:
			return new String[0];
		}
	}

	/** Where the pair [from, to] is in "follows", or -1. */
	static int follows(Store store, String from, String to) {
		JSONArray pairs = store.list("follows");
		for (int i = 0; i < pairs.size(); i++) {
			List<Object> pair = pairs.getJSONArray(i);
			if (from.equals(pair.get(0)) && to.equals(pair.get(1))) {
				return i;
			}
		}
		return -1;
	}
}
