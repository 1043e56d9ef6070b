/*
 * Holds APP_ID, a single shared string constant for the app.
 */
package com.android.zhangrui.car.constants;

public class Conf {

    public static final String APP_ID = "YOUR_BMOB_APP_ID";

}
