/*
 * Models a set of uploaded files: an audio link, a video link and any number of image links, each
 * image paired with its file extension. The nested adapter reads a flat JSON object in which image
 * entries have keys containing "img_", and writes images back as img_1, img_2 and so on. The
 * getters take a fallback that is returned when a field is empty or absent.
 */
package com.obnolio.xiaoxuntong.model.homework.json;

import android.text.TextUtils;

import com.obnolio.xiaoxuntong.util.AppUtils2;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MSFilesBean {
    public String audio;
    public String video;
    public List<String> images;
    private List<String> imageSuffixList;

    public String getAudio(String defaultValue) {
        return !TextUtils.isEmpty(audio) ? audio : defaultValue;
    }

    public String getVideo(String defaultValue) {
        return !TextUtils.isEmpty(video) ? video : defaultValue;
    }

    /**
     * Appends the argument to images in place and returns images only when both are non-null;
     * otherwise the argument is returned, so a null argument gives null even when images exists,
     * and each repeated call appends again.
     */
    public List<String> getImages(List<String> imagesEmpty) {
        if (images != null && imagesEmpty != null) {
            images.addAll(imagesEmpty);
            return images;
        }
        return imagesEmpty;
    }

    public List<String> getImageSuffixList() {
        return imageSuffixList;
    }

    /**
     * Follows the same rule as getImages, applied to the extension list.
     */
    public List<String> getImageSuffixList(List<String> imagesEmpty) {
        if (imageSuffixList != null && imagesEmpty != null) {
            imageSuffixList.addAll(imagesEmpty);
            return imageSuffixList;
        }
        return imagesEmpty;
    }

    public static class MSFilesBeanAdapter extends TypeAdapter<MSFilesBean> {
        @Override
        public MSFilesBean read(JsonReader in) throws IOException {
            MSFilesBean bean = new MSFilesBean();
            List<String> images = new ArrayList<>();
            List<String> imageSuffixList = new ArrayList<>();
            in.beginObject();
            while (in.hasNext()) {
                String key = in.nextName();
                // audio and video must match exactly, but any key containing img_ counts as an
                // image, and images keep key order, not key number:
                // {"img_2":"b.png","img_1":"a.jpg"} gives [b.png, a.jpg].
                if (key.equals("audio")) {
                    bean.audio = in.nextString();
                } else if (key.equals("video")) {
                    bean.video = in.nextString();
                } else if (key.contains("img_")) {
                    String image = in.nextString();
                    String suffix = AppUtils2.getFileExtension(image);
                    images.add(image);
                    imageSuffixList.add(suffix);
                } else {
                    in.skipValue();
                }
            }
            in.endObject();
            // Empty lists stay null, so the getters return their fallback when no image keys were
            // read.
            if (images.size() > 0) bean.images = images;
            if (imageSuffixList.size() > 0) bean.imageSuffixList = imageSuffixList;
            return bean;
        }

        @Override
        public void write(JsonWriter out, MSFilesBean value) throws IOException {
            out.beginObject();
            if (!TextUtils.isEmpty(value.audio)) {
                out.name("audio").value(value.audio);
            }
            if (!TextUtils.isEmpty(value.video)) {
                out.name("video").value(value.video);
            }
            // Only non-empty audio, non-empty video and images are written; the extension list is
            // not, and keys are renumbered by position starting at img_1.
            List<String> images = value.images;
            if (images != null && images.size() > 0) {
                for (int i = 0; i < images.size(); i++) {
                    out.name("img_" + (i + 1)).value(images.get(i));
                }
            }
            out.endObject();
        }
    }
}
