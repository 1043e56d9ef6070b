// Stand-in for the Bmob cloud and SDK: an in-process replacement, no network.
// Callbacks are posted to the main thread, never made inside the call.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class ResetPasswordByCodeListener {

    /** e is null on success. */
    public abstract void done(BmobException e);
}
