/*
 * Checks the car detail screen against a car record saved to the store before the activity starts.
 * open saves a car for the logged-in user with the given plate, rent status and image URL, then
 * starts the screen with the saved object id, from which the screen loads the record.
 * uploadedPhoto writes a 150 by 150 bitmap to the cache directory, uploads it and returns its URL,
 * so the first test can recognise the loaded image by its width. The second test points the image
 * at a closed local port, so loading fails and the default drawable is shown.
 */
package com.android.zhangrui.car;

import static com.android.zhangrui.car.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.UploadFileListener;

import com.android.zhangrui.car.activity.CarInformationActivity;
import com.android.zhangrui.car.activity.CarRegistrationActivity;
import com.android.zhangrui.car.bean.CarInformation;
import com.android.zhangrui.car.constants.Utils;

@RunWith(RobolectricTestRunner.class)
public class CarInformationActivityTest {

    private static Activity open(String plate, String status, String img) {
        CarInformation car = new CarInformation();
        car.setUserid(loggedInUser("secret1").getObjectId());
        car.setCarnumber(plate);
        car.setCarmodels("Golf");
        car.setCarintroduce("blue, 5 seats");
        car.setPrice(200);
        car.setClassifier("/天");
        car.setChoiceid(status);
        car.setImg(img);
        // The object id passed to the screen is read only after this save.
        car.save(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarInformationActivity.class);
        return start(CarInformationActivity.class, intent.putExtra("objectid", car.getObjectId()));
    }

    private static String uploadedPhoto() {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String path = Utils.savePhoto(Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888), dir.getPath(), unique("p"));
        BmobFile file = new BmobFile(new File(path));
        // The listener ignores every outcome; idle is called before the URL is read so the queued
        // upload work has run.
        file.uploadblock(null, new UploadFileListener() {
            public void onSuccess() {
            }

            public void onProgress(Integer integer) {
            }

            public void onFailure(int i, String s) {
            }
        });
        idle();
        return file.getFileUrl(null);
    }

    @Test
    public void showsAFreeCarWithItsPhotoAndRentsIt() throws Exception {
        // A unique plate keeps this car apart from cars saved by other tests.
        String plate = unique("浙E");
        Activity info = open(plate, "未出租", uploadedPhoto());
        assertEquals("车号：" + plate, text(info, R.id.title_name));
        assertEquals(plate, text(info, R.id.carnumber));
        assertEquals("Golf", text(info, R.id.carmodels));
        assertEquals("blue, 5 seats", text(info, R.id.carintroduce));
        assertEquals("200/天", text(info, R.id.price));
        ImageView img = info.findViewById(R.id.img_car);
        // The image arrives after the screen has started, so the test waits for a BitmapDrawable
        // instead of checking at once.
        waitUntil(() -> img.getDrawable() instanceof BitmapDrawable);
        assertEquals(150, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, info.findViewById(R.id.thiscar).getVisibility());
        // Renting starts the registration screen with the plate as carid, the extra the
        // registration test uses to prefill its form.
        tap(info, R.id.thiscar);
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(CarRegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(plate, next.getStringExtra("carid"));
    }

    @Test
    public void rentedCarHasNoRentButtonAndAnUnreachablePhotoShowsTheDefault() throws Exception {
        int port;
        // Binding to port 0 picks a free port, and closing the socket right away leaves nothing
        // listening there, so the image request fails.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Activity info = open(unique("浙F"), "已出租", "http://127.0.0.1:" + port + "/car.png");
        assertEquals(View.INVISIBLE, info.findViewById(R.id.thiscar).getVisibility());
        ImageView img = info.findViewById(R.id.img_car);
        waitUntil(() -> img.getDrawable() != null);
        // Comparing constant states checks that the shown drawable came from default_diagram,
        // since it is a different instance from the one getDrawable returns.
        assertSame(info.getDrawable(R.drawable.default_diagram).getConstantState(), img.getDrawable().getConstantState());
    }
}
