/*
 * Rebuilds the in-memory favorite marks (the isFav map of the JokeData singleton, keyed by joke
 * id) from the server, and empties them on request. loadFavData reads the stored account, encodes
 * it with RSAUtils.encrypt, clears the map, then asks JokeProcess.getMyFav for pages 1, 2, … until
 * a stop condition holds. clearMyFav only empties that same shared map.
 */
package com.torvenix.util;

import android.content.Context;

import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.AllJokeInfos;
import com.torvenix.entity.JokeData;
import com.torvenix.entity.JokeInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 本地的收藏标记(JokeData.getIsFavMap,键为笑话 id):登录后从服务器载入,退出登录时清空。
 */
public class FavUtil {

	private static final String MY_FAV_URL = "http://api.example/joke/myFavJson.do?c=sms&ps=";
	private static final int PAGE_SIZE = 15;

	/**
	 * 逐页读取当前账号的收藏,把每条的 id 记入收藏表。在后台线程调用。
	 */
	public static void loadFavData(Context context) {
		if (context == null) {
			return;
		}
		String account = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE).getString("mi_account", null);
		if (account == null) {
			return;
		}
		String acc = RSAUtils.encrypt(account);
		HashMap<String, Boolean> favMap = JokeData.getInstance().getIsFavMap();
		// Cleared before the first request, so a failed or empty first page leaves no joke marked.
		favMap.clear();
		int loaded = 0;
		for (int page = 1;; page++) {
			AllJokeInfos infos = JokeProcess.getMyFav(MY_FAV_URL + PAGE_SIZE + "&p=" + page + "&acc=" + acc);
			if (infos == null || infos.getItems() == null || infos.getItems().isEmpty()) {
				break;
			}
			List<JokeInfo> items = infos.getItems();
			int added = 0;
			for (JokeInfo item : items) {
				// put returns null only for an id not already in the map, so added counts ids new
				// to this run; a page of repeats gives 0 and ends the loop.
				if (item != null && item.getId() != null && favMap.put(item.getId(), true) == null) {
					added++;
				}
			}
			loaded += items.size();
			// 最后一页,或服务器重复返回同样的内容时停止
			if (items.size() < PAGE_SIZE || added == 0
					|| (infos.getTotal() > 0 && loaded >= infos.getTotal())) {
				break;
			}
		}
	}

	/**
	 * 清空本地的收藏标记。
	 */
	public static void clearMyFav() {
		JokeData.getInstance().getIsFavMap().clear();
	}
}
