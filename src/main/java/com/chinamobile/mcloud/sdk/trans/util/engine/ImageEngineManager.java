package com.chinamobile.mcloud.sdk.trans.util.engine;

/** Hands out the image engine the SDK uses. */
public class ImageEngineManager {
    private static final ImageEngineManager INSTANCE = new ImageEngineManager();
    private ImageEngine imageEngine = new Glide3Engine();

    public static ImageEngineManager getInstance() {
        return INSTANCE;
    }

    public void setImageEngine(ImageEngine engine) {
        imageEngine = engine;
    }

    public ImageEngine getImageEngine() {
        return imageEngine;
    }
}
