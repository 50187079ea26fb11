/*
 * Decodes images in two passes: the first reads only their dimensions, and the second decodes with
 * a power-of-two subsample chosen by calculateInSampleSize, so large photos are never loaded at
 * full size. decodeSampledImage turns a content URI into JPEG bytes, decodeByteArray turns bytes
 * back into a bitmap, and scaleBitmap sets an exact size afterwards.
 */
package com.telnonix.mobile.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes and scales images at about the size they are shown or uploaded at.
 */
public class ImageUtils {

    /**
     * Reads the image behind uri, subsampled towards reqWidth x reqHeight, as JPEG bytes. Returns
     * null when it cannot be read.
     */
    public static byte[] decodeSampledImage(Uri uri, ContentResolver contentResolver, Context context, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
            // allocates no pixels.
            options.inJustDecodeBounds = true;
            InputStream in = contentResolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            in = contentResolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The result is always JPEG at quality 90 whatever the source format, so any
            // transparency is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Returns null for null or undecodable data.
     */
    public static Bitmap decodeByteArray(byte[] data, int reqWidth, int reqHeight) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Returns source itself when it already has the size, else a new bitmap; source is never
     * recycled here (the caller does that).
     */
    public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
        if (source.getWidth() == width && source.getHeight() == height) {
            // No copy is made when the size already matches, so the caller must not recycle source
            // while still using the result.
            return source;
        }
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    // The largest power of two that keeps both sides at or above the requested size.
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Example: a 4000 x 3000 image with a 1000 x 700 request gives 2, then 4, since 1000 x 750
        // still covers the request. A factor of 8 would give 500 wide, so the result is 4.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
