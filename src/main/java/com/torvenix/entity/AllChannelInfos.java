/*
 * Serializable wrapper for a channel list, mapped by fastjson from the "total" key and an "item"
 * array of ChannelInfos.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

public class AllChannelInfos implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID=-2157434352902325389L;
    private ArrayList<ChannelInfos> item ;
    private int total ;
    @JSONField(name = "total")
    public int getTotal() {
        return total;
    }
    @JSONField(name = "total")
    public void setTotal(int total) {
        this.total = total;
    }
    @JSONField(name = "item")
    public ArrayList<ChannelInfos> getItem() {
        return item;
    }
    @JSONField(name = "item")
    public void setItem(ArrayList<ChannelInfos> item) {
        this.item = item;
    }
}
