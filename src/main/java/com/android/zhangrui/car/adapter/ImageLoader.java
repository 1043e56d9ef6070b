/*
 * Downloads an image over HTTP off the main thread and sets it on an ImageView, guarding against
 * recycled views through the view's tag. showAsyncTask tags the view with the url and starts an
 * AsyncTask whose background step calls getBitmapFromUrl. Its onPostExecute sets the bitmap only
 * if the tag still matches.
 */
package com.android.zhangrui.car.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程中按 url 下载图片并显示到 ImageView。
 */
public class ImageLoader {

    /**
     * 记下 ImageView 当前要显示的 url，行被复用给别的 url 时旧图片不再设置。
     */
    public void showAsyncTask(ImageView imageView, String url) {
        imageView.setTag(url);
        new ImageAsyncTask(imageView, url).execute(url);
    }

    /**
     * Any failure, such as a bad url, an I/O error or data that cannot be decoded, yields null,
     * which onPostExecute treats as nothing to show; the connection is disconnected on every path.
     */
    private Bitmap getBitmapFromUrl(String urlString) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlString).openConnection();
            InputStream is = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private class ImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView mImageView;
        private String mUrl;

        ImageAsyncTask(ImageView imageView, String url) {
            mImageView = imageView;
            mUrl = url;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return getBitmapFromUrl(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && mUrl.equals(mImageView.getTag())) {
                mImageView.setImageBitmap(bitmap);
            }
        }
    }
}
