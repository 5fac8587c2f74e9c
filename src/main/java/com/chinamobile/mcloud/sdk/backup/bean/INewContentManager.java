package com.chinamobile.mcloud.sdk.backup.bean;

/**
 * New contents recorded per catalog after a transfer, and the refresh of that catalog's cloud info.
 */
public interface INewContentManager {
    void addNewContent(String contentId, String catalogId);

    @Deprecated
    void addNewContents(String[] contentIds, String catalogId);

    void notifyCompleted(String catalogId);

    void refreshCatalog(String catalogId);

    void stop(boolean forceCanceled);
}
