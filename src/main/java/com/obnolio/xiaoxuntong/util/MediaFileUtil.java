/*
 * Builds unique-by-time File paths for captured photos or videos under the current user's picture
 * directory. The directory is created if needed, but the file itself is not.
 */
package com.obnolio.xiaoxuntong.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.obnolio.xiaoxuntong.contact.UserInfoManager;

public class MediaFileUtil {

    public static File createImageFile() {
        return createMediaFile(1); // media_type_image
    }

    /**
     * A mediaType of 2 gives a video path; any other value gives an image path.
     */
    public static File createMediaFile(int mediaType) {
        //Media file storage directory
        File mediaStorageDir = new File(UserInfoManager.getInstance().getPicDir());
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                AppLog.debug("FileUtils to create directory");
                // Null means the directory could not be created, and callers must check for it.
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        File mediaFile;

        if (2 == mediaType) { // media_type_video
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            // Gives a name of the form IMG_yyyyMMdd_HHmmss_SSS.jpg.
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        }

        return mediaFile;
    }

}
