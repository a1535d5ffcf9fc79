package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The paths of the screens from other versions: the classic search (hot words by channel, search),
 * the picture pager (comment, vote, cancel a favourite) and the voice jokes (list, episodes). Every
 * answer is computed from the {@link Store}: "hotWords" and "voiceJokes" of stubs/data.json.
 */
public class LegacyPaths {

	static void register(Map<String, JokeServer.Path> paths, final Store store) {
		// JokeProcess.CHANNELPATH + id: the words of a channel, {"total":n,"item":[{"id","channelId","title"}]}.
		paths.put("channelJson.do", request -> {
			List<JSONObject> item = new ArrayList<JSONObject>();
			for (JSONObject word : store.where("hotWords", "cid", request.get("id"))) {
				JSONObject answer = new JSONObject();
				answer.put("id", word.getString("id"));
				answer.put("channelId", word.getString("cid"));
				answer.put("title", word.getString("title"));
				item.add(answer);
			}
			JSONObject answer = new JSONObject();
			answer.put("total", item.size());
			answer.put("item", item);
			return answer;
		});
		// JokeProcess.JOKECOMMITPATH: a comment on a joke (form tbl, id, c, acc, n, orgin, type).
		paths.put("commitJson.do", request -> {
			JSONObject user = store.user(request.decrypted("acc"));
			if (user == null || store.joke(request.get("id")) == null || request.get("c").isEmpty()) {
				return JokeServer.result(false, "请先登录");
			}
			JSONObject comment = new JSONObject();
			comment.put("id", store.nextId());
			comment.put("rid", request.get("id"));
			comment.put("content", request.get("c"));
			comment.put("userId", user.getString("id"));
			comment.put("toUserId", "");
			comment.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
			store.list("comments").add(comment);
			return JokeServer.result(true, null);
		});
		// JokeProcess.UPDOWN: a vote on a picture (form act=up|down, type, count, rid); the client
		// keeps each picture to one vote.
		paths.put("upDown.do", request -> {
			JSONObject joke = store.joke(request.get("rid"));
			if (joke == null) {
				return JokeServer.result(false, "没有这条段子");
			}
			String field = "down".equals(request.get("act")) ? "down" : "up";
			synchronized (store) {
				joke.put(field, joke.getIntValue(field) + 1);
			}
			return JokeServer.result(true, null);
		});
		paths.put("saveFavApp.do", request -> {
			JSONObject user = store.user(request.decrypted("acc"));
			if (user == null) {
				return JokeServer.result(false, "请先登录");
			}
			boolean added = store.favouritesOf(user.getString("account")).add(request.get("rid"));
			return JokeServer.result(added, "已收藏!");
		});
		// The voice jokes, {"ptotal":n,"list":[{"jokeId","title"}]}.
		paths.put("soundList.do", request -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray all = store.list("voiceJokes");
			for (Object joke : Store.page(all, request.getInt("p", 1), request.getInt("ps", 15))) {
				list.add(voiceJoke((JSONObject) joke));
			}
			JSONObject answer = new JSONObject();
			answer.put("ptotal", all.size());
			answer.put("list", list);
			return answer;
		});
		// A voice joke's episodes, {"sound":{joke},"ptotal":n,"list":[{"jokeId","title","playUrl"}]}.
		paths.put("playing.do", request -> {
			JSONObject joke = store.find("voiceJokes", "jokeId", request.get("id"));
			if (joke == null) {
				return null;
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray episodes = joke.getJSONArray("episodes");
			for (int i = 0; i < episodes.size(); i++) {
				JSONObject episode = episodes.getJSONObject(i);
				JSONObject answer = new JSONObject();
				answer.put("jokeId", episode.getString("id"));
				answer.put("title", episode.getString("title"));
				// The audio is a file of stubs/www; the id keeps each episode's address its own.
				answer.put("playUrl", "http://jokes.example/sound/" + episode.getString("file") + "?id="
						+ episode.getString("id"));
				list.add(answer);
			}
			JSONObject answer = new JSONObject();
			answer.put("sound", voiceJoke(joke));
			answer.put("ptotal", list.size());
			answer.put("list", list);
			return answer;
		});
	}

	static JSONObject voiceJoke(JSONObject joke) {
		JSONObject answer = new JSONObject();
		answer.put("jokeId", joke.getString("jokeId"));
		answer.put("title", joke.getString("title"));
		return answer;
	}
}
