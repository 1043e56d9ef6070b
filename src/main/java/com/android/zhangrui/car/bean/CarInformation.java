/*
 * Plain record of one car, extending BmobObject from the Bmob SDK; each private field is read and
 * written unchanged through its getter and setter. CarInformationAdapter reads img, price,
 * choiceid, carnumber, carmodels and classifier to fill a list row.
 */
package com.android.zhangrui.car.bean;

import cn.bmob.v3.BmobObject;

/**
 * 汽车信息表
 */
public class CarInformation extends BmobObject {


    //车辆图片
    private String img;

    /**
     * Held as an Integer object rather than an int; CarInformationAdapter converts it with
     * toString before display.
     */
    private Integer price;

    /**
     * CarInformationAdapter compares this against the exact text 已出租 to colour the row's status
     * red or green.
     */
    private String choiceid;

    //车牌号
    private String carnumber;

    //车款式
    private String carmodels;

    //车辆介绍
    private String carintroduce;

    //车辆分类
    private String classifier;

    private String userid;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public String getChoiceid() {
        return choiceid;
    }

    public void setChoiceid(String choiceid) {
        this.choiceid = choiceid;
    }

    public String getCarnumber() {
        return carnumber;
    }

    public void setCarnumber(String carnumber) {
        this.carnumber = carnumber;
    }

    public String getCarmodels() {
        return carmodels;
    }

    public void setCarmodels(String carmodels) {
        this.carmodels = carmodels;
    }

    public String getCarintroduce() {
        return carintroduce;
    }

    public void setCarintroduce(String carintroduce) {
        this.carintroduce = carintroduce;
    }

    public String getClassifier() {
        return classifier;
    }

    public void setClassifier(String classifier) {
        this.classifier = classifier;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
