/*
 * Checks that submitted feedback is saved with the logged-in user's name and phone and that the
 * screen then closes. After the submit, a query on the store by user id collects the saved entries
 * through its listener; idle lets the query deliver them before the count and fields are checked.
 */
package com.android.zhangrui.car;

import static com.android.zhangrui.car.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.android.zhangrui.car.activity.FeedbackActivity;
import com.android.zhangrui.car.activity.MainActivity;
import com.android.zhangrui.car.bean.Feedback;
import com.android.zhangrui.car.bean._User;

/** Feedback. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void typedFeedbackIsSavedWithTheUserAndScreenCloses() {
        _User user = loggedInUser("secret1");
        Activity a = startFrom(start(MainActivity.class), R.id.btn_feedback, FeedbackActivity.class);

        type(a, R.id.et_word, "请增加夜间还车");
        tap(a, R.id.btn_submit);
        assertEquals("感谢您的反馈", toast());
        assertTrue(a.isFinishing());

        List<Feedback> saved = new ArrayList<>();
        BmobQuery<Feedback> query = new BmobQuery<>();
        // Filtering by user id keeps feedback saved by other tests out of the count.
        query.addWhereEqualTo("userid", user.getObjectId());
        query.findObjects(a, new FindListener<Feedback>() {
            @Override
            public void onSuccess(List<Feedback> list) {
                saved.addAll(list);
            }

            @Override
            public void onError(int i, String s) {
            }
        });
        idle();
        // A single submit must save exactly one entry.
        assertEquals(1, saved.size());
        assertEquals(user.getUsername(), saved.get(0).getUsername());
        assertEquals(user.getMobilePhoneNumber(), saved.get(0).getPhone());
        assertEquals("请增加夜间还车", saved.get(0).getFeedback());
    }
}
