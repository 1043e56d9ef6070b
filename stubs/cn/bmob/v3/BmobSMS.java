// Stand-in for the Bmob cloud and SDK: an in-process replacement, no network.
// No text message is sent: the code is written to the log (tag "BmobSMS") instead.
package cn.bmob.v3;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.RequestSMSCodeListener;
import cn.bmob.v3.listener.VerifySMSCodeListener;

public class BmobSMS {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** phone -> last code sent to it */
    private static final Map<String, String> LAST_CODE = new HashMap<>();
    /** code -> phone it was sent to, for every code sent */
    private static final Map<String, String> PHONE_OF_CODE = new HashMap<>();
    /** codes already used for a password reset */
    private static final Set<String> USED = new HashSet<>();
    private static int nextSmsId = 1;

    public static void requestSMSCode(Context context, String phone, String template,
                                      RequestSMSCodeListener listener) {
        if (phone == null || !phone.matches("[0-9]{11}")) {
            Cloud.post(() -> listener.done(null, new BmobException(10010, "invalid phone number: " + phone)));
            return;
        }
        int smsId;
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        synchronized (BmobSMS.class) {
            LAST_CODE.put(phone, code);
            PHONE_OF_CODE.put(code, phone);
            USED.remove(code);
            smsId = nextSmsId++;
        }
        Log.i("BmobSMS", "SMS to " + phone + " (" + template + "): verification code " + code);
        Cloud.post(() -> listener.done(smsId, null));
    }

    /** Succeeds when the code is the last one sent to that phone. */
    public static void verifySmsCode(Context context, String phone, String code, VerifySMSCodeListener listener) {
        boolean ok;
        synchronized (BmobSMS.class) {
            ok = code != null && code.equals(LAST_CODE.get(phone));
        }
        BmobException e = ok ? null : new BmobException(207, "sms code is wrong.");
        Cloud.post(() -> listener.done(e));
    }

    /** The phone a code was sent to, or null if it was never sent or was already used for a reset. */
    static synchronized String phoneOfCode(String code) {
        return USED.contains(code) ? null : PHONE_OF_CODE.get(code);
    }

    static synchronized void useCode(String code) {
        USED.add(code);
    }
}
