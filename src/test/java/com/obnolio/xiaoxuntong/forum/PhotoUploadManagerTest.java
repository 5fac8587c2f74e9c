package com.obnolio.xiaoxuntong.forum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pictures a published topic carries: picked ones with their formats, not the add slot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoUploadManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickedPicturesGoOutWithTheirFormatsWithoutTheAddSlot() throws Exception {
        PhotoUploadManager manager = PhotoUploadManager.getInstance();
        manager.clearData();
        File picture = folder.newFile("pic_1.webp");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        UploadImageInfo picked = manager.getImages().get(0);
        picked.setSelected(true);
        picked.setLocalPath(picture.getPath());
        picked.setThumbPath(folder.newFile("pic_1.thumb").getPath());
        picked.setImageSuffix("png");
        manager.addPlaceholder();

        byte[][] bytes = manager.getImageBytes();
        assertEquals(1, bytes.length);
        assertArrayEquals(new byte[] {1, 2, 3}, bytes[0]);
        assertArrayEquals(new String[] {"png"}, manager.getImageTypes());
    }

    @Test
    public void onlyTheAddSlotSendsNoPictures() {
        PhotoUploadManager manager = PhotoUploadManager.getInstance();
        manager.clearData();
        assertEquals(null, manager.getImageBytes());
        assertEquals(null, manager.getImageTypes());
    }
}
