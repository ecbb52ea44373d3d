/*
 * Shrinks an image file so that neither side exceeds 1280 pixels, keeping its aspect ratio. It
 * turns the image by its EXIF orientation and saves it as a JPEG in the app's folder on external
 * storage. compressImage reads the bounds first, picks a subsample factor with
 * calculateInSampleSize and decodes. It then redraws the image onto a bitmap of the exact target
 * size, rotates it and writes it to a path from buildCacheFilePath, returning that path. It
 * returns null if decoding, allocation or writing fails.
 */
package com.velrotix.accounting.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageCompressor {
    public static final String compressImage(Context context, String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        Bitmap scaledBitmap = null;
        BitmapFactory.decodeFile(imagePath, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        float srcWidth = (float)actualWidth;
        float srcHeight = (float)actualHeight;
        float imageRatio = srcWidth / srcHeight;
        float maxRatio = 1.0F;
        float maxHeight = 1280.0F;
        float maxWidth = 1280.0F;
        // Example: a 4000x3000 image has ratio 1.33, so its width becomes 1280 and its height 0.32
        // × 3000 = 960. A square image over the limit becomes 1280x1280, and one within 1280 on
        // both sides keeps its size.
        if (srcHeight > 1280.0F || srcWidth > 1280.0F) {
            if (imageRatio < maxRatio) {
                imageRatio = maxHeight / srcHeight;
                actualWidth = (int)(imageRatio * srcWidth);
                actualHeight = (int)maxHeight;
            } else if (imageRatio > maxRatio) {
                imageRatio = maxWidth / srcWidth;
                actualHeight = (int)(imageRatio * srcHeight);
                actualWidth = (int)maxWidth;
            } else {
                actualHeight = (int)maxHeight;
                actualWidth = (int)maxWidth;
            }
        }

        // For 4000x3000 scaled to 1280x960 this gives 3. The decoder rounds a factor that isn't a
        // power of two down to one, so it decodes at 2000x1500.
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16384];

        Bitmap bmp;
        try {
            bmp = BitmapFactory.decodeFile(imagePath, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }

        try {
            // RGB_565 has no alpha and uses two bytes per pixel. This bitmap has the exact target
            // size, while bmp is only roughly reduced.
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }

        // After the full decode, outWidth and outHeight hold the decoded size. For 2000x1500 both
        // ratios are 1280/2000 = 960/1500 = 0.64.
        float ratioX = (float)actualWidth / (float)options.outWidth;
        float ratioY = (float)actualHeight / (float)options.outHeight;
        float middleX = (float)actualWidth / 2.0F;
        float middleY = (float)actualHeight / 2.0F;
        Matrix scaleMatrix = new Matrix();
        // Scaling about the centre (640, 480) and drawing bmp centred there moves its left edge
        // from -360 to 0 and its right edge from 1640 to 1280. The image then fills the canvas
        // exactly.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // The bitmap is drawn centred. FILTER_BITMAP_FLAG smooths the scaling.
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        bmp.recycle();

        // Rotate according to the EXIF orientation of the source image
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix rotation = new Matrix();
            // Only the 90, 180 and 270 degree orientations rotate. Any other value, mirrored ones
            // included, leaves the identity matrix.
            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation.postRotate(180.0F);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation.postRotate(90.0F);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation.postRotate(270.0F);
            }

            // A 90 or 270 degree turn swaps the sides, so 1280x960 becomes 960x1280. If reading
            // the EXIF data fails, the unrotated bitmap is still saved.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), rotation, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String filename = buildCacheFilePath(context);

        // The stream is closed once the JPEG is written. A file that can't be written gives null,
        // as the failures above do.
        try (FileOutputStream out = new FileOutputStream(filename)) {
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return filename;
    }

    /**
     * Takes the smaller of the rounded height and width ratios. It then raises that factor until
     * the sampled pixel count is at most twice the requested count. An image already within the
     * request keeps 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float)height / (float)reqHeight);
            int widthRatio = Math.round((float)width / (float)reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        float totalPixels = (float)(width * height);

        // For 4000x3000 with factor 3, 12,000,000 / 9 = 1,333,333 is under the cap of 2,457,600,
        // so the empty loop never steps.
        for(float totalReqPixelsCap = (float)(reqWidth * reqHeight * 2); totalPixels / (float)(inSampleSize * inSampleSize) > totalReqPixelsCap; ++inSampleSize) {
        }

        return inSampleSize;
    }

    /**
     * Builds the same folder path that buildCacheFilePath uses, but it neither creates the folder
     * nor checks that the file exists.
     */
    public static final File getCompressedFile(Context context, String imageName) {
        StringBuilder builder = new StringBuilder();
        builder.append(Environment.getExternalStorageDirectory());
        builder.append("/Android/data/");
        builder.append(context.getApplicationContext().getPackageName());
        String path = builder.append("/Files/Compressed").toString();
        File compressedFolder = new File(path);
        return new File(compressedFolder, imageName);
    }

    private static String buildCacheFilePath(Context context) {
        StringBuilder path = new StringBuilder();
        path.append(Environment.getExternalStorageDirectory());
        path.append("/Android/data/");
        path.append(context.getApplicationContext().getPackageName());
        path.append("/Files/Compressed");
        String filepath = path.toString();
        File cacheFolder = new File(filepath);
        // The folder is created on first use, so the FileOutputStream in compressImage can open
        // the file.
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }

        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append("IMG_");
        nameBuilder.append(System.currentTimeMillis());
        nameBuilder.append(".jpg");
        String imageName = nameBuilder.toString();
        File destFile = new File(cacheFolder.getAbsolutePath() + "/" + imageName);
        return destFile.getAbsolutePath();
    }

    private ImageCompressor() {
    }
}
