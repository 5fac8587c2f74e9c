/*
 * Decodes, scales, rounds and saves Bitmaps for JPEG, PNG and WebP files, and loads account
 * avatars into ImageViews through Glide. The format is always chosen from the path suffix by
 * getImageType, never from the file contents. Files may begin with an "IMGCRYPT" prefix:
 * saveBitmap writes it through writeHeader when asked, and isEncrypted detects it. When the prefix
 * is found, decodeBitmap has decryptFile copy everything after it to a temporary file, decodes
 * that copy and deletes it. WebP pixels go through the native libwebp library loaded in the static
 * block, with FastMem converting between int pixels and bytes. JPEG and PNG use BitmapFactory and
 * Bitmap.compress.
 */
package com.obnolio.xiaoxuntong.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.widget.ImageView;

import com.obnolio.fastmem.FastMem;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.webp.libwebp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片加载、保存、解密等工具类
 *
 */
public class ImageUtils {
    static {
        // The native "webp" library must be loaded before any libwebp call in decodeBitmap or
        // saveBitmap, so it is loaded once when the class initializes.
        System.loadLibrary("webp");
    }

    /**
     * 图片圆角处理
     *
     * @param drawable
     * @return
     */
    public static Bitmap roundCorners(Bitmap drawable) {
        // Uses a fixed corner radius of 10 for both axes.
        return toRoundedCorners(drawable, 10);
    }

