/*
 * Bmob row for one rental order, holding the owner's user id, the customer's details, the chosen
 * cars, the pricing inputs and times, and the settlement state. Every field is a String, counts
 * and prices included, so any arithmetic on them must parse the text first and deal with
 * non-numeric values. The getters and setters do no conversion or checking.
 */
package com.android.zhangrui.car.bean;

import cn.bmob.v3.BmobObject;

/**
 * 订单信息
 */
public class OrderInformation extends BmobObject {

    /**
     * objectId of the user who created the order; the test helper order() finds a user's order by
     * this key.
     */
    private String userid;

    //订单状态：未完成 / 已完成
    private String successid;

    //结算总价，未结算为 "0"
    private String totalprice;

    //客户姓名
    private String customername;

    //客户身份证号
    private String ID;

    //客户电话
    private String phonenumber;

    //车辆数
    private String number;

    //已选车号
    private String choicecarnumber;

    //单价合计
    private String price;

    //计价单位
    private String classifier;

    //取车时间
    private String taketime;

    //还车时间
    private String returntime;

    //租用时长
    private String totaltime;

    //折扣优惠
    private String discount;

    //客户照片
    private String img;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getSuccessid() {
        return successid;
    }

    /**
     * The status is stored as text and matched by exact string; nothing here limits it to the two
     * values above.
     */
    public void setSuccessid(String successid) {
        this.successid = successid;
    }

    public String getTotalprice() {
        return totalprice;
    }

    /**
     * Stored as given; the setter does not check that the text is numeric.
     */
    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }

    public String getCustomername() {
        return customername;
    }

    public void setCustomername(String customername) {
        this.customername = customername;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getNumber() {
        return number;
    }

    /**
     * number is a count kept as text, separate from the plate list in choicecarnumber.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    public String getChoicecarnumber() {
        return choicecarnumber;
    }

    public void setChoicecarnumber(String choicecarnumber) {
        this.choicecarnumber = choicecarnumber;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getClassifier() {
        return classifier;
    }

    public void setClassifier(String classifier) {
        this.classifier = classifier;
    }

    public String getTaketime() {
        return taketime;
    }

    public void setTaketime(String taketime) {
        this.taketime = taketime;
    }

    public String getReturntime() {
        return returntime;
    }

    public void setReturntime(String returntime) {
        this.returntime = returntime;
    }

    public String getTotaltime() {
        return totaltime;
    }

    public void setTotaltime(String totaltime) {
        this.totaltime = totaltime;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getImg() {
        return img;
    }

    /**
     * img holds the photo as a string; nothing here checks whether it is a path or a url.
     */
    public void setImg(String img) {
        this.img = img;
    }
}
