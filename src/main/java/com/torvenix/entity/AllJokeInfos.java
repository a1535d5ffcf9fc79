/*
 * Serializable wrapper for a joke list, mapped by fastjson from "total" and an "items" array of
 * JokeInfo. total is stored on its own and is not derived from the size of items.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

public class AllJokeInfos implements Serializable {
    private static final long serialVersionUID=1L;
    //总数，笑话条数
    private int total ;
    //Item内容
    private ArrayList<JokeInfo> items ;
    @JSONField(name = "total")
    public int getTotal() {
        return total;
    }
    @JSONField(name = "total")
    public void setTotal(int total) {
        this.total = total;
    }
    @JSONField(name = "items")
    public ArrayList<JokeInfo> getItems() {
        return items;
    }
    @JSONField(name = "items")
    public void setItems(ArrayList<JokeInfo> items) {
        this.items = items;
    }
}
