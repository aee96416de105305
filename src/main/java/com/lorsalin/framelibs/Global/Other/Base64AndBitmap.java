/*
 * Turns an image file, or the locally cached file of an http address, into Base64 text:
 * BitmapUtils decodes it at reduced size, the bitmap is compressed as JPEG, and the bytes are
 * encoded with the given flags.
 */
package com.lorsalin.framelibs.Global.Other;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片与Base64文本的转换
 */
public class Base64AndBitmap {

    /**
     * 把图片按size缩小后压成JPEG，返回Base64文本（flags为android.util.Base64的标志）；读不出图片时为null
     */
    public static String getPathToBitmap(String path, int flags, Point size) {
        // size only picks a power-of-two sample factor, so the bitmap keeps at least that size: a
        // 4000x3000 photo asked at 1000x750 decodes at 1000x750 (factor 4).
        Bitmap bitmap = BitmapUtils.getInstance().decodeThumbBitmap(path, size.x, size.y);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), flags);
    }
}
