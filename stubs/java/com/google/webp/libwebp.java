/*
 * Stand-in for libwebp's Java binding (com.google.webp.libwebp, not served): only the calls the app
 * makes. Pixels are BGRA bytes (little-endian ARGB ints); the WebP work is handed on to
 * android.graphics (BitmapFactory to decode, Bitmap.compress to encode).
 */
package com.google.webp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public final class libwebp {
    private libwebp() {
    }

    /** Fills width[0] and height[0]; an empty array when the data can't be decoded. */
    public static byte[] WebPDecodeBGRA(byte[] data, long dataSize, int[] width, int[] height) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, (int) dataSize);
        if (bitmap == null) {
            return new byte[0];
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        width[0] = w;
        height[0] = h;
        byte[] out = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            out[i * 4] = (byte) pixels[i];
            out[i * 4 + 1] = (byte) (pixels[i] >> 8);
            out[i * 4 + 2] = (byte) (pixels[i] >> 16);
            out[i * 4 + 3] = (byte) (pixels[i] >>> 24);
        }
        return out;
    }

    public static byte[] WebPEncodeBGRA(byte[] bgra, int width, int height, int stride, float quality) {
        return encode(bgra, width, height, stride, Bitmap.CompressFormat.WEBP_LOSSY, (int) quality);
    }

    public static byte[] WebPEncodeLosslessBGRA(byte[] bgra, int width, int height, int stride) {
        return encode(bgra, width, height, stride, Bitmap.CompressFormat.WEBP_LOSSLESS, 100);
    }

    private static byte[] encode(byte[] bgra, int width, int height, int stride, Bitmap.CompressFormat format, int quality) {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int j = y * stride + x * 4;
                pixels[y * width + x] = (bgra[j] & 0xFF) | (bgra[j + 1] & 0xFF) << 8 | (bgra[j + 2] & 0xFF) << 16 | (bgra[j + 3] & 0xFF) << 24;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(format, quality, out)) {
            return null;
        }
        return out.toByteArray();
    }
}
