/*
 * Reads the EXIF orientation of a photo into a rotation matrix, and shrinks and rescales a photo
 * file so its short side matches the short side of the screen, saving it to a new .jpg path. It
 * also turns a bitmap into PNG bytes and computes sizes that fit within bounds. compressPhoto is
 * the only method here that calls another, using getExifRotationMatrix before its full decode.
 */
package com.obnolio.xiaoxuntong.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.obnolio.xiaoxuntong.contact.UserInfoManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * Only the three rotation tags give a rotation. Normal, mirrored, missing (-1) or unknown
     * values, and an IOException, all leave the identity matrix.
     */
    public static Matrix getExifRotationMatrix(String filePath) {
        Matrix mat = new Matrix();
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt("Orientation", -1);

            if (orientation == ExifInterface.ORIENTATION_NORMAL) {
                // 正常情况，不设置旋转
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                mat.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                mat.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                mat.postRotate(270);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return mat;
    }

    /**
     * Returns the saved path, or null when saveBitmap reports failure. When an exception is
     * caught, the result is filePath as it stood, which is null if the failure came before the
     * name was built.
     */
    public static String compressPhoto(Context ctx, String path) {
        int sampleSize = 1;
        float rateToClip = 1;
        Bitmap outputBitmap = null;
        String filePath = null;
        Bitmap photoBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds fills outWidth and outHeight without loading pixels, so this
            // decode returns null.
            options.inJustDecodeBounds = true;
            photoBitmap = BitmapFactory.decodeFile(path, options);
            AppLog.info("dcc", "*photoBitmap=" + photoBitmap);
            int standardWidth = ctx.getResources().getDisplayMetrics().widthPixels;
            int standardHeight = ctx.getResources().getDisplayMetrics().heightPixels;
            int extraWidth = Math.abs((standardHeight - standardWidth) / 2);
            AppLog.info("dcc", "*standardWidth=" + standardWidth);
            AppLog.info("dcc", "*standardHeight=" + standardHeight);
            // The target is the screen's shorter side, for example 1080 on a 1080 by 2340 screen.
            standardWidth = Math.min(standardWidth, standardHeight);
            AppLog.info("dcc", "standardWidth=" + standardWidth);
            AppLog.info("dcc", "*options.outWidth=" + options.outWidth);
            AppLog.info("dcc", "*options.outHeight=" + options.outHeight);
            // For a 4000 by 3000 photo, sampleSize is max(3, 2) = 3. BitmapFactory rounds this
            // down to a power of two, so the decode is 2000 by 1500.
            if (options.outWidth > 1024 || options.outHeight > 1024) {
                sampleSize = Math.max(options.outWidth / 1024, options.outHeight / 1024);
            }
            AppLog.info("dcc", "GET_CAMERA_PICTURE: sampleSize = " + sampleSize);

            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inSampleSize = sampleSize;

            Matrix matrix = getExifRotationMatrix(path);
            photoBitmap = BitmapFactory.decodeFile(path, options);
            // The EXIF rotation is applied before scaling, so the width and height below are
            // already in display orientation.
            Bitmap photo = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, false);
            float outWidth = photo.getWidth();
            float outHeight = photo.getHeight();
            // Scales the shortest side to standardWidth, up or down. The 2000 by 1500 decode on a
            // 1080-wide screen gives a factor of 0.72 and a size of 1440 by 1080.
            rateToClip = standardWidth * 1.0f / Math.min(outWidth, outHeight);//最短边取值
            AppLog.info("dcc", "rateToClip = " + rateToClip);
            int width = (int) (outWidth * rateToClip);
            int height = (int) (outHeight * rateToClip);
            AppLog.info("dcc", "outWidth = " + width + ", outHeight=" + height);
            outputBitmap = Bitmap.createScaledBitmap(photo, width, height, false);
            AppLog.info("dcc", "outputBitmap.getWidth() = " + outputBitmap.getWidth() + ", outputBitmap.getHeight()=" + outputBitmap.getHeight());
            filePath = UserInfoManager.getInstance().getPicDir() + System.currentTimeMillis() + ".jpg";
            AppLog.info("dcc", "filePath= " + filePath);
            boolean saveResult = ImageUtils.saveBitmap(outputBitmap, filePath, 100);
            // Both bitmaps are recycled once saving is done, so the result can only be reached
            // through the file.
            if (!photo.isRecycled()) {
                photo.recycle();
            }
            if (!outputBitmap.isRecycled()) {
                outputBitmap.recycle();
            }
            return saveResult ? filePath : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * 将传入的图片压缩成png文件数据并返回
     *
     * @param bitmap      源图片
     * @param autoRecycle 是否自动回收
     * @return
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean autoRecycle) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. Recycling afterwards works
        // because the bytes are already in the stream.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        if (autoRecycle) {
            bitmap.recycle();
        }

        byte[] result = bos.toByteArray();
        try {
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 按照定义的宽高最大限度的等比缩放原始width和height
     *
     * @param width     原始width
     * @param height    原始height
     * @param maxWidth  允许的最大值
     * @param maxHeight 允许的最大值
     * @return
     */
    public static int[] scaleToFit(int width, int height, int maxWidth, int maxHeight) {
        int[] rate = new int[2];

        // Returns {0, 0} when either source side is not positive.
        if (width <= 0 || height <= 0) {
            return rate;
        }

        // 用来存储根据宽高等不同类型的参考图片所计算得到的所需要的图片大小
        float rateW;
        float rateH;

        float temp = 1;

        rateW = (float) maxWidth / width;
        rateH = (float) maxHeight / height;

        // The smaller ratio keeps both sides within bounds and keeps the aspect ratio. For example
        // 1600 by 900 into 800 by 800 gives min(0.5, 0.889) and a size of 800 by 450. Smaller
        // sources are scaled up the same way, and the int casts truncate.
        temp = Math.min(rateW, rateH);

        rate[0] = (int) (width * temp);
        rate[1] = (int) (height * temp);

        return rate;
    }

}
