/*
 * Bmob row for one piece of user feedback, carrying the sender's user id, name and phone along
 * with the feedback text, all stored as strings through plain getters and setters.
 */
package com.android.zhangrui.car.bean;

import cn.bmob.v3.BmobObject;

/**
 * 意见反馈
 */
public class Feedback extends BmobObject {

    private String userid;

    private String username;

    private String phone;

    //反馈内容
    private String feedback;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }
}
