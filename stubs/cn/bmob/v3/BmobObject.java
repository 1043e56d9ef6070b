// Stand-in for the Bmob cloud and SDK: an in-process replacement, no network.
// A subclass's declared fields are its columns; rows live in the process-wide store of Cloud.
package cn.bmob.v3;

import android.content.Context;

import java.util.Map;

import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject {

    private String objectId;
    private String createdAt;
    private String updatedAt;

    public String getObjectId() {
        return objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /** Stores this object as a new row and sets its objectId, createdAt and updatedAt. */
    public void save(Context context, SaveListener listener) {
        save(context);
        Cloud.post(() -> listener.onSuccess());
    }

    /** As save(Context, SaveListener), without a callback. */
    public void save(Context context) {
        Map<String, Object> row = Cloud.read(this, false);
        row.remove("objectId");
        row.remove("createdAt");
        row.remove("updatedAt");
        Cloud.write(this, Cloud.insert(Cloud.tableOf(getClass()), row));
    }

    /** Writes the fields that are set on this object into the row with that id. */
    public void update(Context context, String objectId, UpdateListener listener) {
        boolean found = Cloud.update(Cloud.tableOf(getClass()), objectId, Cloud.read(this, true));
        Cloud.post(() -> {
            if (found) {
                listener.onSuccess();
            } else {
                listener.onFailure(Cloud.NOT_FOUND, "object not found for id: " + objectId);
            }
        });
    }

    public void delete(Context context, String objectId, DeleteListener listener) {
        boolean found = Cloud.delete(Cloud.tableOf(getClass()), objectId);
        Cloud.post(() -> {
            if (found) {
                listener.onSuccess();
            } else {
                listener.onFailure(Cloud.NOT_FOUND, "object not found for id: " + objectId);
            }
        });
    }
}
