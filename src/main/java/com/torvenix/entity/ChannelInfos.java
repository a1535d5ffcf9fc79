/*
 * Serializable record for one channel entry, filled by fastjson through getter and setter pairs
 * whose @JSONField names match the field names exactly. All sixteen fields, including identifiers,
 * order numbers and times, are Strings, so any numeric or date meaning is left to the code that
 * reads them. Instances form the item list held by AllChannelInfos.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ChannelInfos implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID=-7251069914023942303L;
    private String id;
    private String description;
    /**
     * startTime and endTime are plain text, so comparing two of them compares strings rather than
     * times unless the reader parses them first.
     */
    private String startTime;
    private String endTime;
    private String itemType;
    /**
     * Held as a String, so sorting on orderNo orders lexically; for example "10" sorts before "9".
     */
    private String orderNo;
    private String tabBaseChannel;
    private String title;
    private String versionTwoTitle;
    private String imageUrl;
    private String brief;
    private String inputUser;
    private String submitDate;
    /**
     * categoryId, channelId and itemId are Strings as well, so equality checks on them must use
     * equals rather than ==.
     */
    private String categoryId;
    private String channelId;
    private String itemId;

    /**
     * Each getter and setter below names the same key, so a round trip through fastjson writes a
     * field back under the key it was read from.
     */
    @JSONField(name = "id")
    public String getId() {
        return id;
    }
    @JSONField(name = "id")
    public void setId(String id) {
        this.id = id;
    }
    @JSONField(name = "description")
    public String getDescription() {
        return description;
    }
    @JSONField(name = "description")
    public void setDescription(String description) {
        this.description = description;
    }
    @JSONField(name = "startTime")
    public String getStartTime() {
        return startTime;
    }
    @JSONField(name = "startTime")
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
    @JSONField(name = "endTime")
    public String getEndTime() {
        return endTime;
    }
    @JSONField(name = "endTime")
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
    @JSONField(name = "itemType")
    public String getItemType() {
        return itemType;
    }
    @JSONField(name = "itemType")
    public void setItemType(String itemType) {
        this.itemType = itemType;
    }
    @JSONField(name = "orderNo")
    public String getOrderNo() {
        return orderNo;
    }
    @JSONField(name = "orderNo")
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
    @JSONField(name = "tabBaseChannel")
    public String getTabBaseChannel() {
        return tabBaseChannel;
    }
    @JSONField(name = "tabBaseChannel")
    public void setTabBaseChannel(String tabBaseChannel) {
        this.tabBaseChannel = tabBaseChannel;
    }
    @JSONField(name = "title")
    public String getTitle() {
        return title;
    }
    @JSONField(name = "title")
    public void setTitle(String title) {
        this.title = title;
    }
    @JSONField(name = "versionTwoTitle")
    public String getVersionTwoTitle() {
        return versionTwoTitle;
    }
    @JSONField(name = "versionTwoTitle")
    public void setVersionTwoTitle(String versionTwoTitle) {
        this.versionTwoTitle = versionTwoTitle;
    }
    @JSONField(name = "imageUrl")
    public String getImageUrl() {
        return imageUrl;
    }
    @JSONField(name = "imageUrl")
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    @JSONField(name = "brief")
    public String getBrief() {
        return brief;
    }
    @JSONField(name = "brief")
    public void setBrief(String brief) {
        this.brief = brief;
    }
    @JSONField(name = "inputUser")
    public String getInputUser() {
        return inputUser;
    }
    @JSONField(name = "inputUser")
    public void setInputUser(String inputUser) {
        this.inputUser = inputUser;
    }
    @JSONField(name = "submitDate")
    public String getSubmitDate() {
        return submitDate;
    }
    @JSONField(name = "submitDate")
    public void setSubmitDate(String submitDate) {
        this.submitDate = submitDate;
    }
    @JSONField(name = "categoryId")
    public String getCategoryId() {
        return categoryId;
    }
    @JSONField(name = "categoryId")
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
    @JSONField(name = "channelId")
    public String getChannelId() {
        return channelId;
    }
    @JSONField(name = "channelId")
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
    @JSONField(name = "itemId")
    public String getItemId() {
        return itemId;
    }
    @JSONField(name = "itemId")
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
