/*
 * A Glide transformation that keeps the bitmap's size and redraws it as a rounded rectangle whose
 * corner radius comes from a dp value. The result comes from the bitmap pool or is freshly
 * allocated as ARGB_8888. The source is painted through a shader, so pixels outside the rounded
 * corners are not drawn.
 */
package com.zalneria.frame.transform;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

//圆角
public class RoundedCornerTransform extends BitmapTransformation {

    /**
     * Corner radius in pixels, computed once in the constructor.
     */
    private float radius = 0f;

    public RoundedCornerTransform() {
        // The default corner radius is 4 dp.
        this(4);
    }

    public RoundedCornerTransform(int dp) {
        // Uses the system display density, not that of a given Context; at density 2.0, 4 dp gives
        // an 8 px radius.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, toTransform);
    }

    @Override public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {

        if (source == null) {
            return null;
        }

        int w = source.getWidth();
        int h = source.getHeight();
        // Sized to the source rather than to outWidth and outHeight, so the output keeps the
        // source's dimensions.
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // With CLAMP, the shader maps the source one-to-one from the canvas origin, matching the
        // rectangle below.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // Example: a 100x60 source with an 8 px radius is drawn fully, except an 8 px
        // quarter-circle cut at each corner.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }
}
