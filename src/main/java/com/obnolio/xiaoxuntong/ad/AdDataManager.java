package com.obnolio.xiaoxuntong.ad;

import android.util.SparseArray;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fetches the banners of a carousel from the school server and keeps the last list of each
 * carousel type for the screens that show it.
 */
public class AdDataManager {
    private static final AdDataManager instance = new AdDataManager();
    private final SparseArray<List<AdModel>> carousels = new SparseArray<>();

    public static AdDataManager getInstance() {
        return instance;
    }

    public void fetchAdData(String url, final int type) {
        HttpController.INSTANCE.doPost(url, new HashMap<String, String>(), new HttpCallback() {
            @Override
            public void onSuccess(MSBaseResponse result, String data) {
                carousels.put(type, AdModel.parse(data));
            }

            @Override
            public void onException(Throwable error) {
                error.printStackTrace();
            }
        });
    }

    public List<AdModel> loadCarouselList(int type) {
        List<AdModel> list = carousels.get(type);
        return list == null ? new ArrayList<AdModel>() : list;
    }
}
