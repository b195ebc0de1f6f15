/*
 * Decodes images at a reduced sample size and scales bitmaps to a target size using crop or fit
 * logic. The decode methods read the image bounds first, then pick an integer inSampleSize from
 * calculateSampleSize before the real decode. createScaledBitmap uses calculateSrcRect and
 * calculateDstRect to draw the chosen part of the source into a new bitmap of the destination
 * size. scale is a separate path that uses a matrix to centre the source in an output bitmap.
 */
package com.norvivia.newlms.Objects;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class ScalingUtilities {


    /**
     * CROP fills the whole target and trims the overflow from the source. FIT keeps the whole
     * source inside the target.
     */
    public enum ScalingLogic {
        CROP, FIT
    }

    /**
     * Utility function for decoding an image file. The decoded bitmap is
     * the smallest available.
     */
    public static Bitmap decodeResource(Resources res, String build,
                                        int dstWidth, int dstHeight, ScalingLogic logic) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without allocating pixels, so the sample
        // size can be chosen before the real decode. Here build is read as a file path.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(build, options);
        // inJustDecodeBounds must be reset, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(options.outWidth,
                options.outHeight, dstWidth, dstHeight, logic);
        // The result is already subsampled but not scaled to the exact target size.
        Bitmap unscaledBitmap = BitmapFactory.decodeFile(build, options);


        return unscaledBitmap;

    }

    /**
     * Utility function for decoding an image resource. The decoded bitmap is
     * the smallest available.
     */
    public static Bitmap decodeResource(Resources res, int resId,
                                        int dstWidth, int dstHeight, ScalingLogic logic) {

        // Decode bounds of input image
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Uses the same two-pass decode as the file variant, reading from a resource id instead of
        // a path.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(options.outWidth,
                options.outHeight, dstWidth, dstHeight, logic);
        Bitmap unscaledBitmap = BitmapFactory.decodeResource(res, resId,
                options);


        return unscaledBitmap;

    }

    /**
     * Utility function for creating a scaled version of an existing bitmap.
     */
    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap,
                                            int dstWidth, int dstHeight, ScalingLogic logic) {

        // The output takes its size from dstRect, so with FIT it can be smaller than the target on
        // one axis. A 400x200 source fitted to 100x100 gives a 100x50 bitmap.
        Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(),
                unscaledBitmap.getHeight(), dstWidth, dstHeight, logic);

        Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(),
                unscaledBitmap.getHeight(), dstWidth, dstHeight, logic);
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(),
                dstRect.height(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(scaledBitmap);
        // Filtered drawing smooths the resampling from srcRect to dstRect.
        canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(
                Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;

    }

    /**
     * Without crop, the target box shrinks on one axis to keep the source's aspect ratio. With
     * crop, the box stays w by h, and the larger scale factor fills it and trims the overflow. A
     * 200x100 source scaled into 100x100 without crop gives sx 0.5 and sy 1.0, so h becomes 50.
     */
    public static Bitmap scale(Bitmap src, int w, int h, boolean crop) {


        float sx = (float) w / (float) src.getWidth();
        float sy = (float) h / (float) src.getHeight();
        if (sx > sy && !crop) {
            w = (int) ((float) h / (src.getHeight()) * src.getWidth());
        } else if (!crop) {
            h = (int) ((float) w / (src.getWidth()) * src.getHeight());

        }
        Bitmap transformBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The factors are recomputed because w or h may have just changed. After the fit
        // adjustment they are nearly equal.
        sx = (float) w / (float) src.getWidth();
        sy = (float) h / (float) src.getHeight();
        if (crop) {
            sx = sy = Math.max(sx, sy);
        }

        float px = w / 2f;
        float py = h / 2f;

        Matrix matrix = new Matrix();

        // The matrix scales about the output centre, and the source is drawn centred on that same
        // point, so the image stays centred after scaling.
        matrix.setScale(sx, sy, px, py);
        Canvas canvas = new Canvas(transformBmp);

        canvas.setMatrix(matrix);
        canvas.drawBitmap(src, px - src.getWidth() / 2, py - src.getHeight() / 2, new Paint(
                Paint.FILTER_BITMAP_FLAG));

        return transformBmp;
    }


    /**
     * FIT divides along the axis that limits the fit, and CROP divides along the other axis, so
     * the decoded image still covers the target after cropping. A 4000x3000 source for 1000x1000
     * gives 4 for FIT and 3 for CROP. A source smaller than the target gives 0, which
     * BitmapFactory treats as 1.
     */
    public static int calculateSampleSize(int srcWidth, int srcHeight,
                                          int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.FIT) {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;

            if (srcAspect > dstAspect) {
                return srcWidth / dstWidth;
            } else {
                return srcHeight / dstHeight;
            }

        } else {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;

            if (srcAspect > dstAspect) {
                return srcHeight / dstHeight;
            } else {
                return srcWidth / dstWidth;
            }

        }

    }

    /**
     * For CROP, cuts a centred region of the source that has the target's aspect ratio. For FIT,
     * the whole source is used. A 400x200 source for a 100x100 target gives a width of 200 and a
     * left edge of 100, so the region is Rect(100, 0, 300, 200).
     */
    public static Rect calculateSrcRect(int srcWidth, int srcHeight,
                                        int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.CROP) {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;

            if (srcAspect > dstAspect) {
                final int srcRectWidth = (int) (srcHeight * dstAspect);
                final int srcRectLeft = (srcWidth - srcRectWidth) / 2;
                return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth,
                        srcHeight);
            } else {
                final int srcRectHeight = (int) (srcWidth / dstAspect);
                final int scrRectTop = (srcHeight - srcRectHeight) / 2;
                return new Rect(0, scrRectTop, srcWidth, scrRectTop
                        + srcRectHeight);
            }

        } else {
            return new Rect(0, 0, srcWidth, srcHeight);
        }
    }

    /**
     * For FIT, one side shrinks to keep the source's aspect ratio, anchored at the top-left
     * corner. For CROP, the region is the full target.
     */
    public static Rect calculateDstRect(int srcWidth, int srcHeight,
                                        int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.FIT) {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;

            if (srcAspect > dstAspect) {
                return new Rect(0, 0, dstWidth, (int) (dstWidth / srcAspect));
            } else {
                return new Rect(0, 0, (int) (dstHeight * srcAspect), dstHeight);
            }

        } else {
            return new Rect(0, 0, dstWidth, dstHeight);
        }
    }
}
