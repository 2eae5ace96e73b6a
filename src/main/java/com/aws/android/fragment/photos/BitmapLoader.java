package com.aws.android.fragment.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/**
 * Loads photos into image views. Only the file decoding is written yet; it keeps no cache.
 */
public class BitmapLoader {

    public BitmapLoader(ImageView imageView, Context context, String url) {
    }

    public void clearCache() {
    }

    /**
     * Decodes the file scaled down by a power of two to about the given size; null if it cannot
     * be read.
     */
    public static Bitmap decodeFile(File file, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= width && bounds.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
