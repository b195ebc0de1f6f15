/*
 * Shrinks photos for upload and decodes images. compressImage calls decodeScaled, which first
 * reads only the image bounds and picks a power-of-two subsample with calculateInSampleSize. It
 * then decodes, scales to the exact target size and rotates as getRotation says, in one matrix.
 * compressImage encodes the result as JPEG. The Base64 and dp helpers stand apart from this chain.
 */
package com.norvivia.newlms.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;

/**
 * Image helpers: scaling a photo down to JPEG bytes for upload, decoding Base64 images and
 * converting dp to pixels.
 */
public class ImageLoadingUtils {

    /** Longest side, in pixels, of an image compressed without a given size. */
    public static final float DEFAULT_MAX_SIZE = 1280f;
    /**
     * Quality on Bitmap.compress's 0 to 100 scale.
     */
    static final int JPEG_QUALITY = 80;

    public static byte[] compressImage(String filePath) {
        return compressImage(filePath, DEFAULT_MAX_SIZE, DEFAULT_MAX_SIZE);
    }

    /**
     * Reads the image at filePath, scales it (keeping its proportions) so that it fits inside
     * maxWidth x maxHeight, turns it upright as its EXIF orientation says, and returns it as JPEG
     * bytes. An image already small enough keeps its size. Returns an empty array when the file
     * cannot be decoded.
     */
    public static byte[] compressImage(String filePath, float maxWidth, float maxHeight) {
        Bitmap bitmap = decodeScaled(filePath, maxWidth, maxHeight);
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bitmap is recycled right after encoding because only the bytes leave the method.
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    static Bitmap decodeScaled(String filePath, float maxWidth, float maxHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // loaded. They are not positive when the file is missing or is not an image, hence the
        // null.
        BitmapFactory.decodeFile(filePath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        // The scale is capped at 1 so small images never grow. For example, 4000x3000 fitted into
        // 1280x1280 gives min(0.32, 0.4267) = 0.32, a target of 1280x960.
        float scale = Math.min(1f, Math.min(maxWidth / bounds.outWidth, maxHeight / bounds.outHeight));
        int targetWidth = Math.max(1, Math.round(bounds.outWidth * scale));
        int targetHeight = Math.max(1, Math.round(bounds.outHeight * scale));

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Subsampling during decoding keeps memory low. For the example,
        // calculateInSampleSize(4000, 3000, 1280, 960) gives 2, so 2000x1500 is decoded and the
        // matrix scales the rest of the way.
        options.inSampleSize = calculateInSampleSize(bounds.outWidth, bounds.outHeight, targetWidth, targetHeight);
        Bitmap decoded = BitmapFactory.decodeFile(filePath, options);
        if (decoded == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        // The scale is measured against the decoded size, which subsampling may have rounded, so
        // the output is exactly the target size. A rotation of 90 or 270 then swaps its width and
        // height, turning 1280x960 into 960x1280.
        matrix.postScale((float) targetWidth / decoded.getWidth(), (float) targetHeight / decoded.getHeight());
        matrix.postRotate(getRotation(filePath));
        Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        // createBitmap may return the same object when the matrix changes nothing; recycling it
        // then would destroy the result.
        if (result != decoded) {
            decoded.recycle();
        }
        return result;
    }

    /**
     * The largest power of two by which the image can be subsampled while staying at least as
     * large as the target size.
     */
    static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Halving goes on only while both sides of the next step still reach the target, so the
        // decoded image is never smaller than the target. For 4000x3000 to 1280x960 the loop stops
        // at 2, since 4000/4 = 1000 is less than 1280.
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    static int getRotation(String filePath) {
        try {
            // A file without EXIF data, or one that cannot be read, gives 0 degrees. Mirrored
            // orientations also fall through to 0.
            int orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) return 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) return 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) return 270;
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Decodes a Base64 image (as the camera picker hands it over); null when it is not one.
     */
    public static Bitmap getBitmapFromString(String base64) {
        try {
            // Text that is not Base64 throws and is caught below. Bytes that are not an image make
            // decodeByteArray return null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    public static int dpToPx(int dp, Context context) {
        // dp is multiplied by the display density and rounded, so 16 dp at density 2.0 gives 32
        // px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
