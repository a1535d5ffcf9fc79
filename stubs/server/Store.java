package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The replacement backend's state: loaded at start from stubs/data.json (users, jokes, comments,
 * edit-system links and channels, ...) and kept in memory while the server runs. Votes and
 * favourites are kept per account.
 */
public class Store {

	public final JSONObject data;

	/** Joke ids each account has voted on. */
	public final Map<String, Set<String>> votes = new HashMap<String, Set<String>>();

	/** Favourite joke ids of each account, newest last. */
	public final Map<String, Set<String>> favourites = new HashMap<String, Set<String>>();

	/** Pictures uploaded with contributions, by joke id (served by readImage.jsp). */
	public final Map<String, byte[]> pictures = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();

	private int lastId = 100000;

	Store(File file) throws IOException {
		data = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	public JSONArray list(String name) {
		JSONArray list = data.getJSONArray(name);
		if (list == null) {
			list = new JSONArray();
			data.put(name, list);
		}
		return list;
	}

	/** The records of a list whose field has this value. */
	public List<JSONObject> where(String list, String field, Object value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < list(list).size(); i++) {
			JSONObject item = list(list).getJSONObject(i);
			if (String.valueOf(value).equals(item.getString(field))) {
				found.add(item);
			}
		}
		return found;
	}

	public JSONObject find(String list, String field, Object value) {
		List<JSONObject> found = where(list, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	public JSONObject joke(String id) {
		return find("jokes", "id", id);
	}

	public JSONObject userById(String id) {
		return find("users", "id", id);
	}

	public JSONObject user(String account) {
		return find("users", "account", account);
	}

	public synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	public Set<String> favouritesOf(String account) {
		Set<String> ids = favourites.get(account);
		if (ids == null) {
			ids = new LinkedHashSet<String>();
			favourites.put(account, ids);
		}
		return ids;
	}

	/** Records a vote; false when this account has voted on this joke before. */
	public synchronized boolean vote(String account, String jokeId) {
		Set<String> ids = votes.get(account);
		if (ids == null) {
			ids = new HashSet<String>();
			votes.put(account, ids);
		}
		return ids.add(jokeId);
	}

	/** Sorts newest first by the "date" field ("yyyy-MM-dd HH:mm" sorts as text). */
	public static void newestFirst(List<JSONObject> items) {
		Collections.sort(items, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.getString("date").compareTo(a.getString("date"));
			}
		});
	}

	/** Page p (from 1) of ps items. */
	public static <T> List<T> page(List<T> items, int p, int ps) {
		int from = Math.max(0, (p - 1) * ps);
		return from >= items.size() ? new ArrayList<T>() : new ArrayList<T>(items.subList(from, Math.min(items.size(), from + ps)));
	}
}
