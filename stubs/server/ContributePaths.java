/*
 * Registers the upload, pending-list and verdict handlers: an upload is stored with an empty
 * state, auditJson.do lists such jokes of other users, and userAudit4App.do sets that state to "1"
 * for verdict 1 or "0" for verdicts 2 and 3.
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Contributions and their review: the multipart upload of a joke (with an optional picture), which
 * is kept as pending for its author; the list of pending jokes of others for a verifier; and the
 * verdict, which publishes ("funny") or rejects ("porn", "junk") a pending joke.
 */
public class ContributePaths {

	/** The host of the pictures' full addresses in every joke answer (some rows show only those). */
	static final String IMAGE_HOST = "http://mobileapi1.jokeapp.example/";

	static void register(Map<String, JokeServer.Path> paths, final Store store) {
		paths.put("fileUpload", request -> {
			
			JSONObject user = store.user(request.decrypted("acc"));
			if (user == null) {
				return JokeServer.result(false, "请先登录");
			}
			byte[] picture = request.files.get("img");
			JSONObject joke = new JSONObject();
			joke.put("id", store.nextId());
			joke.put("title", "");
			joke.put("content", request.get("brief"));
			joke.put("pic", "");
			joke.put("width", 0);
			joke.put("height", 0);
			if (picture != null && picture.length > 0) {
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
				if (image == null) {
					return JokeServer.result(false, "图片格式不对");
				}
				store.pictures.put(joke.getString("id"), picture);
				boolean gif = picture.length > 3 && picture[0] == 'G' && picture[1] == 'I' && picture[2] == 'F';
				joke.put("pic", "readImage.jsp?rid=" + joke.getString("id") + (gif ? "#gif" : ""));
				joke.put("width", image.getWidth());
				joke.put("height", image.getHeight());
			} else if (request.get("brief").isEmpty()) {
				return JokeServer.result(false, "内容不能为空");
			}
			joke.put("status", "");
			joke.put("state", "");
			joke.put("up", 0);
			joke.put("down", 0);
			joke.put("type", joke.getString("pic").isEmpty() ? FeedPaths.TEXT : FeedPaths.PICTURE);
			joke.put("userId", user.getString("id"));
			joke.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			joke.put("atArray", request.get("atArray"));
			store.list("jokes").add(joke);
			return JokeServer.result(true, null);
		});
		paths.put("auditJson.do", request -> {
			JSONObject me = store.user(request.decrypted("acc"));
			List<JSONObject> pending = new ArrayList<JSONObject>();
			for (JSONObject joke : store.where("jokes", "state", "")) {
				if (me != null && !me.getString("id").equals(joke.getString("userId"))) {
					pending.add(joke);
				}
			}
			List<JSONObject> answer = new ArrayList<JSONObject>();
			for (JSONObject joke : Store.page(pending, request.getInt("p", 1), request.getInt("ps", 15))) {
				answer.add(FeedPaths.joke(store, joke));
			}
			return JokeServer.items(answer, pending.size());
		});
		paths.put("userAudit4App.do", request -> {
			int verdict = request.getInt("t", 0);
			JSONObject joke = store.joke(request.get("id"));
			if (verdict < 1 || verdict > 3) {
				return JokeServer.result(false, Request.encrypt("审核类型不对<br/>t=" + request.get("t")));
			}
			synchronized (store) {
				if (joke == null || !"".equals(joke.getString("state"))) {
					return JokeServer.result(false, Request.encrypt("这条段子已经审核过了<br/>id=" + request.get("id")));
				}
				joke.put("state", verdict == 1 ? "1" : "0");
			}
			return JokeServer.result(true, null);
		});
	}
}
