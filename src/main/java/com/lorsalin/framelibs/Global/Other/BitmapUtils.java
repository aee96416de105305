/*
 * Decodes images from JPEG data, resources or files at a reduced size. A first bounds-only pass
 * supplies the width and height from which a power-of-two sample factor is chosen, and the second
 * pass decodes with that factor. Bitmaps from data and files are then rotated: by a given angle
 * for data, by the EXIF orientation for files. It also writes the EXIF orientation tag and
 * converts angles to tag values. One instance is created lazily under the class lock and holds no
 * state.
 */
package com.lorsalin.framelibs.Global.Other;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 按显示大小读取图片（缩小取样），以及JPEG的方向信息
 */
public class BitmapUtils {
    private static BitmapUtils bitmapUtils;

    public static synchronized BitmapUtils getInstance() {
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils();
        }
        return bitmapUtils;
    }

    /**
     * 由JPEG数据读取缩略图并旋转degree度
     */
    public Bitmap decodeThumbBitmap(byte[] data, int width, int height, int degree) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled and no bitmap is
        // returned; the flag is turned off before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = computeSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        // Data that cannot be decoded gives a null bitmap, which rotate returns unchanged.
        return rotate(BitmapFactory.decodeByteArray(data, 0, data.length, options), degree);
    }

    /**
     * 由资源读取缩略图
     */
    public Bitmap decodeThumbBitmap(Resources resources, int resId, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds pass consumes the stream, so the resource is opened a second time for the
        // real decode.
        InputStream in = resources.openRawResource(resId);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        options.inSampleSize = computeSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        in = resources.openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    /**
     * 由本地路径读取缩略图（按JPEG的方向信息转正）；http地址读它在本地缓存的文件。文件不存在时为null
     */
    public Bitmap decodeThumbBitmap(String path, int width, int height) {
        File file;
        // http and https addresses are read from AsyncImageLoader's cache file; any other string
        // is treated as a file path.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            file = AsyncImageLoader.fetchCacheFile(path);
        } else {
            file = new File(path);
        }
        if (file == null || !file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = computeSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        // readDegree gives 0 when there is no orientation tag or it cannot be read, so such images
        // are not rotated.
        return rotate(BitmapFactory.decodeFile(file.getPath(), options), readDegree(file.getPath()));
    }

    /**
     * 写入JPEG的方向（ExifInterface.ORIENTATION_*）
     */
    public void setJPGOrientation(String path, int orientation) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            // saveAttributes rewrites the file; failures are only printed.
            exifInterface.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 角度转成ExifInterface的方向值
     */
    public int NumToExifInterface(int degree) {
        // Only exactly 90, 180 and 270 map to a rotation; anything else, such as -90 or 450, gives
        // ORIENTATION_NORMAL.
        switch (degree) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    private int readDegree(String path) {
        try {
            // Flipped and transposed orientations fall to the default and give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * 取样比例：2的幂，缩小后仍不小于要求的宽高；宽高不大于0时不缩小
     */
    static int computeSampleSize(BitmapFactory.Options options, int width, int height) {
        int sampleSize = 1;
        if (width <= 0 || height <= 0) {
            return sampleSize;
        }
        // Doubles while halving once more still leaves both sides at least the target. For
        // 3000x2000 at 800x600: factor 2 still gives 1500x1000, but at 4 the width is 750 < 800,
        // so the result is 2.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private Bitmap rotate(Bitmap bitmap, int degree) {
        // Any multiple of 360, including 0 and negative multiples, returns the same bitmap.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Produces a new filtered bitmap; at 90 or 270 its width and height are swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
