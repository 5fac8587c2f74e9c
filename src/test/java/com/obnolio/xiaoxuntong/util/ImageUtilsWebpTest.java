package com.obnolio.xiaoxuntong.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.obnolio.xiaoxuntong.util.image.ImageCompressor;
import com.obnolio.xiaoxuntong.util.image.MSImageCompressGear;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Pending: compiles once the app knot (Engine) closes. WebP files go through FastMem's BGRA packing
 * both ways, and the compressor bounds a photo by the custom gear's size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsWebpTest {

    @Test
    public void aLosslessWebpKeepsEveryPixel() {
        int[] pixels = {Color.RED, Color.GREEN, Color.BLUE, Color.argb(128, 10, 20, 30)};
        Bitmap bitmap = Bitmap.createBitmap(pixels, 2, 2, Bitmap.Config.ARGB_8888);
        Context context = RuntimeEnvironment.getApplication();
        String path = new File(context.getCacheDir(), "four.webp").getPath();

        assertTrue(ImageUtils.saveBitmap(bitmap, path, 100));
        Bitmap read = ImageUtils.decodeBitmap(path, null);
        int[] back = new int[4];
        read.getPixels(back, 0, 2, 0, 0, 2, 2);
        assertArrayEquals(pixels, back);
    }

    @Test
    public void theCustomGearBoundsThePhoto() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String path = new File(context.getCacheDir(), "wide.jpg").getPath();
        ImageUtils.saveBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), path, 90);
        AtomicReference<File> result = new AtomicReference<>();

        ImageCompressor.with(context).load(new File(path)).setImageType(ImageType.JPEG)
                .setCompressGear(MSImageCompressGear.CUSTOM_GEAR).setMaxHeight(100).setMaxWidth(100)
                .launch(new ImageCompressor.CompressCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        result.set(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        throw new AssertionError(e);
                    }
                });
        for (int i = 0; i < 2000 && result.get() == null; i++) { // 20 s, as a loaded machine needs
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Bitmap compressed = ImageUtils.decodeBitmap(result.get().getPath(), null);
        assertEquals(100, compressed.getWidth());
        assertEquals(50, compressed.getHeight());
    }
}
