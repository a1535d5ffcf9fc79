/*
 * Holds one video entry's details as fastjson parses them: cover image addresses and size, video
 * address, duration texts, title and publish time. Most accessor pairs use a JSON key equal to the
 * field name. Title is the exception: it is read from and written to the key ktitle, so JSON that
 * carries a key named title leaves this field null. The numeric fields default to 0 when their
 * keys are missing.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class VideoDetailInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;// 主键
	/**
	 * The publish time is a long taken just as received; no unit or time-zone conversion happens
	 * here.
	 */
	private long time;// 发布时间
	private String imgfile128;// 封面图地址
	/**
	 * Width and height are ints that default to 0 when missing. A caller that derives a ratio from
	 * them, for example 640 by 0, would divide by zero unless it checks the height first.
	 */
	private int imgwidth;// 封面图宽度
	private int imgheight;// 封面图高度
	/**
	 * Videotime and videotimeshow are two separate strings, and neither is derived from the other
	 * in this class.
	 */
	private String videotime;
	private String imgfile;
	private String videourl;// 视频地址
	private String title;// 视频标题
	private String videotimeshow;// 视频时长
	private String resourcefile;// 视频本该存放的文件夹名称

	@JSONField(name = "videotimeshow")
	public String getVideotimeshow() {
		return videotimeshow;
	}

	@JSONField(name = "videotimeshow")
	public void setVideotimeshow(String videotimeshow) {
		this.videotimeshow = videotimeshow;
	}

	@JSONField(name = "resourcefile")
	public String getResourcefile() {
		return resourcefile;
	}

	@JSONField(name = "resourcefile")
	public void setResourcefile(String resourcefile) {
		this.resourcefile = resourcefile;
	}

	@JSONField(name = "id")
	public String getId() {
		return id;
	}

	@JSONField(name = "id")
	public void setId(String id) {
		this.id = id;
	}

	@JSONField(name = "time")
	public long getTime() {
		return time;
	}

	@JSONField(name = "time")
	public void setTime(long time) {
		this.time = time;
	}

	@JSONField(name = "imgfile128")
	public String getImgfile128() {
		return imgfile128;
	}

	@JSONField(name = "imgfile128")
	public void setImgfile128(String imgfile128) {
		this.imgfile128 = imgfile128;
	}

	@JSONField(name = "imgwidth")
	public int getImgwidth() {
		return imgwidth;
	}

	@JSONField(name = "imgwidth")
	public void setImgwidth(int imgwidth) {
		this.imgwidth = imgwidth;
	}

	@JSONField(name = "imgheight")
	public int getImgheight() {
		return imgheight;
	}

	@JSONField(name = "imgheight")
	public void setImgheight(int imgheight) {
		this.imgheight = imgheight;
	}

	@JSONField(name = "videotime")
	public String getVideotime() {
		return videotime;
	}

	@JSONField(name = "videotime")
	public void setVideotime(String videotime) {
		this.videotime = videotime;
	}

	@JSONField(name = "imgfile")
	public String getImgfile() {
		return imgfile;
	}

	@JSONField(name = "imgfile")
	public void setImgfile(String imgfile) {
		this.imgfile = imgfile;
	}

	@JSONField(name = "videourl")
	public String getVideourl() {
		return videourl;
	}

	@JSONField(name = "videourl")
	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}

	/**
	 * The key ktitle differs from the field name. Changing this annotation, or the matching one on
	 * the setter, changes which JSON key fills the title.
	 */
	@JSONField(name = "ktitle")
	public String getTitle() {
		return title;
	}

	@JSONField(name = "ktitle")
	public void setTitle(String title) {
		this.title = title;
	}
}
