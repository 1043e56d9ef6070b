// Stand-in for the Bmob cloud and SDK: an in-process replacement, no network.
package cn.bmob.v3;

import android.content.Context;

public class Bmob {

    private static String appId;

    /** Keeps the application id; the in-process cloud needs nothing else. */
    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
