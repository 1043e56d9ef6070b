/*
 * Exercises the home screen's car list and its buttons under Robolectric. addCar submits the
 * add-car form and can feed the photo picker two faked activity results. cell forces the ListView
 * to build its rows before reading a row's view. The list tests cycle the MainActivity lifecycle
 * and expect the list to reload on return. The other tests check that each home button starts its
 * screen and that resuming without a logged-in user finishes the activity.
 */
package com.android.zhangrui.car;

import static com.android.zhangrui.car.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.UpdateListener;

import com.android.zhangrui.car.activity.*;
import com.android.zhangrui.car.bean.CarInformation;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Opens the add-car form from the home button and submits it with a fixed model and price.
     * With photo set, it taps the image and picks the first dialog item. It then answers two
     * for-result requests in turn, the first with a content Uri and the second with a 150x150
     * bitmap in the data extra. The list test later finds that bitmap by its width.
     */
    private static void addCar(Activity main, String plate, boolean photo) {
        Activity add = startFrom(main, R.id.btn_addcar, AddcarinformationActivity.class);
        if (photo) {
            tap(add, R.id.img_car);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().setData(Uri.parse("content://p/1")));
            shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
            idle();
        }
        type(add, R.id.carnumber, plate);
        type(add, R.id.carmodels, "Golf");
        type(add, R.id.price, "300");
        tap(add, R.id.submit);
        assertEquals("添加成功", toast());
    }

    private static <T extends View> T cell(ListView list, int row, int id) {
        // populateItems puts the adapter's rows into the ListView as children without a real
        // layout pass, so getChildAt can find them.
        shadowOf(list).populateItems();
        return list.getChildAt(row).findViewById(id);
    }

    private static String cellText(ListView list, int row, int id) {
        return ((TextView) cell(list, row, id)).getText().toString();
    }

    @Test
    public void carAddedFromHomeShowsOnReturnAndOpensItsDetails() {
        loggedInUser("secret1");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ListView list = c.get().findViewById(R.id.lv_car);
        assertEquals(0, list.getCount());
        String plate = unique("沪B");
        addCar(c.get(), plate, false);
        // The count check below expects the list to refresh during this full stop, restart and
        // resume trip.
        c.pause().stop().restart().start().resume();
        idle();
        assertEquals(1, list.getCount());
        assertEquals(plate, cellText(list, 0, R.id.carnumber));
        assertEquals("Golf", cellText(list, 0, R.id.carmodels));
        assertEquals("300", cellText(list, 0, R.id.price));
        assertEquals("/天", cellText(list, 0, R.id.classifier));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(CarInformationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(((CarInformation) list.getItemAtPosition(0)).getObjectId(), next.getStringExtra("objectid"));
    }

    @Test
    public void listsOnlyOwnCarsNewestFirstWithStatusColourAndPhoto() throws Exception {
        loggedInUser("secret1");
        String first = unique("粤C");
        // A car is added under one user, then loggedInUser is called again. The empty list
        // asserted below shows that the earlier car is not listed for the user returned by the
        // second call.
        addCar(start(MainActivity.class), first, false);
        loggedInUser("secret1");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ListView list = c.get().findViewById(R.id.lv_car);
        assertEquals(0, list.getCount());
        addCar(c.get(), first, true);
        String second = unique("粤D");
        addCar(c.get(), second, false);
        c.pause().resume();
        idle();
        // Marks row 1 as rented directly through Bmob, bypassing the UI. Because the list is
        // newest first, row 1 is the first-added car. The empty listener ignores the outcome, and
        // the following pause and resume reload the list.
        CarInformation rented = new CarInformation();
        rented.setChoiceid("已出租");
        rented.update(null, ((CarInformation) list.getItemAtPosition(1)).getObjectId(), new UpdateListener() {
            public void onSuccess() {
            }

            public void onFailure(int i, String s) {
            }
        });
        c.pause().resume();
        idle();
        assertEquals(2, list.getCount());
        assertEquals(second, cellText(list, 0, R.id.carnumber));
        assertEquals(first, cellText(list, 1, R.id.carnumber));
        assertEquals("未出租", cellText(list, 0, R.id.choice));
        assertEquals(Color.GREEN, ((TextView) cell(list, 0, R.id.choice)).getCurrentTextColor());
        assertEquals("已出租", cellText(list, 1, R.id.choice));
        assertEquals(Color.RED, ((TextView) cell(list, 1, R.id.choice)).getCurrentTextColor());
        ImageView img = cell(list, 1, R.id.imgcar);
        // Waits until the row's image becomes the 150-pixel-wide bitmap that was returned from the
        // second faked result.
        waitUntil(() -> ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 150);
    }

    @Test
    public void resumingAfterLogoutFinishes() {
        loggedInUser("secret1");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        c.pause();
        BmobUser.logOut(c.get());
        c.resume();
        idle();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void buttonsOpenTheOtherScreens() {
        loggedInUser("secret1");
        Activity main = start(MainActivity.class);
        // ids and screens are parallel arrays: the button at index i must start the activity at
        // index i.
        int[] ids = {R.id.btn_addcar, R.id.btn_order, R.id.btn_customer, R.id.btn_cashbook,
                R.id.btn_discount, R.id.btn_feedback, R.id.btn_myinformation};
        Class<?>[] screens = {AddcarinformationActivity.class, OrderActivity.class, CustomerActivity.class,
                CashbookActivity.class, DiscountActivity.class, FeedbackActivity.class, MyInformationActivity.class};
        for (int i = 0; i < ids.length; i++) {
            tap(main, ids[i]);
            assertEquals(screens[i].getName(), nextStarted(main));
        }
    }
}
