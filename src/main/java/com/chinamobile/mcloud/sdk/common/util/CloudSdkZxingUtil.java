package com.chinamobile.mcloud.sdk.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/** QR codes of the invitation pages, drawn with ZXing. */
public class CloudSdkZxingUtil {
    /**
     * A width x height QR code of content in the given character set, error correction level
     * ("L", "M", "Q", "H") and quiet-zone margin, in the two colours; the logo, when given, is
     * drawn in the middle at logoPercent of the width. Null when the content can't be encoded.
     */
    public static Bitmap createLogoQRCodeBitmap(String content, int width, int height, String charset, String errorLevel,
                                                String margin, int colorBlack, int colorWhite, Bitmap logo, float logoPercent) {
        if (content == null || content.isEmpty() || width <= 0 || height <= 0) return null;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        if (charset != null) hints.put(EncodeHintType.CHARACTER_SET, charset);
        if (errorLevel != null) hints.put(EncodeHintType.ERROR_CORRECTION, errorLevel);
        if (margin != null) hints.put(EncodeHintType.MARGIN, margin);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? colorBlack : colorWhite;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
        if (logo != null && logoPercent > 0 && logoPercent < 1) {
            int size = (int) (width * logoPercent);
            int left = (width - size) / 2;
            int top = (height - size) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
        }
        return bitmap;
    }
}
