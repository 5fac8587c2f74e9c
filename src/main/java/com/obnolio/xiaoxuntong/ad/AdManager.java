package com.obnolio.xiaoxuntong.ad;

import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.ServerConfig;

/**
 * Asks for the role's banners once the user is logged in.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public void requestAdvertisement() {
        AdDataManager.getInstance().fetchAdData(MSApplication.getInstance().isTeacher()
                ? ServerConfig.adBannerFiveUrl : ServerConfig.adBannerTwoUrl, 2);
    }
}
