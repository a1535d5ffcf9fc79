/*
 * Holds one joke feed entry, with each accessor bound by @JSONField to the JSON key of the same
 * name. It carries the text, picture and video fields plus counts, author and ad fields. Counts
 * are kept as strings exactly as the server sends them. Level, integral, coin, width and height
 * are ints that read as 0 when absent. type and status can never be null, and the native ad object
 * is kept out of both JSON and Java serialization.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 一条笑话(段子、趣图、视频、广告)。fastjson 按下面的 JSON 键填充,也会放进 Intent 传递。
 */
public class JokeInfo implements Serializable {
	/**
	 * Pinned so that adding compatible fields does not make serialized copies unreadable.
	 */
	private static final long serialVersionUID = 4630921875309132218L;

	private String id;
	private String title;// HTML
	private String content;// HTML
	private String pic;// 图片地址,或 readImage.jsp?rid=N;以 #gif 结尾的是动图
	/**
	 * "ad"、"baidu"、"soundDetail" 或分享地址里的详情类型;不为 null。
	 */
	private String type = "";
	/**
	 * "stick" 置顶、"hot" 热门,其他为空串;不为 null。
	 */
	private String status = "";
	/**
	 * Stored as text, so any arithmetic needs parsing first; a missing key leaves null.
	 */
	private String up;// 顶数
	private String down;// 踩数
	private String cmtNum;// 评论数
	private String userId;
	private String userName;
	private String photo;// 头像地址
	private String date;
	private String displayDate;
	private int userLevel;
	private String userTitle;
	private int integral;
	private int coin;
	private String videourl;
	/**
	 * Plain ints: an absent key leaves 0, not null, so 0 also stands for unknown.
	 */
	private int width;
	private int height;
	private String description;
	private String crawlurl;// 广告链接
	/**
	 * 百度原生广告对象(NativeResponse),只在内存里使用,不序列化。
	 */
	private transient Object baiduNatObj;

	/**
	 * The id is a string compared as text, so "7" and "007" are different ids.
	 */
	@JSONField(name = "id")
	public String getId() {
		return id;
	}

	@JSONField(name = "id")
	public void setId(String id) {
		this.id = id;
	}

	@JSONField(name = "title")
	public String getTitle() {
		return title;
	}

	@JSONField(name = "title")
	public void setTitle(String title) {
		this.title = title;
	}

	@JSONField(name = "content")
	public String getContent() {
		return content;
	}

	@JSONField(name = "content")
	public void setContent(String content) {
		this.content = content;
	}

	@JSONField(name = "pic")
	public String getPic() {
		return pic;
	}

	@JSONField(name = "pic")
	public void setPic(String pic) {
		this.pic = pic;
	}

	@JSONField(name = "up")
	public String getUp() {
		return up;
	}

	@JSONField(name = "up")
	public void setUp(String up) {
		this.up = up;
	}

	@JSONField(name = "down")
	public String getDown() {
		return down;
	}

	@JSONField(name = "down")
	public void setDown(String down) {
		this.down = down;
	}

	@JSONField(name = "cmtNum")
	public String getCmtNum() {
		return cmtNum;
	}

	@JSONField(name = "cmtNum")
	public void setCmtNum(String cmtNum) {
		this.cmtNum = cmtNum;
	}

	@JSONField(name = "userId")
	public String getUserId() {
		return userId;
	}

	@JSONField(name = "userId")
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@JSONField(name = "userName")
	public String getUserName() {
		return userName;
	}

	@JSONField(name = "userName")
	public void setUserName(String userName) {
		this.userName = userName;
	}

	@JSONField(name = "photo")
	public String getPhoto() {
		return photo;
	}

	@JSONField(name = "photo")
	public void setPhoto(String photo) {
		this.photo = photo;
	}

	@JSONField(name = "date")
	public String getDate() {
		return date;
	}

	@JSONField(name = "date")
	public void setDate(String date) {
		this.date = date;
	}

	@JSONField(name = "displayDate")
	public String getDisplayDate() {
		return displayDate;
	}

	@JSONField(name = "displayDate")
	public void setDisplayDate(String displayDate) {
		this.displayDate = displayDate;
	}

	@JSONField(name = "userLevel")
	public int getUserLevel() {
		return userLevel;
	}

	@JSONField(name = "userLevel")
	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	@JSONField(name = "userTitle")
	public String getUserTitle() {
		return userTitle;
	}

	@JSONField(name = "userTitle")
	public void setUserTitle(String userTitle) {
		this.userTitle = userTitle;
	}

	@JSONField(name = "integral")
	public int getIntegral() {
		return integral;
	}

	@JSONField(name = "integral")
	public void setIntegral(int integral) {
		this.integral = integral;
	}

	@JSONField(name = "coin")
	public int getCoin() {
		return coin;
	}

	@JSONField(name = "coin")
	public void setCoin(int coin) {
		this.coin = coin;
	}

	@JSONField(name = "videourl")
	public String getVideourl() {
		return videourl;
	}

	@JSONField(name = "videourl")
	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}

	@JSONField(name = "width")
	public int getWidth() {
		return width;
	}

	@JSONField(name = "width")
	public void setWidth(int width) {
		this.width = width;
	}

	@JSONField(name = "height")
	public int getHeight() {
		return height;
	}

	@JSONField(name = "height")
	public void setHeight(int height) {
		this.height = height;
	}

	@JSONField(name = "description")
	public String getDescription() {
		return description;
	}

	@JSONField(name = "description")
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Read from the lowercase crawlurl key; the explicit name keeps it bound if the accessor is
	 * renamed.
	 */
	@JSONField(name = "crawlurl")
	public String getCrawlurl() {
		return crawlurl;
	}

	@JSONField(name = "crawlurl")
	public void setCrawlurl(String crawlurl) {
		this.crawlurl = crawlurl;
	}

	@JSONField(name = "type")
	public String getType() {
		return type;
	}

	/**
	 * A JSON null or an explicit null becomes the empty string, so together with the "" initial
	 * value type is never null and callers can compare directly, for example type.equals("ad").
	 */
	@JSONField(name = "type")
	public void setType(String type) {
		this.type = type == null ? "" : type;
	}

	@JSONField(name = "status")
	public String getStatus() {
		return status;
	}

	/**
	 * Same rule as type: null becomes "", so "hot".equals(status) and status.length() need no null
	 * check.
	 */
	@JSONField(name = "status")
	public void setStatus(String status) {
		this.status = status == null ? "" : status;
	}

	/**
	 * Hidden from fastjson; the field is transient, so after the object passes through Java
	 * serialization this returns null.
	 */
	@JSONField(serialize = false, deserialize = false)
	public Object getBaiduNatObj() {
		return baiduNatObj;
	}

	@JSONField(serialize = false, deserialize = false)
	public void setBaiduNatObj(Object baiduNatObj) {
		this.baiduNatObj = baiduNatObj;
	}
}
