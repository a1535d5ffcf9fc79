/*
 * Registers the account, user-centre, follow and reminder handlers in the shared path map, each
 * answering from the Store; it wraps the upDownJson.do handler already in the map so that an
 * accepted up is also recorded, so it must run after the feed's paths have been registered.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The account paths: registration and login (own and through QQ or Weibo), the user centre's
 * counts and daily sign-in, a user's page, and the lists of the user centre (favourites, comments,
 * recommended users, following, fans, exchanges, contributions, reminders) with their deletions.
 * Also a plain stand-in for the QQ and Weibo sign-in services (token and user info), whose
 * identities are the "oauth" records of stubs/data.json. Every answer is computed from the
 * {@link Store}.
 */
public class AccountPaths {

	/** Points a daily sign-in earns (R.array.integral_rule); every full 100 points adds a coin. */
	static final int SIGN_POINTS = 5;

	static void register(Map<String, JokeServer.Path> paths, final Store store) {
		// Passport
		paths.put("regJson.do", request -> {
			String account = request.decrypted("acc"), password = request.decrypted("pwd");
			if (account.isEmpty() || password.isEmpty()) {
				return failure("用户名和密码不可以为空");
			}
			synchronized (store) {
				if (store.user(account) != null) {
					return failure("用户名已被注册");
				}
				store.list("users").add(newUser(store, account, password, account, "", request.get("telNum")));
			}
			JSONObject answer = new JSONObject();
			answer.put("errCode", "1");
			return answer;
		});
		paths.put("loginJson.do", request -> {
			JSONObject user = store.user(request.decrypted("acc"));
			if (user == null) {
				return failure("用户不存在");
			}
			return user.getString("password").equals(request.decrypted("pwd")) ? login(user) : failure("密码错误");
		});
		// acc is "<Weibo uid>@RB@1" or "<QQ openid>@RB@2": an identity the sign-in stand-in knows.
		paths.put("thirdLoginJson.do", request -> {
			String account = request.decrypted("acc");
			String[] parts = account.split("@RB@");
			String platform = parts.length == 2 ? ("1".equals(parts[1]) ? "weibo" : "2".equals(parts[1]) ? "qq" : "") : "";
			if (identity(store, platform, "uid", parts[0]) == null) {
				return failure("第三方账号未授权");
			}
			synchronized (store) {
				JSONObject user = store.user(account);
				if (user == null) {
					String nickname = request.decrypted("nickName");
					user = newUser(store, account, "", nickname.isEmpty() ? parts[0] : nickname, request.get("photo"), "");
					store.list("users").add(user);
				}
				return login(user);
			}
		});

		// The sign-in services' stand-in: Weibo's token for a code, Weibo's and QQ's user info for a token.
		paths.put("access_token", request -> {
			// Weibo's oauth2/access_token also requires client_id, client_secret, grant_type and
			// redirect_uri and answers expires_in; this stub ignores those arguments, matches on
			// code alone and answers only access_token and uid.
			JSONObject identity = identity(store, "weibo", "code", request.get("code"));
			JSONObject answer = new JSONObject();
			if (identity == null) {
				answer.put("error", "invalid_grant");
				return answer;
			}
			answer.put("access_token", identity.getString("token"));
			answer.put("uid", identity.getString("uid"));
			return answer;
		});
		paths.put("show.json", request -> {
			JSONObject identity = identity(store, "weibo", "uid", request.get("uid"));
			JSONObject answer = new JSONObject();
			if (identity == null || !identity.getString("token").equals(request.get("access_token"))) {
				answer.put("error", "invalid_access_token");
				return answer;
			}
			// Weibo's users/show answers many more user fields; this stub gives only id,
			// screen_name and profile_image_url.
			answer.put("id", identity.getString("uid"));
			answer.put("screen_name", identity.getString("nickname"));
			answer.put("profile_image_url", identity.getString("photo"));
			return answer;
		});
		paths.put("get_user_info", request -> {
			JSONObject identity = identity(store, "qq", "uid", request.get("openid"));
			JSONObject answer = new JSONObject();
			if (identity == null || !identity.getString("token").equals(request.get("access_token"))) {
				answer.put("ret", -1);
				answer.put("msg", "token is invalid");
				return answer;
			}
			// QQ's get_user_info answers several more fields, among them the other figure urls;
			// this stub gives only ret, nickname, gender and figureurl_qq_2.
			answer.put("ret", 0);
			answer.put("nickname", identity.getString("nickname"));
			answer.put("gender", identity.getString("gender"));
			answer.put("figureurl_qq_2", identity.getString("photo"));
			return answer;
		});

		// The user centre
		paths.put("userNumsJson.do", request -> {
			JSONObject user = me(store, request);
			if (user == null) {
				return error("请先登录");
			}
			String id = user.getString("id");
			JSONObject answer = new JSONObject();
			for (String key : new String[] { "integral", "coin", "level", "userTitle" }) {
				answer.put(key, user.get(key));
			}
			answer.put("sign", signedToday(store, user));
			answer.put("pubcount", store.where("jokes", "userId", id).size());
			answer.put("favcount", favourites(store, user).size());
			answer.put("cmtcount", store.where("comments", "userId", id).size());
			answer.put("focuscount", follows(store, id, 0).size());
			answer.put("fanscount", follows(store, id, 1).size());
			return answer;
		});
		// Success is an answer without "integral": the client then shows its "signed in" notice and reloads the counts.
		paths.put("signInJson.do", request -> {
			JSONObject user = me(store, request);
			if (user == null) {
				return error("请先登录");
			}
			synchronized (store) {
				if (signedToday(store, user)) {
					return error("今天已经签到过了");
				}
				JSONObject sign = new JSONObject();
				sign.put("account", user.getString("account"));
				sign.put("date", today());
				store.list("signs").add(sign);
				int integral = user.getIntValue("integral");
				user.put("integral", integral + SIGN_POINTS);
				user.put("coin", user.getIntValue("coin") + (integral + SIGN_POINTS) / 100 - integral / 100);
			}
			return JokeServer.result(true, null);
		});
		paths.put("userInfoJson.do", request -> {
			JSONObject user = store.userById(request.get("id"));
			if (user == null) {
				return error("用户不存在");
			}
			JSONObject shown = FeedPaths.user(store, user, me(store, request));
			shown.put("integral", user.getIntValue("integral"));
			shown.put("coin", user.getIntValue("coin"));
			JSONObject answer = new JSONObject();
			answer.put("relation", shown.getString("relation"));
			answer.put("user", shown);
			return answer;
		});

		// My favourites, newest first, and cancelling one
		paths.put("myFavJson.do", request -> {
			JSONObject user = me(store, request);
			return FeedPaths.page(store, user == null ? new ArrayList<JSONObject>() : favourites(store, user), request);
		});
		paths.put("delFavApp.do", request -> {
			JSONObject user = me(store, request);
			boolean removed = user != null && store.favouritesOf(user.getString("account")).remove(request.get("rid"));
			return JokeServer.result(removed, "未收藏");
		});

		// My comments, each with its joke, and deleting them
		paths.put("myCmtJson.do", request -> {
			List<JSONObject> answer = new ArrayList<JSONObject>();
			JSONObject user = me(store, request);
			if (user != null) {
				for (JSONObject comment : newest(store.where("comments", "userId", user.getString("id")))) {
					JSONObject joke = store.joke(comment.getString("rid"));
					if (joke != null) {
						JSONObject item = new JSONObject();
						item.put("id", comment.getString("id"));
						item.put("title", comment.getString("content"));
						item.put("date", comment.getString("date"));
						item.put("rid", comment.getString("rid"));
						item.put("smsVo", FeedPaths.joke(store, joke));
						answer.add(item);
					}
				}
			}
			return page(answer, request);
		});
		paths.put("delCmtJson.do", request -> {
			JSONObject user = me(store, request);
			synchronized (store) {
				List<JSONObject> mine = new ArrayList<JSONObject>();
				for (String id : ids(request)) {
					JSONObject comment = store.find("comments", "id", id);
					if (user == null || comment == null || !user.getString("id").equals(comment.getString("userId"))) {
						return JokeServer.result(false, "只能删除自己的评论");
					}
					mine.add(comment);
				}
				store.list("comments").removeAll(mine);
			}
			return JokeServer.result(true, null);
		});

		// Users: recommended (all others), following, fans, fans not followed back, someone's following and fans
		paths.put("rcmdUserJson.do", request -> {
			JSONObject me = me(store, request);
			List<String> ids = new ArrayList<String>();
			for (int i = 0; i < store.list("users").size(); i++) {
				String id = store.list("users").getJSONObject(i).getString("id");
				if (me == null || !me.getString("id").equals(id)) {
					ids.add(id);
				}
			}
			return users(store, ids, me, request);
		});
		paths.put("myFoucsJson.htm", request -> myUsers(store, request, 0, false));
		paths.put("myFansJson.htm", request -> myUsers(store, request, 1, false));
		paths.put("newFansJson.htm", request -> myUsers(store, request, 1, true));
		paths.put("userFocusJson.do", request -> users(store, follows(store, request.get("id"), 0), me(store, request), request));
		paths.put("userFansJson.do", request -> users(store, follows(store, request.get("id"), 1), me(store, request), request));
		paths.put("removeFansJson.htm", request -> {
			JSONObject me = me(store, request);
			boolean removed = me != null;
			for (String id : ids(request)) {
				removed &= me != null && unfollow(store, id, me.getString("id"));
			}
			return JokeServer.result(removed, "不是你的粉丝");
		});

		// My exchanges: the "exchanges" records (account, prizeName, imgId, needIntegal, isSend, addTime)
		paths.put("myExchangeJson.do", request -> {
			JSONObject me = me(store, request);
			List<JSONObject> answer = new ArrayList<JSONObject>();
			for (JSONObject exchange : store.where("exchanges", "account", me == null ? "" : me.getString("account"))) {
				JSONObject item = (JSONObject) exchange.clone();
				item.remove("account");
				answer.add(item);
			}
			Collections.sort(answer, (a, b) -> String.valueOf(b.get("addTime")).compareTo(String.valueOf(a.get("addTime"))));
			return page(answer, request);
		});

		// Jokes: my contributions by state ("1" published, "" pending, "0" rejected), someone's published jokes
		paths.put("myaddJson.do", request -> {
			JSONObject me = me(store, request);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject joke : store.where("jokes", "userId", me == null ? "" : me.getString("id"))) {
				if (request.get("state").equals(joke.getString("state"))) {
					list.add(joke);
				}
			}
			return FeedPaths.page(store, newest(list), request);
		});
		paths.put("userSmsJson.do", request -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject joke : store.where("jokes", "userId", request.get("id"))) {
				if ("1".equals(joke.getString("state"))) {
					list.add(joke);
				}
			}
			return FeedPaths.page(store, newest(list), request);
		});

		// Reminders: comments on my jokes or replies to me, comments that @ me, ups of my jokes
		paths.put("remindJson.htm", request -> {
			JSONObject me = me(store, request);
			List<JSONObject> answer = new ArrayList<JSONObject>();
			if (me != null) {
				String type = request.get("rmdType"), id = me.getString("id");
				List<JSONObject> events = new ArrayList<JSONObject>();
				if ("up".equals(type)) {
					for (JSONObject up : store.list("ups").toJavaList(JSONObject.class)) {
						JSONObject joke = store.joke(up.getString("rid"));
						if (joke != null && id.equals(joke.getString("userId"))) {
							events.add(up);
						}
					}
				} else {
					for (JSONObject comment : store.list("comments").toJavaList(JSONObject.class)) {
						JSONObject joke = store.joke(comment.getString("rid"));
						boolean toMe = "comment".equals(type) ? joke != null && id.equals(joke.getString("userId"))
								|| id.equals(comment.getString("toUserId"))
								: comment.getString("content").contains("@" + me.getString("nickname"))
										|| FeedPaths.mentions(store, comment.getString("content"), comment.getString("atArray"))
												.contains("user.htm?id=" + id + "\"");
						if (toMe && joke != null && !id.equals(comment.getString("userId"))) {
							events.add(comment);
						}
					}
				}
				for (JSONObject event : newest(events)) {
					answer.add(remind(store, event));
				}
			}
			return page(answer, request);
		});
		// Ups are kept (voter, joke, time) for the reminders: the feed's vote path, and a record of each accepted up.
		final JokeServer.Path vote = paths.get("upDownJson.do");
		paths.put("upDownJson.do", request -> {
			JSONObject answer = (JSONObject) vote.answer(request);
			JSONObject voter = me(store, request);
			if ("1".equals(answer.getString("result")) && request.getInt("act", 1) > 0 && voter != null) {
				JSONObject up = new JSONObject();
				up.put("userId", voter.getString("id"));
				up.put("rid", request.get("id"));
				up.put("date", now());
				synchronized (store) {
					store.list("ups").add(up);
				}
			}
			return answer;
		});
	}

	/** The sign-in services are https: the server's answers on port 443 too, with the certificate of stubs/signin.p12. */
	static void serveSignInServices(HttpHandler handler) throws IOException {
		try {
			char[] password = "signin".toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream("stubs/signin.p12")) {
				keys.load(in, password);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), null, null);
			// Unlike the real sign-in services, these are answered on localhost port 443 with the
			// local stubs/signin.p12 certificate.
			HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(tls));
			server.createContext("/", handler);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	static JSONObject me(Store store, Request request) {
		return store.user(request.decrypted("acc"));
	}

	static JSONObject identity(Store store, String platform, String field, String value) {
		for (JSONObject identity : store.where("oauth", field, value)) {
			if (platform.equals(identity.getString("platform"))) {
				return identity;
			}
		}
		return null;
	}

	static JSONObject newUser(Store store, String account, String password, String nickname, String photo, String telnum) {
		JSONObject user = new JSONObject();
		user.put("id", store.nextId());
		user.put("account", account);
		user.put("password", password);
		user.put("nickname", nickname);
		user.put("sex", "");
		user.put("level", 1);
		user.put("userTitle", "新人");
		user.put("integral", 0);
		user.put("coin", 0);
		user.put("telnum", telnum);
		user.put("prov", "");
		user.put("city", "");
		user.put("birthday", "");
		user.put("photo", photo);
		user.put("datecreation", now());
		return user;
	}

	/** The login answer: errCode "1" and the account in "result", its id encoded as the client's RSAUtils does. */
	static JSONObject login(JSONObject user) {
		JSONObject result = new JSONObject();
		for (String key : new String[] { "level", "account", "nickname", "prov", "city", "sex", "birthday", "integral",
				"coin", "photo", "datecreation", "telnum" }) {
			result.put(key, user.containsKey(key) ? user.get(key) : "");
		}
		result.put("id", Request.encrypt(user.getString("id")));
		result.put("password", Request.encrypt(user.getString("password")));
		JSONObject answer = new JSONObject();
		answer.put("errCode", "1");
		answer.put("errMsg", "");
		answer.put("result", result);
		return answer;
	}

	static JSONObject failure(String errMsg) {
		JSONObject answer = new JSONObject();
		answer.put("errCode", "0");
		answer.put("errMsg", errMsg);
		return answer;
	}

	static JSONObject error(String errMsg) {
		JSONObject answer = new JSONObject();
		answer.put("errMsg", errMsg);
		return answer;
	}

	static boolean signedToday(Store store, JSONObject user) {
		for (JSONObject sign : store.where("signs", "account", user.getString("account"))) {
			if (today().equals(sign.getString("date"))) {
				return true;
			}
		}
		return false;
	}

	/** My favourite jokes that still exist, newest first. */
	static List<JSONObject> favourites(Store store, JSONObject user) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String id : store.favouritesOf(user.getString("account"))) {
			JSONObject joke = store.joke(id);
			if (joke != null) {
				list.add(0, joke);
			}
		}
		return list;
	}

	/** Ids this user follows (side 0) or who follow this user (side 1), latest first. */
	static List<String> follows(Store store, String id, int side) {
		List<String> ids = new ArrayList<String>();
		for (int i = store.list("follows").size() - 1; i >= 0; i--) {
			JSONArray pair = store.list("follows").getJSONArray(i);
			if (id.equals(pair.getString(side))) {
				ids.add(pair.getString(1 - side));
			}
		}
		return ids;
	}

	static boolean unfollow(Store store, String from, String to) {
		synchronized (store) {
			for (int i = 0; i < store.list("follows").size(); i++) {
				JSONArray pair = store.list("follows").getJSONArray(i);
				if (from.equals(pair.getString(0)) && to.equals(pair.getString(1))) {
					store.list("follows").remove(i);
					return true;
				}
			}
			return false;
		}
	}

	/** My following (side 0) or fans (side 1); with notFollowedBack, the fans I don't follow yet. */
	static JSONObject myUsers(Store store, Request request, int side, boolean notFollowedBack) {
		JSONObject me = me(store, request);
		List<String> ids = new ArrayList<String>();
		if (me != null) {
			ids = follows(store, me.getString("id"), side);
			if (notFollowedBack) {
				ids.removeAll(follows(store, me.getString("id"), 0));
			}
		}
		return users(store, ids, me, request);
	}

	static JSONObject users(Store store, List<String> ids, JSONObject me, Request request) {
		List<JSONObject> answer = new ArrayList<JSONObject>();
		for (String id : ids) {
			JSONObject user = store.userById(id);
			if (user != null) {
				answer.add(FeedPaths.user(store, user, me));
			}
		}
		return page(answer, request);
	}

	/** A reminder in the shape of the client's Remind: who did it, what, and my joke it was on. */
	static JSONObject remind(Store store, JSONObject event) {
		JSONObject joke = store.joke(event.getString("rid"));
		JSONObject author = store.userById(event.getString("userId"));
		JSONObject answer = new JSONObject();
		answer.put("rid", joke.getString("id"));
		answer.put("date", event.getString("date"));
		answer.put("initiativeUserId", author.getString("id"));
		answer.put("initiativeNickName", author.getString("nickname"));
		answer.put("initiativePhoto", author.getString("photo"));
		answer.put("initiativeInfo", event.containsKey("content")
				? FeedPaths.mentions(store, event.getString("content"), event.getString("atArray")) : "顶了这条段子");
		answer.put("passivityInfo", joke.getString("content").isEmpty() ? joke.getString("title")
				: FeedPaths.mentions(store, joke.getString("content"), joke.getString("atArray")));
		answer.put("passivityImg", joke.getString("pic"));
		answer.put("width", joke.getIntValue("width"));
		answer.put("height", joke.getIntValue("height"));
		return answer;
	}

	static List<String> ids(Request request) {
		List<String> ids = new ArrayList<String>();
		for (String id : request.get("ids").split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	static List<JSONObject> newest(List<JSONObject> list) {
		Store.newestFirst(list);
		return list;
	}

	static JSONObject page(List<JSONObject> list, Request request) {
		return JokeServer.items(Store.page(list, request.getInt("p", 1), request.getInt("ps", 15)), list.size());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
