/*
 * File helper that writes a Bitmap as a PNG under a given directory, creating the directory when
 * needed and removing the file again when writing fails.
 */
package com.android.zhangrui.car.constants;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {

    /**
     * 将图片保存为 dir 目录下的 name.png，返回文件路径；无法保存时返回 null。
     */
    public static String savePhoto(Bitmap photoBitmap, String dir, String name) {
        if (photoBitmap == null) {
            return null;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File photoFile = new File(folder, name + ".png");
        try (FileOutputStream out = new FileOutputStream(photoFile)) {
            // PNG is lossless, so the quality value 100 has no effect; if compress reports failure
            // or the stream throws, the partly written file is deleted below before null is
            // returned.
            if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                out.flush();
                return photoFile.getPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        photoFile.delete();
        return null;
    }
}