    /**
     * 图片圆角处理
     *
     * @param bitmap
     * @param radius
     * @return
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap, int radius) {

        if (bitmap == null) {
            return null;
        }

        // Draws into a new ARGB_8888 bitmap of the same size; the input bitmap is only read, never
        // modified or recycled.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent, so pixels outside the rounded mask remain
        // transparent in the output.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // SRC_IN keeps source pixels only where the black rounded rectangle was drawn. The image
        // is clipped to that shape and the corners become transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * 缩放bitmap
     *
     * @param source
     * @param newWidth
     * @param newHeight
     * @return
     */
    public static Bitmap extractThumbnail(Bitmap source, int newWidth, int newHeight) {

        if (source == null) {
            return null;
        }

        if (source != null) {
            int w = source.getWidth();
            int h = source.getHeight();
            boolean isOverflow = false;
            int resW = 0;
            int resH = 0;
            // Scaling happens only when at least one side exceeds its limit. Otherwise the same
            // instance is returned untouched.
            if (w > newWidth || h > newHeight) {
                isOverflow = true;
                // 必须同比例收缩
                w = Math.min(source.getWidth(), newWidth);
                h = Math.min(source.getHeight(), newHeight);

                // Takes the smaller ratio so both sides fit while the aspect ratio is kept. For
                // example, 800x600 into 400x400 gives w=400 and h=400, ratios 0.5 and 0.667, min
                // 0.5, so the result is 400x300.
                float min = Math.min((float) w / (float) source.getWidth(),
                        (float) h / (float) source.getHeight());

                resW = (int) (source.getWidth() * min);
                resH = (int) (source.getHeight() * min);
            }

            if (isOverflow) {
                // OPTIONS_RECYCLE_INPUT recycles the passed bitmap. When shrinking occurred, the
                // caller must use only the returned bitmap.
                source = ThumbnailUtils.extractThumbnail(source, resW, resH,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
        }
        return source;
    }

    /**
     * 获取图片
     *
     * @param filePath
     * @param size
     * @return
     */
    public static Bitmap loadBitmap(String filePath, int size) {
        // A positive size limits both sides to a size x size box; zero or a negative size decodes
        // with no limit.
        if (size > 0) {
            return decodeBitmap(filePath, new Point(size, size));
        }

        return decodeBitmap(filePath, null);
    }

    /**
     * 解码图片
     *
     * @param path   图片路径
     * @param maxSize 最大解码尺寸
     * @return
     */
    public static Bitmap decodeBitmap(String path, Point maxSize) {
        if (path == null) {
            return null;
        }

        // An unrecognised suffix returns null before the file is opened.
        ImageType type = getImageType(path);
        if (type == null) {
            return null;
        }

        // 记录是否需要删除临时文件
        boolean isNeedDeleteTempFile = false;

        Bitmap bitmap = null;
        // For a prefixed file, path is replaced by the decrypted temporary copy. The delete at the
        // end therefore removes the copy and never the original.
        boolean isEncrypted = isEncrypted(path);
        if (isEncrypted) {
            // 解密文件
            path = decryptFile(path);
            isNeedDeleteTempFile = true;
        }

        switch (type) {
            case JPEG:
            case PNG: {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the dimensions, so bitmap is still null here. Zero or
                // negative sizes mean the file could not be decoded, and the result stays null.
                options.inJustDecodeBounds = true;
                bitmap = BitmapFactory.decodeFile(path, options);
                if (options.outHeight <= 0 || options.outWidth <= 0) {
                    break;
                }

                // 加载图片
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                if (maxSize != null
                        && (options.outWidth > maxSize.x || options.outHeight > maxSize.y)) {
                    // 按最大尺寸缩放
                    options.inSampleSize = Math.max(options.outWidth / maxSize.x,
                            options.outHeight / maxSize.y);
                }

                // 判断是否要旋转图片
                int degree = 0;
                try {
                    ExifInterface exifInterface = new ExifInterface(path);
                    // Only the three rotate orientations set a clockwise angle. Any other value,
                    // or an EXIF read failure, leaves degree at 0 and skips rotation.
                    int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            degree = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            degree = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            degree = 270;
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The second pass decodes from a stream using the sampling and config options set
                // above.
                File file = new File(path);
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                if (inputStream != null) {
                    bitmap = BitmapFactory.decodeStream(inputStream, null,
                            options);
                    if (degree > 0) {
                        Matrix matrix = new Matrix();
                        matrix.setRotate(degree);

                        // Rotates with filtering. The original is recycled only when a rotated
                        // copy comes back, so bitmap always points at a live bitmap.
                        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                options.outWidth, options.outHeight, matrix, true);
                        if (rotateBitmap != null) {
                            bitmap.recycle();
                            bitmap = rotateBitmap;
                        }
                    }

                    // The stream is closed only on this branch, where it was actually opened.
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            case WEBP: {
                File file = new File(path);
                // A missing or unreadable file leaves bitmap null.
                if (!file.isFile() || !file.canRead()) {
                    break;
                }

                FileInputStream inputStream = null;
                byte[] buffer = null;
                try {
                    inputStream = new FileInputStream(file);
                    // Reads the whole file into a single buffer sized by available().
                    buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // 关闭失败时忽略
                    }
                }

                if (buffer != null) {
                    // These one-element arrays act as output parameters that WebPDecodeBGRA fills
                    // with the decoded width and height.
                    int[] width = {0};
                    int[] height = {0};
                    int[] data = FastMem.bytes2Ints(libwebp.WebPDecodeBGRA(buffer, buffer.length, width, height));
                    // An empty pixel array means WebP decoding failed, and bitmap is left null.
                    if (data.length == 0) {
                        break;
                    }

                    // Builds the bitmap from one int per pixel at the dimensions reported by the
                    // decoder.
                    bitmap = Bitmap.createBitmap(data, width[0], height[0],
                            Bitmap.Config.ARGB_8888);
                }
            }
            break;

            default:
                break;
        }

        // 清楚临时文件
        if (isNeedDeleteTempFile) {
            // Runs after every branch, including failed decodes, so the decrypted copy does not
            // stay on disk.
            File file = new File(path);
            file.delete();
        }

        return bitmap;
    }

    /**
     * 得到图片后缀名
     *
     * @param filePath
     * @return
     */
    public static ImageType getImageType(String filePath) {
        if (filePath == null) {
            return null;
        }

        // Matching is case-insensitive and looks only at the suffix, with no dot required. A
        // trailing underscore is also accepted: "photo.JPG_" gives JPEG, while "a.gif" gives null.
        filePath = filePath.toLowerCase();
        if (filePath.endsWith("jpg") || filePath.endsWith("jpeg")
                || filePath.endsWith("jpeg_") || filePath.endsWith("jpg_")) {
            return ImageType.JPEG;
        } else if (filePath.endsWith("png") || filePath.endsWith("png_")) {
            return ImageType.PNG;
        } else if (filePath.endsWith("webp")) {
            return ImageType.WEBP;
        } else if (filePath.endsWith("webp_")) {
            return ImageType.WEBP;
        }

        return null;
    }

    /**
     * 写入图片头信息
     *
     * @param outputStream
     * @return
     */
    public static OutputStream writeHeader(OutputStream outputStream) {
        // These same "IMGCRYPT" bytes are what isEncrypted compares against and what decryptFile
        // skips, so all three must stay in step.
        byte[] buffer = "IMGCRYPT".getBytes();
        try {
            // A write failure is only logged, and the same stream is returned. The caller then
            // writes the image data with no header in front.
            outputStream.write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return outputStream;
    }

    /**
     * 显示联系人头像
     *
     * @param contact
     * @param kidHead
     * @param placeDrawable
     * @param size
     */
    public static void showAvatar(Contact contact, ImageView kidHead,
                                  int placeDrawable, int size) {
        // With no contact, the placeholder resource is set directly and Glide is not called.
        if (contact != null) {
            loadImage(contact.getAccount(), kidHead, placeDrawable, size);
        } else {
            kidHead.setImageResource(placeDrawable);
        }
    }

    /**
     * 加载图片
     *
     * @param accountNumber 账号
     * @param imageView     加载目标
     * @param placeDrawable 占位符
     * @param size          加载尺寸
     */
    public static void loadImage(String accountNumber, ImageView imageView,
                                 int placeDrawable, int size) {
        RequestOptions options = new RequestOptions();

        // Crops the image to a size x size square and shows placeDrawable while it loads.
        options.centerCrop().override(size, size).placeholder(placeDrawable);
        // The request is bound to the application context, not to an activity. The load target is
        // whatever AppUtils.splitAndPick returns for the account.
        Glide.with(MSApplication.getInstance())
                .load(AppUtils.splitAndPick(true, accountNumber)).apply(options)
                .into(imageView);
    }

    /**
     * 保存图片
     *
     * @param bitmap   Bitmap对象
     * @param filePath 保存路径
     * @param quality  图片质量
     * @return
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath, int quality) {
        // Delegates with the header turned off.
        return saveBitmap(bitmap, filePath, quality, false);
    }

    /**
     * 保存图片
     *
     * @param bitmap   Bitmap对象
     * @param filePath 保存路径
     * @param quality  图片质量
     * @param isHeader 是否写图片头信息
     * @return
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath,
                                     int quality, boolean isHeader) {
        // A null bitmap or path, a negative quality, or an unrecognised suffix returns false
        // before the disk is touched.
        if (bitmap == null || filePath == null || quality < 0) {
            return false;
        }

        ImageType type = getImageType(filePath);
        if (type == null) {
            return false;
        }

        // 保存文件
        File file = new File(filePath);
        boolean state = false;
        try {
            // An existing file counts as success. FileOutputStream then truncates it, so its old
            // contents are replaced.
            state = file.exists() ? true : file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!state) {
            return false;
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (outputStream == null) {
            return false;
        }

        if (isHeader) {
            // The header is written before the image bytes, so the 8-byte prefix that decryptFile
            // skips sits at the very start of the file.
            outputStream = (FileOutputStream) writeHeader(outputStream);
        }

        switch (type) {
            case JPEG: {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality,
                        outputStream);
                break;
            }

            case PNG: {
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
                break;
            }

            case WEBP: {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Holds width*height ints, one per pixel, copied row by row with a stride of
                // width.
                int[] buffer = new int[width * height];
                bitmap.getPixels(buffer, 0, width, 0, 0, width, height);

                byte[] data = FastMem.ints2Bytes(buffer);
                if (data == null) {
                    break;
                }

                byte[] result = null;
                // Quality below 100 produces lossy WebP at that quality; 100 or more switches to
                // lossless and ignores quality. width << 2 is the row stride in bytes at four per
                // pixel, e.g. 400 for width 100.
                if (quality < 100) {
                    result = libwebp.WebPEncodeBGRA(data, width, height, width << 2, quality);
                } else {
                    result = libwebp.WebPEncodeLosslessBGRA(data, width, height, width << 2);
                }

                if (result != null) {
                    try {
                        outputStream.write(result);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // After the file is opened, a failed write of the encoded WebP data is the
                        // only case that turns state to false.
                        state = false;
                    }
                }

                break;
            }

            default:
                break;
        }

        try {
            // Flushes and closes for every type, including when WebP conversion produced no data.
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // true means the file was created and opened and any encoded WebP data was written; a
        // failed compress or encode is not reported.
        return state;
    }

    /**
     * 保存图片
     *
     * @param bitmap   Bitmap对象
     * @param dir      文件目录
     * @param filename 文件名
     * @param quality  图片质量
     * @return
     */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String filename,
                                     int quality) {
        // Delegates with the header turned off.
        return saveBitmap(bitmap, dir, filename, quality, false);
    }

    /**
     * 保存图片
     *
     * @param bitmap   Bitmap对象
     * @param dir      文件目录
     * @param filename 文件名
     * @param quality  图片质量
     * @param isHeader 是否写图片头信息
     * @return
     */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String filename,
                                     int quality, boolean isHeader) {
        if (bitmap == null || dir == null || quality < 0) {
            return false;
        }

        // The type is judged on dir joined with the raw filename. A null filename becomes "null"
        // here, matches no suffix and returns false.
        ImageType type = getImageType(dir + "/" + filename);
        if (type == null) {
            return false;
        }

        // 保存文件
        File file = new File(dir, AppUtils.normalizeString(filename));
        boolean state = false;
        try {
            state = file.exists() ? true : file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!state) {
            return false;
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (outputStream == null) {
            return false;
        }

        if (isHeader) {
            outputStream = (FileOutputStream) writeHeader(outputStream);
        }

        // Uses the same per-type encoding, header and quality rules as the single-path saveBitmap.
        switch (type) {
            case JPEG: {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality,
                        outputStream);
                break;
            }

            case PNG: {
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
                break;
            }

            case WEBP: {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] buffer = new int[width * height];
                bitmap.getPixels(buffer, 0, width, 0, 0, width, height);
                byte[] data = FastMem.ints2Bytes(buffer);
                if (data == null) {
                    break;
                }

                byte[] result = null;
                if (quality < 100) {
                    result = libwebp.WebPEncodeBGRA(data, width, height, width << 2, quality);
                } else {
                    result = libwebp.WebPEncodeLosslessBGRA(data, width, height, width << 2);
                }

                if (result != null) {
                    try {
                        outputStream.write(result);
                    } catch (IOException e) {
                        e.printStackTrace();
                        state = false;
                    }
                }
                break;
            }

            default:
                break;
        }

        try {
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return state;
    }

    /**
     * 判断文件是否加密
     *
     * @param filePath
     * @return
     */
    public static boolean isEncrypted(String filePath) {
        File file = new File(filePath);

        // Compares only the first 8 bytes of the file, read with one call, against the header
        // bytes.
        byte[] buffer = "IMGCRYPT".getBytes();
        // buffer2 starts zero-filled. A file shorter than the header leaves trailing zeros that
        // fail the comparison.
        byte[] buffer2 = new byte[buffer.length];

        // Starts true and is cleared only on a byte mismatch. A file that cannot be opened or read
        // is therefore reported as encrypted.
        boolean result = true;

        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            fileInputStream.read(buffer2);

            for (int i = 0; i < buffer2.length; i++) {
                if (buffer[i] != buffer2[i]) {
                    result = false;
                    break;
                }
            }

            fileInputStream.close();
        } catch (IOException e) {
            AppLog.info("dcc", "check KEY error filePath=" + filePath);
        }
        return result;
    }

    /**
     * 解密文件
     *
     * @param filePath
     * @return
     */
    public static String decryptFile(String filePath) {
        // 保存到临时路径
        String substring = filePath.substring(filePath.lastIndexOf("."));
        // Inserts "decode" before the last extension, e.g. "/img/a.png" becomes
        // "/img/adecode.png". filePath must contain a dot, or substring throws.
        String newPath = filePath.replace(substring, "decode" + substring);

        File file = new File(filePath);

        File newFile = new File(newPath);

        try (FileInputStream fileInputStream = new FileInputStream(file);
             FileOutputStream fileOutputStream = new FileOutputStream(newFile)) {
            newFile.createNewFile();

            // 跳过文件头
            byte[] header = "IMGCRYPT".getBytes();
            // Reads and discards as many bytes as the header is long, so the copy starts at the
            // image data.
            fileInputStream.read(header);

            byte[] buffer = new byte[8192];
            int count = 0;
            // Copies the rest in 8 KB chunks until read returns -1.
            while ((count = fileInputStream.read(buffer)) >= 0) {
                fileOutputStream.write(buffer, 0, count);
            }

            fileOutputStream.flush();
            fileOutputStream.close();

            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The new path is returned even when the copy failed, so the caller decodes whatever was
        // written there.
        return newPath;
    }

    /**
     * 判断图片是否是小图片，当前规则判断图片宽高是否小于150
     *
     * @param filePath
     * @return
     */
    public static boolean isSmallImage(String filePath) {
        boolean isSmallImage = true;

        // A null or empty path counts as small.
        if (TextUtils.isEmpty(filePath)) {
            return isSmallImage;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        // Reads only the bounds. If the file cannot be decoded, the reported sizes stay below 150,
        // so the image counts as small.
        BitmapFactory.decodeFile(filePath, opts);

        // Small when either side is under 150, so 1000x100 is small and 150x150 is not.
        if (opts.outHeight < 150 || opts.outWidth < 150) {
            isSmallImage = true;
        } else {
            isSmallImage = false;
        }
        return isSmallImage;
    }
}
