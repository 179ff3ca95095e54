/*
 * A Glide transformation that squares the image to the shorter requested side before rounding its
 * corners. The dp radius becomes pixels once at construction and feeds equals, hashCode and the
 * disk cache key.
 */
package com.project.gugu.music.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Crops the image to a centred square and rounds its corners by the given radius in dp.
 */
public class GlideSquareTransform extends BitmapTransformation {
    private static final String ID = "com.project.gugu.music.utils.GlideSquareTransform";

    private final int radius;

    public GlideSquareTransform(int dp) {
        this.radius = (int) (Resources.getSystem().getDisplayMetrics().density * dp);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // For a 300x200 target the bitmap is cropped to 200x200, so the result can be smaller than
        // the requested size in one dimension.
        int size = Math.min(outWidth, outHeight);
        Bitmap square = TransformationUtils.centerCrop(pool, toTransform, size, size);
        return TransformationUtils.roundedCorners(pool, square, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideSquareTransform && ((GlideSquareTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // A plain sum of the hash and the radius; a collision is harmless because equals still
        // compares the radius.
        return ID.hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
    }
}
