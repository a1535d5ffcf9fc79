package server;

import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The backend's profile, address, points mall, update and app download paths: profile changes in
 * its three forms and the avatar upload, the preset photos, an account's delivery addresses, the
 * goods and their exchange for the account's coins (招财币), hot events, the lottery page, the
 * version text of the update check and the recommended apps' packages. Profiles, addresses,
 * coins and exchanges are kept per account in the {@link Store}.
 */
public class ShopPaths {

	static final String PHONE = "^1[3-9][0-9]{9}$", PASSWORD = "^[A-Za-z0-9]{6,16}$";

	static void register(Map<String, JokeServer.Path> paths, final Store store) {
		paths.put("updateFieldJson.do", request -> {
			if (request.get("acc").isEmpty()) {
				// From the user screen: act and value plain, the account by its (encoded) id.
				JSONObject user = store.userById(request.decrypted("userId"));
				String act = request.get("act");
				String refusal = user == null ? "请先登录" : update(store, user, act, request.get("value"));
				if ("photo".equals(act)) {
					JSONObject answer = new JSONObject();
					answer.put("errCode", refusal == null ? "1" : "0");
					answer.put("errMsg", refusal);
					return answer;
				}
				return refusal == null ? JokeServer.result(true, null) : encodedRefusal(refusal);
			}
			// From the one-field editor: act, value and account encoded; the stored value answers.
			JSONObject user = store.user(request.decrypted("acc"));
			String value = request.decrypted("value");
			String refusal = user == null ? "请先登录" : update(store, user, request.decrypted("act"), value);
			if (refusal != null) {
				return encodedRefusal(refusal);
			}
			JSONObject answer = JokeServer.result(true, null);
			answer.put("value", value);
			return answer;
		});
		paths.put("photoUpload", request -> {
			JSONObject user = store.userById(request.decrypted("userId"));
			byte[] image = request.files.get("img");
			if (user == null || image == null || image.length == 0) {
				return encodedRefusal(user == null ? "请先登录" : "没有收到图片");
			}
			JSONObject upload = new JSONObject();
			upload.put("id", store.nextId());
			upload.put("userId", user.getString("id"));
			upload.put("bytes", image);
			store.list("uploads").add(upload);
			String photo = "http://api.example/images/joke/upload/photoImage.jsp?id=" + upload.getString("id");
			synchronized (store) {
				user.put("photo", photo);
			}
			JSONObject answer = JokeServer.result(true, null);
			answer.put("value", photo);
			return answer;
		});
		paths.put("photoImage.jsp", request -> {
			JSONObject upload = store.find("uploads", "id", request.get("id"));
			return upload == null ? null : upload.get("bytes");
		});
		paths.put("photo.json", request -> store.list("photos"));
		paths.put("addrListJson.do", request -> {
			List<JSONObject> addresses = store.where("addresses", "account", request.decrypted("acc"));
			List<JSONObject> answer = new ArrayList<JSONObject>();
			for (JSONObject address : Store.page(addresses, request.getInt("p", 1), request.getInt("ps", 15))) {
				answer.add(address(address));
			}
			return JokeServer.items(answer, addresses.size());
		});
		paths.put("addressJson.do", request -> {
			JSONObject address = defaultAddress(store, request.decrypted("acc"));
			return address == null ? "null" : address(address);
		});
		paths.put("hasDefaultAddrJson.htm",
				request -> JokeServer.result(defaultAddress(store, request.decrypted("acc")) != null, "请先添加收货地址"));
		paths.put("insertAddrJson.do", request -> {
			JSONObject user = store.user(request.decrypted("acc"));
			String refusal = user == null ? "请先登录" : checkAddress(request);
			if (refusal != null) {
				return JokeServer.result(false, refusal);
			}
			JSONObject address = new JSONObject();
			address.put("id", store.nextId());
			address.put("state", defaultAddress(store, user.getString("account")) == null ? 1 : 0);
			address.put("userId", user.getString("id"));
			address.put("qq", "");
			address.put("addTime", (int) (System.currentTimeMillis() / 1000));
			address.put("account", user.getString("account"));
			fill(address, request);
			store.list("addresses").add(address);
			return JokeServer.result(true, null);
		});
		paths.put("updateAddrJson.do", request -> {
			JSONObject address = ownAddress(store, request);
			String refusal = address == null ? "地址不存在" : checkAddress(request);
			if (refusal != null) {
				return JokeServer.result(false, refusal);
			}
			fill(address, request);
			return JokeServer.result(true, null);
		});
		paths.put("setDefAddrJson.do", request -> {
			JSONObject chosen = ownAddress(store, request);
			if (chosen == null) {
				return JokeServer.result(false, "地址不存在");
			}
			synchronized (store) {
				for (JSONObject address : store.where("addresses", "account", chosen.getString("account"))) {
					address.put("state", address == chosen ? 1 : 0);
				}
			}
			return JokeServer.result(true, null);
		});
		paths.put("delAddrJson.do", request -> {
			JSONObject address = ownAddress(store, request);
			if (address == null) {
				return JokeServer.result(false, "地址不存在");
			}
			store.list("addresses").remove(address);
			return JokeServer.result(true, null);
		});
		paths.put("productJson.do", request -> {
			List<JSONObject> goods = request.get("goodsType").isEmpty() ? new ArrayList<JSONObject>(
					store.list("goods").toJavaList(JSONObject.class)) : store.where("goods", "goodsType", request.get("goodsType"));
			return JokeServer.items(Store.page(goods, request.getInt("p", 1), request.getInt("ps", 15)), goods.size());
		});
		paths.put("exchangeJson.do", request -> {
			JSONObject user = store.user(request.decrypted("acc"));
			JSONObject goods = store.find("goods", "id", request.get("goods_id"));
			JSONObject address = store.find("addresses", "id", request.get("addressId"));
			String refusal = user == null ? "请先登录" : goods == null ? "没有这件商品"
					: address == null || !user.getString("account").equals(address.getString("account")) ? "请先添加收货地址" : null;
			synchronized (store) {
				if (refusal == null && user.getIntValue("coin") < goods.getIntValue("needIntegal")) {
					refusal = "招财币不足，暂时无法兑换";
				}
				if (refusal == null) {
					user.put("coin", user.getIntValue("coin") - goods.getIntValue("needIntegal"));
					JSONObject exchange = new JSONObject();
					exchange.put("account", user.getString("account"));
					exchange.put("prizeName", goods.getString("name"));
					exchange.put("imgId", goods.getString("imgId"));
					exchange.put("needIntegal", goods.getIntValue("needIntegal"));
					exchange.put("addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
					exchange.put("isSend", 0);
					store.list("exchanges").add(exchange);
				}
			}
			JSONObject answer = new JSONObject();
			answer.put("errCode", refusal == null ? "1" : "0");
			answer.put("errMsg", refusal);
			return answer;
		});
		paths.put("getLink.htm", request -> {
			List<JSONObject> events = store.where("events", "cid", request.get("id"));
			JSONObject answer = new JSONObject();
			answer.put("total", events.size());
			answer.put("item", events);
			return answer;
		});
		paths.put("lottery.htm", request -> {
			JSONObject user = store.user(request.decrypted("acc"));
			StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>抽奖</title></head><body>");
			page.append(user == null ? "<p>请先登录</p>" : "<p>" + user.getString("nickname") + "，你有 "
					+ user.getIntValue("coin") + " 个招财币</p>");
			page.append("<ul>");
			for (int i = 0; i < store.list("goods").size(); i++) {
				page.append("<li>").append(store.list("goods").getJSONObject(i).getString("name")).append("</li>");
			}
			return page.append("</ul></body></html>").toString();
		});
		paths.put("rjversion.data", request -> {
			JSONObject version = store.data.getJSONObject("version");
			return version.getString("code") + "#=#" + version.getString("name") + "#=#" + version.getString("note");
		});
		paths.put("download.rob", request -> {
			String path = request.get("downLoadPath");
			java.io.File file = JokeServer.file(path.substring(path.lastIndexOf('/') + 1));
			return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		});
	}

	/** Changes one field of the profile; the reason of a refusal, or null. */
	static String update(Store store, JSONObject user, String act, String value) {
		String field;
		Object stored = value;
		if ("name".equals(act)) {
			if (value.isEmpty() || value.length() > 14) {
				return "昵称应为1到14个字";
			}
			JSONObject other = store.find("users", "nickname", value);
			if (other != null && other != user) {
				return "昵称已被使用";
			}
			field = "nickname";
		} else if ("tel".equals(act)) {
			if (!value.matches(PHONE)) {
				return "手机号码格式不正确";
			}
			field = "telnum";
		} else if ("pwd".equals(act)) {
			if (!value.matches(PASSWORD)) {
				return "密码应为6到16位字母或数字";
			}
			field = "password";
		} else if ("sex".equals(act)) {
			if (!value.equals("男") && !value.equals("女")) {
				return "性别只能是男或女";
			}
			field = "sex";
		} else if ("birth".equals(act)) {
			if (!value.matches("\\d{4}-\\d{2}-\\d{2}")) {
				return "出生日期格式不正确";
			}
			field = "birthday";
		} else if ("area".equals(act)) {
			String[] area = value.split("@");
			if (area.length != 2) {
				return "地区格式不正确";
			}
			synchronized (store) {
				user.put("prov", area[0]);
				user.put("city", area[1]);
			}
			return null;
		} else if ("photo".equals(act)) {
			int index = -1;
			try {
				index = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				// refused below
			}
			if (index < 0 || index >= store.list("photos").size()) {
				return "没有这个头像";
			}
			field = "photo";
			stored = store.list("photos").getString(index);
		} else {
			return "不能修改这一项";
		}
		synchronized (store) {
			user.put(field, stored);
		}
		return null;
	}

	/** The refusal the profile screens read: result "0" and errMsg encoded as RSAUtils does. */
	static JSONObject encodedRefusal(String reason) {
		return JokeServer.result(false, Request.encrypt(reason));
	}

	static JSONObject defaultAddress(Store store, String account) {
		for (JSONObject address : store.where("addresses", "account", account)) {
			if (address.getIntValue("state") == 1) {
				return address;
			}
		}
		return null;
	}

	/** The address of the request's id, if it belongs to the request's account. */
	static JSONObject ownAddress(Store store, Request request) {
		JSONObject address = store.find("addresses", "id", request.get("id"));
		return address != null && address.getString("account").equals(request.decrypted("acc")) ? address : null;
	}

	static String checkAddress(Request request) {
		if (request.get("username").isEmpty() || request.get("userAddr").isEmpty()) {
			return "姓名和地址不可以为空";
		}
		return request.get("telNum").matches(PHONE) ? null : "手机号码格式不正确";
	}

	static void fill(JSONObject address, Request request) {
		address.put("username", request.get("username"));
		address.put("userAddr", request.get("userAddr"));
		address.put("telNum", request.get("telNum"));
		address.put("zipCode", request.get("zipCode"));
	}

	/** An address as the client reads it (without the account it is kept under). */
	static JSONObject address(JSONObject address) {
		JSONObject answer = (JSONObject) address.clone();
		answer.remove("account");
		return answer;
	}
}
