// Stand-in for the Bmob cloud and SDK: an in-process replacement, no network.
// Callbacks are posted to the main thread, never made inside the call.
package cn.bmob.v3.listener;

import java.util.List;

/** T is read from the anonymous subclass's type argument, so always write new FindListener<Row>() { ... }. */
public abstract class FindListener<T> {

    public abstract void onSuccess(List<T> list);

    public abstract void onError(int code, String msg);
}
