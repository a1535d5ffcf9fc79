/*
 * Serializable wrapper that fastjson fills from "total" and "items". Both are typed as
 * EditSystemField, so each key is parsed into that class rather than into a number or a list.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class EditSystemItem implements Serializable {
    private static final long serialVersionUID=9313594623081007L;
    private EditSystemField total;
    private EditSystemField items;
    @JSONField(name = "total")
    public EditSystemField getTotal() {
        return total;
    }
    @JSONField(name = "total")
    public void setTotal(EditSystemField total) {
        this.total = total;
    }
    @JSONField(name = "items")
    public EditSystemField getItems() {
        return items;
    }
    @JSONField(name = "items")
    public void setItems(EditSystemField items) {
        this.items = items;
    }
}
