// Stand-in for the Bmob cloud and SDK: an in-process replacement, no network.
// Callbacks are posted to the main thread, never made inside the call.
package cn.bmob.v3.listener;

public abstract class DeleteListener {

    public abstract void onSuccess();

    public abstract void onFailure(int code, String msg);
}
