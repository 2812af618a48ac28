/*
 * A Glide transformation that cuts the centered square out of a bitmap and draws it as an
 * antialiased circle on an ARGB_8888 bitmap of that size. The requested outWidth and outHeight are
 * ignored, so the output side always equals the source's shorter side.
 */
package com.zalneria.frame.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CircleCrop extends BitmapTransformation {

    public CircleCrop(Context context) {
        super();
    }

    @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return cropCircle(pool, toTransform);
    }

    @Override public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    private static Bitmap cropCircle(BitmapPool pool, Bitmap source) {

        if (source == null) {
            return null;
        }

        // Example: a 300x200 source gives size 200, x = 50 and y = 0, so 50 px are trimmed from
        // each side.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // The pool may hand back a recycled bitmap of this size; when it returns null, a fresh one
        // is allocated.
        Bitmap result = pool.get(size,size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader paints squared from the canvas origin, which lines it up with the circle
        // drawn below.
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // For size 200, r = 100 draws a circle centered at (100, 100) that touches all four edges
        // and leaves the corners undrawn.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

}
