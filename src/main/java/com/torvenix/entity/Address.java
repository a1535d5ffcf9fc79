/*
 * Serializable address record whose getter and setter pairs carry fastjson @JSONField names, so
 * JSON keys map onto fields through the accessors. Only userAddr differs from its key, being read
 * and written as "userAddress". The full constructor fills all nine fields at once, while the
 * no-argument constructor allows an empty instance to be built and then filled through the
 * setters.
 */
package com.torvenix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class Address implements Serializable {

    private String id ;// id
    private int state ;
    private String username ;
    private String userId ;
    private String userAddr ;
    private String telNum ;
    private String qq ;
    private String zipCode ;
    private int addTime ;

    /**
     * Arguments are assigned in parameter order. Seven of the nine are Strings, so two swapped
     * String arguments still compile and land in the wrong fields.
     */
    public Address(String id, int state, String username, String userId,
                   String userAddr, String telNum, String qq, String zipCode,
                   int addTime) {
        super();
        this.id = id;
        this.state = state;
        this.username = username;
        this.userId = userId;
        this.userAddr = userAddr;
        this.telNum = telNum;
        this.qq = qq;
        this.zipCode = zipCode;
        this.addTime = addTime;
    }

    public Address() {
        super();
    }
    @JSONField(name = "id")
    public String getId() {
        return id;
    }
    @JSONField(name = "id")
    public void setId(String id) {
        this.id = id;
    }
    @JSONField(name = "state")
    public int getState() {
        return state;
    }
    @JSONField(name = "state")
    public void setState(int state) {
        this.state = state;
    }
    @JSONField(name = "username")
    public String getUsername() {
        return username;
    }
    @JSONField(name = "username")
    public void setUsername(String username) {
        this.username = username;
    }
    @JSONField(name = "userId")
    public String getUserId() {
        return userId;
    }
    @JSONField(name = "userId")
    public void setUserId(String userId) {
        this.userId = userId;
    }
    /**
     * The key is "userAddress", not "userAddr"; getter and setter carry the same name so a parsed
     * object serializes back under the same key.
     */
    @JSONField(name = "userAddress")
    public String getUserAddr() {
        return userAddr;
    }
    @JSONField(name = "userAddress")
    public void setUserAddr(String userAddr) {
        this.userAddr = userAddr;
    }
    @JSONField(name = "telNum")
    public String getTelNum() {
        return telNum;
    }
    @JSONField(name = "telNum")
    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }
    @JSONField(name = "qq")
    public String getQq() {
        return qq;
    }
    @JSONField(name = "qq")
    public void setQq(String qq) {
        this.qq = qq;
    }
    @JSONField(name = "zipCode")
    public String getZipCode() {
        return zipCode;
    }
    @JSONField(name = "zipCode")
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
    @JSONField(name = "addTime")
    public int getAddTime() {
        return addTime;
    }
    @JSONField(name = "addTime")
    public void setAddTime(int addTime) {
        this.addTime = addTime;
    }
}
