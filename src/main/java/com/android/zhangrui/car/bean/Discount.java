/*
 * Bmob row for one discount offer: the text of the offer and the objectId of the user it belongs
 * to.
 */
package com.android.zhangrui.car.bean;

import cn.bmob.v3.BmobObject;

/**
 * 折扣优惠
 */
public class Discount extends BmobObject {

    private String userid;

    //折扣优惠内容
    private String discount;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }
}
