package com.chinamobile.mcloud.sdk.family.cache;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.FamilyCloud;

import java.util.ArrayList;
import java.util.List;

/** The family clouds of the last family query; the caller may change the list it gets. */
public class FamilyCloudCache {
    private static List<FamilyCloud> familyCloudList = new ArrayList<>();

    public static List<FamilyCloud> getFamilyCloudList() {
        return familyCloudList;
    }

    public static void setFamilyCloudList(List<FamilyCloud> list) {
        familyCloudList = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
}
