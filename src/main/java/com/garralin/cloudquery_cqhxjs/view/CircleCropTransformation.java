/*
 * Crops each bitmap Glide loads to a centred circle on a square whose side is the source's shorter
 * edge, ignoring the requested output size. transform hands the work to cropToCircle, and
 * updateDiskCacheKey gives every instance the same cache key, the class name.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CircleCropTransformation extends BitmapTransformation {

    private Bitmap cropToCircle(BitmapPool pool, Bitmap source) {
        if (source == null)
            return null;

        // The square is centred on the longer axis: a 300x200 source gives size 200, x 50 and y 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader bitmap exactly fills the square, so CLAMP never stretches edge pixels;
        // drawing the circle with this paint paints only the pixels inside it.
        paint.setShader(new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(CircleCropTransformation.class.getName().getBytes(CHARSET));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return cropToCircle(pool, toTransform);
    }
}
