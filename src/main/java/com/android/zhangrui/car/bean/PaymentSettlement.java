/*
 * Holds one settlement's user id, return time and total price as Strings, extending BmobObject;
 * the accessors read and write the fields unchanged.
 */
package com.android.zhangrui.car.bean;

import cn.bmob.v3.BmobObject;

/**
 * 结算信息
 */
public class PaymentSettlement extends BmobObject {

    private String userid;

    private String returntime;

    /**
     * Stored as text rather than a number, so the setter performs no range or format check.
     */
    private String totalprice;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getReturntime() {
        return returntime;
    }

    public void setReturntime(String returntime) {
        this.returntime = returntime;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }
}
