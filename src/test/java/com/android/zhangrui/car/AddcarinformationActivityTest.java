/*
 * Robolectric tests for the add-car screen that drive it through its views with the shared helpers
 * and then read back what the Bmob backend saved. They cover the gallery route from photo dialog
 * to crop to upload and the camera route into the crop. They also cover the form's checks: a
 * duplicate plate, an empty price, a non-integer price, and cancel clearing the fields. Rows
 * persist across tests, so plates come from unique() and each check queries by this user's id and
 * plate.
 */
package com.android.zhangrui.car;

import static com.android.zhangrui.car.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.android.zhangrui.car.activity.AddcarinformationActivity;
import com.android.zhangrui.car.bean.CarInformation;

@RunWith(RobolectricTestRunner.class)
public class AddcarinformationActivityTest {

    /**
     * Collects the cars saved under this user with this plate; findObjects answers through the
     * main Looper, so idle() must run before the list is read, or it would still be empty.
     */
    private static List<CarInformation> cars(String userId, String plate) {
        List<CarInformation> out = new ArrayList<>();
        BmobQuery<CarInformation> q = new BmobQuery<>();
        q.addWhereEqualTo("userid", userId);
        q.addWhereEqualTo("carnumber", plate);
        q.findObjects(null, new FindListener<CarInformation>() {
            public void onSuccess(List<CarInformation> list) {
                out.addAll(list);
            }

            public void onError(int i, String s) {
            }
        });
        idle();
        return out;
    }

    @Test
    public void addsACarWithItsCroppedUploadedPhoto() throws Exception {
        String uid = loggedInUser("secret1").getObjectId();
        Activity add = start(AddcarinformationActivity.class);
        tap(add, R.id.img_car);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The photo dialog offers two items: index 0 picks from the gallery, and index 1 uses the
        // camera (see the next test).
        assertEquals(2, dialog.getItems().length);
        dialog.clickOnItem(0);
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Answering the pick with a content uri must lead straight to a crop request for that same
        // uri.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        // The crop answers with the bitmap in the "data" extra, and the screen must show that
        // exact object.
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        idle();
        assertEquals("照片选择成功", toast());
        ImageView img = add.findViewById(R.id.img_car);
        assertSame(photo, ((BitmapDrawable) img.getDrawable()).getBitmap());

        String plate = unique("京A");
        type(add, R.id.carnumber, plate);
        type(add, R.id.carmodels, "Civic");
        type(add, R.id.price, "200");
        ((Spinner) add.findViewById(R.id.spinner)).setSelection(1);
        idle();
        tap(add, R.id.submit);
        assertEquals("添加成功", toast());
        List<CarInformation> saved = cars(uid, plate);
        assertEquals(1, saved.size());
        CarInformation car = saved.get(0);
        assertEquals("Civic", car.getCarmodels());
        // Price text "200" is stored as an Integer, spinner position 1 becomes the unit "/小时", and
        // a new car starts as 未出租 with the introduction text from resources.
        assertEquals(Integer.valueOf(200), car.getPrice());
        assertEquals("/小时", car.getClassifier());
        assertEquals("未出租", car.getChoiceid());
        assertEquals(add.getString(R.string.carintroduce), car.getCarintroduce());
        assertTrue(car.getImg().startsWith("http://127.0.0.1:"));
        // The last url segment is the file name the photo was written under in external storage;
        // the bytes there must match what the url serves.
        String name = car.getImg().substring(car.getImg().lastIndexOf('/') + 1);
        byte[] written = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), name).toPath());
        assertArrayEquals(written, new URL(car.getImg()).openStream().readAllBytes());
    }

    @Test
    public void cameraPhotoGoesToTheCrop() {
        loggedInUser("secret1");
        Activity add = start(AddcarinformationActivity.class);
        tap(add, R.id.img_car);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent capture = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A camera capture writes to the EXTRA_OUTPUT uri and returns no data intent, so the crop
        // must take its input from that uri.
        shadowOf(add).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(output, crop.getData());
    }

    @Test
    public void duplicatePlateMissingFieldAndCancel() {
        String uid = loggedInUser("secret1").getObjectId();
        Activity add = start(AddcarinformationActivity.class);
        String plate = unique("苏G");
        type(add, R.id.carnumber, plate);
        type(add, R.id.carmodels, "Polo");
        type(add, R.id.price, "150");
        tap(add, R.id.submit);
        assertEquals("添加成功", toast());
        // Same plate with another model: the second submit must be refused, and the row count
        // stays at one.
        type(add, R.id.carmodels, "Other");
        tap(add, R.id.submit);
        assertEquals("该车号已存在", toast());
        assertEquals(1, cars(uid, plate).size());

        String plate2 = unique("苏H");
        type(add, R.id.carnumber, plate2);
        // Clearing price leaves a required field empty, while carmodels is still filled from
        // before.
        type(add, R.id.price, "");
        tap(add, R.id.submit);
        assertEquals("信息填写不全", toast());
        assertEquals(0, cars(uid, plate2).size());
        // A decimal price fails the integer check, and the progress bar must not be left visible
        // afterwards.
        type(add, R.id.price, "12.5");
        tap(add, R.id.submit);
        assertEquals("价格填写有误", toast());
        assertEquals(View.GONE, add.findViewById(R.id.progressbar).getVisibility());
        assertEquals(0, cars(uid, plate2).size());

        // Cancel clears all four text fields, the introduction included.
        tap(add, R.id.cancel);
        for (int id : new int[]{R.id.carnumber, R.id.carmodels, R.id.price, R.id.carintroduce}) {
            assertEquals("", text(add, id));
        }
    }
}
