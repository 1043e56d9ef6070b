// Stand-in for the Bmob cloud and SDK: an in-process replacement, no network.
// Callbacks are posted to the main thread, never made inside the call.
package cn.bmob.v3.listener;

/** T is read from the anonymous subclass's type argument, so always write new GetListener<Row>() { ... }. */
public abstract class GetListener<T> {

    public abstract void onSuccess(T object);

    public abstract void onFailure(int code, String msg);
}
