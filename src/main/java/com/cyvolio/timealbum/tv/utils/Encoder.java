/*
 * Renders a string as a QR code bitmap using ZXing. The content is encoded with a UTF-8 hint and a
 * one-module margin, and each module of the resulting BitMatrix is copied into an ARGB_8888 bitmap
 * as a black or white pixel.
 */
package com.cyvolio.timealbum.tv.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.cyvolio.library.utils.XLLog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码图片生成
 */
public class Encoder {
    private static final String TAG = Encoder.class.getSimpleName();

    /**
     * A black-on-white QR bitmap of at least width x height pixels; smaller sizes (0 included)
     * give the code's own minimum size. Null for empty content or when encoding fails.
     */
    public static Bitmap createQRImage(String content, int width, int height) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            // Without this hint ZXing uses ISO-8859-1, which cannot carry Chinese or other
            // non-Latin text.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // The quiet zone is one module wide instead of ZXing's default of 4, which leaves more
            // of the bitmap for the code itself.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
                    Math.max(width, 0), Math.max(height, 0), hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            // Pixels are stored row by row, so index y*w+x matches the stride w passed to
            // setPixels.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // A true cell in the matrix is a dark module.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            XLLog.e(TAG, "createQRImage: " + e);
            return null;
        }
    }
}
