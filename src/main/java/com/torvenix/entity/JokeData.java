package com.torvenix.entity;

import android.content.Context;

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
	private static JokeData instance = null;
	
	/**
	 * Lazily creates the single shared instance on the first call; every later call returns that
	 * same object.
	 */
	public static JokeData getInstance() {
		if (instance == null) {
			instance = new JokeData();
		}
		return instance;
	}
	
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
		// Recreates the map if it is ever null, so callers never receive null from this getter.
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
	 * Replaces the map outright; passing null makes getIsUp return null, unlike getIsFavMap.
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
	
	
}
