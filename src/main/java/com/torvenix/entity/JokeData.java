/*
 * Keeps in-memory state that screens share through one lazily created instance. This state covers
 * the current picture lists, favourite, up-vote, down-vote and single up-or-down flags, search
 * results, voice joke lists, search history and a shared image loader. Callers get the instance
 * through getInstance and then read or replace each piece. Nothing here is written to storage, so
 * the maps start empty in each process. The Boolean maps take string keys that the callers choose.
 */
package com.torvenix.entity;

import android.content.Context;

import com.torvenix.util.AsynImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @Description: 缓存的图片信息。
 */
public class JokeData {
	
	private List<JokeInfo> picsItems;//图片
	private List<JokeInfo> defaultPicsItems;//封面映射图片
	private Context context;
	//存储本地收藏的图片。
	private HashMap<String, Boolean> isFavMap = new HashMap<String, Boolean>();
	//存储本地图片是否顶过。
	private HashMap<String, Boolean> isUp = new HashMap<String, Boolean>();
	//存储本地图片是否踩过。
	private HashMap<String, Boolean> isDown = new HashMap<String, Boolean>();
	private List<String> keys = new ArrayList<String>();
	//存储本地图片是否顶或踩过(趣图详情页,顶踩只能一次)。
	private HashMap<String, Boolean> isUpDown = new HashMap<String, Boolean>();
	//搜索结果
	private List<JokeInfo> items;
	//有声笑话列表
	private List<VoiceJokeInfo> voiceItems;
	//搜索历史,键和值都是搜索词;顺序记在 keys 里。
	private HashMap<String, String> historyWords = new HashMap<String, String>();
	//列表页共用的图片加载器
	private AsynImageLoader imageLoader;
	private static JokeData instance = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static JokeData getInstance() {
		if (instance == null) {
			instance = new JokeData();
		}
		return instance;
	}
	
	/**
	 * The constructor is private, so instances come only from getInstance.
	 */
	private JokeData() {
		super();
	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * @param context the context to set
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * @return the picsItems
	 */
	public List<JokeInfo> getPicsItems() {
		return picsItems;
	}

	/**
	 * @param picsItems the picsItems to set
	 */
	public void setPicsItems(List<JokeInfo> picsItems) {
		this.picsItems = picsItems;
	}

	/**
	 * @return the isFavMap
	 */
	public HashMap<String, Boolean> getIsFavMap() {
		// Puts a new empty map in place when the field is null, so this method always returns a
		// map that callers can read from or put into.
		if (isFavMap == null) {
			this.isFavMap = new HashMap<String, Boolean>();
		}
		return isFavMap;
	}

	/**
	 * @return the defaultPicsItems
	 */
	public List<JokeInfo> getDefaultPicsItems() {
		return defaultPicsItems;
	}

	/**
	 * @param defaultPicsItems the defaultPicsItems to set
	 */
	public void setDefaultPicsItems(List<JokeInfo> defaultPicsItems) {
		this.defaultPicsItems = defaultPicsItems;
	}

	public HashMap<String, Boolean> getIsUp() {
		return isUp;
	}

	/**
	 * Replaces the whole map, and later getIsUp calls return the passed object itself; passing
	 * null makes getIsUp return null.
	 */
	public void setIsUp(HashMap<String, Boolean> isUp) {
		this.isUp = isUp;
	}

	public HashMap<String, Boolean> getIsDown() {
		return isDown;
	}

	public void setIsDown(HashMap<String, Boolean> isDown) {
		this.isDown = isDown;
	}
	
	
	public HashMap<String, Boolean> getIsUpDown() {
		return isUpDown;
	}

	public void setItems(List<JokeInfo> items) {
		this.items = items;
	}

	public void setVoiceItems(List<VoiceJokeInfo> voiceItems) {
		this.voiceItems = voiceItems;
	}

	/**
	 * Returns the live map rather than a copy, so callers' puts and removes change the shared
	 * history directly. When a word is added or removed here, keep the list from getKeys in step.
	 */
	public HashMap<String, String> getHistoryWords() {
		return historyWords;
	}

	/**
	 * 搜索历史的顺序(与 getHistoryWords 的键一一对应)。
	 */
	public List<String> getKeys() {
		return keys;
	}

	/**
	 * 未设置时返回共享的 AsynImageLoader。
	 */
	public AsynImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = AsynImageLoader.getInstance();
		}
		return imageLoader;
	}

	public void setImageLoader(AsynImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}
}
