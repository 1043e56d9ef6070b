/*
 * Declares no fields or methods; it only extends BmobObject.
 */
package com.android.zhangrui.car.bean;

import cn.bmob.v3.BmobObject;

public class Garage extends BmobObject {
}
