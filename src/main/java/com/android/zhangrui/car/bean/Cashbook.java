/*
 * Data holder for one cashbook entry, extending BmobObject; every field is a String read and
 * written unchanged through its getter and setter, with no checks or conversion.
 */
package com.android.zhangrui.car.bean;

import cn.bmob.v3.BmobObject;

/**
 * 记账本
 */
public class Cashbook extends BmobObject {

    private String userid;

    private String payorincome;

    //入帐或出账的金额
    private String cashbookmoney;

    //入帐或出账的时间
    private String cashbooktime;

    //入帐或出账的标题
    private String cashbookname;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPayorincome() {
        return payorincome;
    }

    public void setPayorincome(String payorincome) {
        this.payorincome = payorincome;
    }

    public String getCashbookmoney() {
        return cashbookmoney;
    }

    /**
     * The amount is kept as text, so any sum or comparison must parse it first; the setter accepts
     * any string unchanged.
     */
    public void setCashbookmoney(String cashbookmoney) {
        this.cashbookmoney = cashbookmoney;
    }

    public String getCashbooktime() {
        return cashbooktime;
    }

    public void setCashbooktime(String cashbooktime) {
        this.cashbooktime = cashbooktime;
    }

    public String getCashbookname() {
        return cashbookname;
    }

    public void setCashbookname(String cashbookname) {
        this.cashbookname = cashbookname;
    }
}
