// Stand-in for the Bmob cloud and SDK: an in-process replacement, no network.
// Users are rows of the shared "_User" table. The current user's objectId is kept in the
// context's SharedPreferences "bmob_stand_in"; it only counts while that row exists in this process.
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.ResetPasswordByCodeListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

/**
 * Stores users as rows of the in-process "_User" table, and login and getCurrentUser copy the
 * stored row, password included, into a BmobUser. Because the saved objectId counts only while its
 * row exists in this process, a login is gone after the process restarts, unlike the Bmob SDK,
 * which keeps the logged-in user cached on the device.
 */
public class BmobUser extends BmobObject {

    private static final String PREFS = "bmob_stand_in";
    private static final String CURRENT = "currentUserId";
    private static final String TABLE = "_User";

    private String username;
    private String password;
    private String mobilePhoneNumber;
    private Boolean mobilePhoneNumberVerified;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public Boolean getMobilePhoneNumberVerified() {
        return mobilePhoneNumberVerified;
    }

    public void setMobilePhoneNumberVerified(Boolean mobilePhoneNumberVerified) {
        this.mobilePhoneNumberVerified = mobilePhoneNumberVerified;
    }

    /** Stores this user as a new row unless the username is empty or taken. Does not log in. */
    public void signUp(Context context, SaveListener listener) {
        BmobException error = null;
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            error = new BmobException(304, "username or password is empty.");
        } else {
            synchronized (Cloud.class) {
                if (findByName(username) != null) {
                    error = new BmobException(202, "username '" + username + "' already taken.");
                } else {
                    save(context);
                }
            }
        }
        BmobException e = error;
        Cloud.post(() -> {
            if (e == null) {
                listener.onSuccess();
            } else {
                listener.onFailure(e.getErrorCode(), e.getMessage());
            }
        });
    }

    /** Username and password must match a stored user, who then becomes the current user. */
    public void login(Context context, SaveListener listener) {
        Map<String, Object> row = findByName(username);
        boolean ok = row != null && password != null && password.equals(row.get("password"));
        if (ok) {
            Cloud.write(this, row);
            prefs(context).edit().putString(CURRENT, (String) row.get("objectId")).apply();
        }
        Cloud.post(() -> {
            if (ok) {
                listener.onSuccess();
            } else {
                listener.onFailure(101, "username or password incorrect.");
            }
        });
    }

    /** A new BmobUser with the stored fields of the logged-in user, or null when nobody is logged in. */
    public static BmobUser getCurrentUser(Context context) {
        Map<String, Object> row = currentRow(context);
        if (row == null) {
            return null;
        }
        BmobUser user = new BmobUser();
        Cloud.write(user, row);
        return user;
    }

    public static void logOut(Context context) {
        prefs(context).edit().remove(CURRENT).apply();
    }

    public static void updateCurrentUserPassword(Context context, String oldPwd, String newPwd,
                                                 UpdateListener listener) {
        Map<String, Object> row = currentRow(context);
        BmobException error = null;
        if (row == null) {
            error = new BmobException(206, "no user is logged in.");
        } else if (oldPwd == null || !oldPwd.equals(row.get("password"))) {
            error = new BmobException(210, "old password incorrect.");
        } else {
            Cloud.update(TABLE, (String) row.get("objectId"), passwordChange(newPwd));
        }
        BmobException e = error;
        Cloud.post(() -> {
            if (e == null) {
                listener.onSuccess();
            } else {
                listener.onFailure(e.getErrorCode(), e.getMessage());
            }
        });
    }

    /** Sets the new password of the user(s) whose phone the code was sent to; each code works once. */
    public static void resetPasswordBySMSCode(Context context, String code, String newPassword,
                                              ResetPasswordByCodeListener listener) {
        BmobException error = null;
        synchronized (Cloud.class) {
            String phone = BmobSMS.phoneOfCode(code);
            int changed = 0;
            if (phone != null) {
                for (Cloud.Row r : Cloud.rows(TABLE)) {
                    if (phone.equals(r.values.get("mobilePhoneNumber"))) {
                        Cloud.update(TABLE, (String) r.values.get("objectId"), passwordChange(newPassword));
                        changed++;
                    }
                }
            }
            if (phone == null) {
                error = new BmobException(207, "sms code is wrong or already used.");
            } else if (changed == 0) {
                error = new BmobException(101, "no user has the phone number " + phone + ".");
            } else {
                BmobSMS.useCode(code);
            }
        }
        BmobException e = error;
        Cloud.post(() -> listener.done(e));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Map<String, Object> currentRow(Context context) {
        String id = prefs(context).getString(CURRENT, null);
        return id == null ? null : Cloud.get(TABLE, id);
    }

    private static Map<String, Object> findByName(String name) {
        if (name == null) {
            return null;
        }
        List<Cloud.Row> rows = Cloud.rows(TABLE);
        for (Cloud.Row r : rows) {
            if (name.equals(r.values.get("username"))) {
                return r.values;
            }
        }
        return null;
    }

    private static Map<String, Object> passwordChange(String newPassword) {
        Map<String, Object> change = new HashMap<>();
        change.put("password", newPassword);
        return change;
    }
}
