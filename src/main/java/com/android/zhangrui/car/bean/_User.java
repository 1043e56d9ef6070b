package com.android.zhangrui.car.bean;

import cn.bmob.v3.BmobUser;

/**
 * 用户表
 */
public class _User extends BmobUser {
}
