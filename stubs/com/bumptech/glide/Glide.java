/* Stand-in for Glide, which is not served whole here: downloads the image on a thread, sets it on the main thread,
 * centre-cropped when the options ask for it. */
package com.bumptech.glide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;
import java.net.URL;

public class Glide {
    private final Activity activity;
    private String url;
    private RequestOptions options;

    private Glide(Activity activity) {
        this.activity = activity;
    }

    public static Glide with(Activity activity) {
        return new Glide(activity);
    }

    public Glide load(String url) {
        this.url = url;
        return this;
    }

    public Glide apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    /**
     * Downloads again on every call and keeps no cache, unlike Glide, which caches images in
     * memory and on disk.
     */
    public void into(ImageView view) {
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                activity.runOnUiThread(() -> {
                    if (options != null) {
                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    view.setImageBitmap(bitmap);
                });
            } catch (Exception e) {
                Log.d("Glide", e.toString());
            }
        }).start();
    }
}
