package com.chinamobile.mcloud.sdk.backup.db;

import java.util.List;

/**
 * The "newContents" table: content ids under their parent catalog id.
 */
public interface INewContentsDao {
    void addNewContents(String[] contentIds, String parentCatalogId);

    void addNewContent(String contentId, String parentCatalogId);

    List<String> getNewContents(String parentCatalogId);

    boolean hasNewContents(String parentCatalogId);

    void deleteContent(String contentId);

    void deleteContents(List<String> list);

    void deleteContents(String parentCatalogId);

    void clearAll();
}
