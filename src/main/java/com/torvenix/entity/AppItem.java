/*
 * Serializable record for a downloadable app with public fields read directly; only id has
 * accessors. The five-argument constructor leaves id at 0 and note at null.
 */
package com.torvenix.entity;

import java.io.Serializable;

public class AppItem implements Serializable {

    private static final long serialVersionUID = 1454284521L;
    public int id ;
    public String apkImg ;
    public String apkUrl ;
    public String apkName ;
    public String downloadCount ;
    public String apkSize ;
    public String note ;
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public AppItem() {

    }

    public AppItem(String apkImg, String apkUrl, String apkName,
                   String downloadCount, String apkSize) {
        super();
        this.apkImg = apkImg;
        this.apkUrl = apkUrl;
        this.apkName = apkName;
        this.downloadCount = downloadCount;
        this.apkSize = apkSize;
    }

}
