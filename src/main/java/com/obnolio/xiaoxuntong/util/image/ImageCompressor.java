package com.obnolio.xiaoxuntong.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.obnolio.xiaoxuntong.util.ImageType;
import com.obnolio.xiaoxuntong.util.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scales images down to fit a maximum size and writes them in the chosen format to the cache
 * directory, off the main thread. The callback runs on the main thread.
 */
public class ImageCompressor {
    /** onSuccess(File) reports each image of launch, onSuccess(List) all images of compress. */
    public interface CompressCallback {
        void onStart();

        default void onSuccess(File file) {
        }

        default void onSuccess(List<File> files) {
        }

        void onError(Throwable e);
    }

    private static final int DEFAULT_MAX_SIZE = 1280;
    private static final int QUALITY = 80;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<File> files = new ArrayList<>();
    private ImageType imageType = ImageType.JPEG;
    private MSImageCompressGear gear;
    private int maxWidth = DEFAULT_MAX_SIZE;
    private int maxHeight = DEFAULT_MAX_SIZE;

    private ImageCompressor(Context context) {
        this.context = context;
    }

    public static ImageCompressor from(Context context) {
        return new ImageCompressor(context);
    }

    public static ImageCompressor with(Context context) {
        return new ImageCompressor(context);
    }

    public ImageCompressor load(List<File> files) {
        this.files = new ArrayList<>(files);
        return this;
    }

    public ImageCompressor load(File file) {
        return load(Collections.singletonList(file));
    }

    public ImageCompressor setFormat(ImageType imageType) {
        this.imageType = imageType;
        return this;
    }

    public ImageCompressor setImageType(ImageType imageType) {
        return setFormat(imageType);
    }

    public ImageCompressor setCompressGear(MSImageCompressGear gear) {
        this.gear = gear;
        return this;
    }

    public ImageCompressor setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public ImageCompressor setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    /** Compresses every loaded file; onSuccess(List) gets the results in the order loaded. */
    public void compress(final CompressCallback callback) {
        run(callback, false);
    }

    /** Compresses every loaded file; onSuccess(File) gets each result. */
    public void launch(final CompressCallback callback) {
        run(callback, true);
    }

    private void run(final CompressCallback callback, final boolean each) {
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<File> results = new ArrayList<>();
                try {
                    for (File file : files) {
                        results.add(compressFile(file));
                    }
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!each) {
                            callback.onSuccess(results);
                            return;
                        }
                        for (File result : results) {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        }).start();
    }

    private File compressFile(File file) throws IOException {
        Point maxSize = gear == MSImageCompressGear.CUSTOM_GEAR
                ? new Point(maxWidth, maxHeight) : new Point(DEFAULT_MAX_SIZE, DEFAULT_MAX_SIZE);
        Bitmap bitmap = ImageUtils.decodeBitmap(file.getPath(), maxSize);
        if (bitmap == null) {
            throw new IOException("cannot decode " + file);
        }
        String suffix = imageType == ImageType.PNG ? ".png" : imageType == ImageType.WEBP ? ".webp" : ".jpg";
        File out = new File(context.getCacheDir(), file.getName() + "_" + System.nanoTime() + suffix);
        if (!ImageUtils.saveBitmap(bitmap, out.getPath(), QUALITY)) {
            throw new IOException("cannot write " + out);
        }
        return out;
    }
}
