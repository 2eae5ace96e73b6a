package com.aws.android.fragment.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.aws.android.lib.device.LogImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Loads a photo from its URL into an image view on a thread of its own, scaled to about the
 * screen's width. Downloaded photos are kept in the cache folder "photos" for the next time;
 * clearCache empties it.
 */
public class BitmapLoader {

    private final File cacheDir;

    /**
     * Starts loading when both the view and the URL are given.
     */
    public BitmapLoader(final ImageView imageView, Context context, final String url) {
        cacheDir = new File(context.getCacheDir(), "photos");
        if (imageView == null || url == null)
            return;

        final int size = context.getResources().getDisplayMetrics().widthPixels;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url, size);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null)
                            imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }

    private Bitmap load(String url, int size) {
        File file = new File(cacheDir, Integer.toHexString(url.hashCode()));
        try {
            if (!file.exists()) {
                cacheDir.mkdirs();
                InputStream in = new URL(url).openStream();
                OutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0;)
                        out.write(buf, 0, n);
                } finally {
                    in.close();
                    if (out != null)
                        out.close();
                }
            }
            return decodeFile(file, size, size);
        } catch (IOException e) {
            LogImpl.getLog().error("BitmapLoader: " + url + " - " + e.getMessage());
            file.delete();
            return null;
        }
    }

    public void clearCache() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files)
                f.delete();
        }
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
