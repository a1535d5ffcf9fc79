/*
 * Turns the list responses into LinkedLists. The three joke-list methods share handleJokeList,
 * which maps each item through handleJokeInfoJsonData. handleCmtJsonData keeps each item as its
 * raw JSON text. handlerReminJsonDate parses each item into a Remind with fastjson and copies its
 * fields onto a JokeInfo. Each list method returns an empty list when "items" is missing or not an
 * array, skips elements that are not objects, and never reads "total".
 */
package com.torvenix.util;

import com.alibaba.fastjson.JSON;
import com.torvenix.entity.JokeInfo;
import com.torvenix.entity.Remind;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心各列表的解析。列表接口都返回 {"total":int,"items":[...]}。
 */
public class JSonUtils {

	private static final String TAG_ITEMS = "items";

	/**
	 * 我的收藏:笑话列表。
	 */
	public static LinkedList<JokeInfo> handleJsonData(JSONObject jsonObject)
			throws UnsupportedEncodingException {
		return handleJokeList(jsonObject);
	}

	/**
	 * 我的投稿、某用户的彩言:笑话列表。
	 */
	public static LinkedList<JokeInfo> handleMyJokeJsonData(JSONObject jsonObject)
			throws UnsupportedEncodingException {
		return handleJokeList(jsonObject);
	}

	/**
	 * 待审核的笑话列表。
	 */
	public static LinkedList<JokeInfo> handleVerifyJsonData(JSONObject jsonObject)
			throws UnsupportedEncodingException {
		return handleJokeList(jsonObject);
	}

	/**
	 * 评论、用户、兑换、商品等列表:每一项原样保留为 JSON 字符串,由 TableScoreAdapter 读取。
	 */
	public static LinkedList<String> handleCmtJsonData(JSONObject jsonObject) {
		LinkedList<String> list = new LinkedList<String>();
		// optJSONArray gives null both when the key is absent and when its value is not an array.
		JSONArray items = jsonObject.optJSONArray(TAG_ITEMS);
		if (items == null) {
			return list;
		}
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item != null) {
				list.add(item.toString());
			}
		}
		return list;
	}

	/**
	 * 提醒列表(评论我的、@我的、顶我的)。每项的键见 entity.Remind:主动方(initiative*)显示为作者,
	 * 主动方的内容为标题,被动方(我的)内容和图片为正文和配图;id 是被评论笑话的 id(rid)。
	 *
	 * @param type comment、at 或 up
	 */
	public static LinkedList<JokeInfo> handlerReminJsonDate(String type, JSONObject jsonObject) {
		LinkedList<JokeInfo> list = new LinkedList<JokeInfo>();
		JSONArray items = jsonObject.optJSONArray(TAG_ITEMS);
		if (items == null) {
			return list;
		}
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item == null) {
				continue;
			}
			Remind remind;
			try {
				// An item fastjson cannot parse is skipped, and the rest of the list is still
				// built.
				remind = JSON.parseObject(item.toString(), Remind.class);
			} catch (com.alibaba.fastjson.JSONException e) {
				e.printStackTrace();
				continue;
			}
			JokeInfo info = new JokeInfo();
			// The joke id comes from rid, so opening the entry shows the joke that was commented
			// on, not the reminder.
			info.setId(remind.getRid());
			info.setUserId(remind.getInitiativeUserId());
			info.setUserName(remind.getInitiativeNickName());
			info.setPhoto(remind.getInitiativePhoto());
			info.setDate(remind.getDate());
			info.setTitle(remind.getInitiativeInfo());
			// A null passive text becomes "", so content is never null; for type "comment" in any
			// case, "hi" becomes "回复了我: hi", and other types keep the text as is.
			String passivity = remind.getPassivityInfo() == null ? "" : remind.getPassivityInfo();
			// 评论提醒的正文写成"回复了我: 原文";原文为空时列表不显示正文
			info.setContent("comment".equalsIgnoreCase(type) ? "回复了我: " + passivity : passivity);
			info.setPic(remind.getPassivityImg());
			info.setWidth(remind.getWidth());
			info.setHeight(remind.getHeight());
			list.add(info);
		}
		return list;
	}

	/**
	 * 一条笑话。键与 fastjson 解析 JokeInfo 时相同;缺少的键得到 null(数字为 0),
	 * JSON 的 null 按 org.json 的习惯得到字符串 "null"。标题和正文保持服务器给出的形式,由显示处解码。
	 * 声明 UnsupportedEncodingException 是为了与调用处的异常处理一致。
	 *
	 * @return jsonObject 为 null 时返回 null
	 */
	public static JokeInfo handleJokeInfoJsonData(JSONObject jsonObject)
			throws UnsupportedEncodingException {
		if (jsonObject == null) {
			return null;
		}
		JokeInfo info = new JokeInfo();
		info.setId(getString(jsonObject, "id"));
		info.setTitle(getString(jsonObject, "title"));
		info.setContent(getString(jsonObject, "content"));
		info.setPic(getString(jsonObject, "pic"));
		info.setType(getString(jsonObject, "type"));
		info.setStatus(getString(jsonObject, "status"));
		info.setUp(getString(jsonObject, "up"));
		info.setDown(getString(jsonObject, "down"));
		info.setCmtNum(getString(jsonObject, "cmtNum"));
		info.setUserId(getString(jsonObject, "userId"));
		info.setUserName(getString(jsonObject, "userName"));
		info.setPhoto(getString(jsonObject, "photo"));
		info.setDate(getString(jsonObject, "date"));
		info.setDisplayDate(getString(jsonObject, "displayDate"));
		// optInt gives 0 for a missing or non-numeric value and converts numeric strings, so "12"
		// becomes 12.
		info.setUserLevel(jsonObject.optInt("userLevel"));
		info.setUserTitle(getString(jsonObject, "userTitle"));
		info.setIntegral(jsonObject.optInt("integral"));
		info.setCoin(jsonObject.optInt("coin"));
		info.setVideourl(getString(jsonObject, "videourl"));
		info.setWidth(jsonObject.optInt("width"));
		info.setHeight(jsonObject.optInt("height"));
		info.setDescription(getString(jsonObject, "description"));
		info.setCrawlurl(getString(jsonObject, "crawlurl"));
		return info;
	}

	private static LinkedList<JokeInfo> handleJokeList(JSONObject jsonObject)
			throws UnsupportedEncodingException {
		LinkedList<JokeInfo> list = new LinkedList<JokeInfo>();
		JSONArray items = jsonObject.optJSONArray(TAG_ITEMS);
		if (items == null) {
			return list;
		}
		for (int i = 0; i < items.length(); i++) {
			// A non-object element gives null from optJSONObject, which handleJokeInfoJsonData
			// passes back as null, so the loop skips it.
			JokeInfo info = handleJokeInfoJsonData(items.optJSONObject(i));
			if (info != null) {
				list.add(info);
			}
		}
		return list;
	}

	private static String getString(JSONObject jsonObject, String key) {
		// optString alone would return "" for a missing key; the has check keeps a missing key as
		// null.
		return jsonObject.has(key) ? jsonObject.optString(key) : null;
	}
}
