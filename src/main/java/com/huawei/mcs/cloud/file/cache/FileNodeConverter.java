/*
 * Turns server list data into FileNode values for the file cache. Content records become file
 * nodes, and catalog records become directory nodes. Small helpers map sort orders, numeric
 * content types and digit-string times. The list converters build fresh nodes and only read their
 * inputs.
 */
package com.huawei.mcs.cloud.file.cache;

import com.huawei.mcs.cloud.file.content.CatalogInfo;
import com.huawei.mcs.cloud.file.content.ContentInfo2;
import com.huawei.mcs.cloud.file.node.FileNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件列表 转换器
 */
public class FileNodeConverter {

    /**
     * Gives 0 for the phototime, createdate, updatedate and name orders, and 1 for null or any
     * other order.
     */
    public static int toSortFlag(FileNode.Order order) {
        int sortFlag;
        if (order == null) {
            sortFlag = 1;
        } else {
            switch (order) {
                case phototime:
                case createdate:
                case updatedate:
                case name:
                    sortFlag = 0;
                    break;
                default:
                    sortFlag = 1;
                    break;
            }
        }
        return sortFlag;
    }

    /**
     * Maps 1 to photo, 2 to audio and 3 to video. Every other number, including 0 and negatives,
     * becomes document.
     */
    public static FileNode.Type toNodeType(int type) {
        switch (type) {
            case 1:
                return FileNode.Type.photo;
            case 2:
                return FileNode.Type.audio;
            case 3:
                return FileNode.Type.video;
            default:
                return FileNode.Type.document;
        }
    }

    /**
     * fileInfoList must not be null, since it is iterated without a check. Both branches copy the
     * same fields: createTime comes from uploadTime parsed by toTime, and downloadUrl comes from
     * bigthumbnailURL. The branches differ only in how extras is filled.
     */
    public static ArrayList<FileNode> toFileNodes(List<ContentInfo2> fileInfoList, boolean detail) {
        ArrayList<FileNode> nodeList = new ArrayList<>();
        if (detail) {
            for (ContentInfo2 contentInfo : fileInfoList) {
                FileNode node = new FileNode();
                node.createTime = toTime(contentInfo.uploadTime);
                node.digest = contentInfo.digest;
                node.etag = contentInfo.fileEtag;
                node.isDirectory = false;
                node.id = contentInfo.contentID;
                node.name = contentInfo.contentName;
                node.parentId = contentInfo.parentCatalogId;
                node.size = contentInfo.contentSize;
                node.extension = contentInfo.contentSuffix;
                node.thumbUrl = contentInfo.thumbnailURL;
                node.downloadUrl = contentInfo.bigthumbnailURL;
                node.type = com.huawei.mcs.cloud.file.cache.FileNodeConverter.toNodeType(contentInfo.contentType);
                node.updateTime = contentInfo.updateTime;
                node.version = contentInfo.fileVersion;
                nodeList.add(node);

                // In detail mode every node gets extras holding the three present URLs and
                // safestate as text. ExifCreateTime is added only when exif exists.
                Map<String, String> detailInfo = new HashMap<>();
                detailInfo.put("presentURL", contentInfo.presentURL);
                detailInfo.put("presentLURL", contentInfo.presentLURL);
                detailInfo.put("presentHURL", contentInfo.presentHURL);
                // Concatenating with an empty string turns safestate into its text form for the
                // string map.
                detailInfo.put("safestate", contentInfo.safestate + "");
                if (contentInfo.exif != null) {
                    detailInfo.put("ExifCreateTime", contentInfo.exif.createTime);
                }
                node.extras = detailInfo;
            }
        } else {
            for (ContentInfo2 contentInfo : fileInfoList) {
                FileNode node = new FileNode();
                node.createTime = toTime(contentInfo.uploadTime);
                node.digest = contentInfo.digest;
                node.etag = contentInfo.fileEtag;
                node.isDirectory = false;
                node.id = contentInfo.contentID;
                node.name = contentInfo.contentName;
                node.parentId = contentInfo.parentCatalogId;
                node.size = contentInfo.contentSize;
                node.extension = contentInfo.contentSuffix;
                node.thumbUrl = contentInfo.thumbnailURL;
                node.downloadUrl = contentInfo.bigthumbnailURL;
                node.type = toNodeType(contentInfo.contentType);
                node.updateTime = contentInfo.updateTime;
                node.version = contentInfo.fileVersion;
                // Without detail, extras is set only when exif exists, so other nodes keep
                // whatever extras FileNode starts with.
                if(contentInfo.exif != null){
                    Map<String, String> detailInfo = new HashMap<>();
                    detailInfo.put("ExifCreateTime", contentInfo.exif.createTime);
                    node.extras = detailInfo;
                }
                nodeList.add(node);
            }
        }
        return nodeList;
    }

    /**
     * A null array gives an empty list rather than failing. Each catalog becomes a directory node
     * with only id, name, etag and the two times set.
     */
    public static ArrayList<FileNode> toFileNodesFromArray(CatalogInfo[] catalogList) {
        ArrayList<FileNode> nodeList = new ArrayList<>();
        if (catalogList == null) {
            return nodeList;
        }
        for (CatalogInfo catalogInfo : catalogList) {
            FileNode node = new FileNode();
            node.createTime = toTime(catalogInfo.createTime);
            node.etag = catalogInfo.dirEtag;
            node.isDirectory = true;
            node.id = catalogInfo.catalogId;
            node.name = catalogInfo.catalogName;
            node.updateTime = catalogInfo.updateTime;
            nodeList.add(node);
        }
        return nodeList;
    }

    /** A time as the server and the cache write it (digits, e.g. yyyyMMddHHmmss) as a number; 0 when absent. */
    static long toTime(String time) {
        // Only an all-digit string is parsed, so '12345' gives 12345 while '12-34' or null gives
        // 0. A digit string too long for a long makes parseLong throw.
        return time == null || !time.matches("\\d+") ? 0 : Long.parseLong(time);
    }
}
