package com.chinamobile.mcloud.sdk.backup.comm.logic;

import com.chinamobile.mcloud.sdk.backup.bean.CloudFileInfoModel;
import com.huawei.mcs.cloud.file.content.CatalogInfo;

/** Turns the MCS layer's beans into the backup module's models. */
public class BeanUtils {

    /** A catalog as a cloud file: id, name, parent, id path and fixed-folder mark; null gives an empty model. */
    public static CloudFileInfoModel turnCatalogInfoToCloudFile(CatalogInfo catalogInfo) {
        CloudFileInfoModel cloudFile = new CloudFileInfoModel();
        if (catalogInfo != null) {
            cloudFile.setFileID(catalogInfo.catalogId);
            cloudFile.setName(catalogInfo.catalogName);
            cloudFile.setParentCatalogID(catalogInfo.parentCatalogId);
            cloudFile.setIdPath(catalogInfo.path);
            cloudFile.setFixedDir(catalogInfo.isFixedDir);
        }
        return cloudFile;
    }
}
