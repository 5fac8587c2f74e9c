/*
 * Keeps a local cache of cloud folders and files in two tables, catalogs and contents, and turns
 * its rows into FileNode objects for callers. Lookups take a path string, and its form decides the
 * query: a leading slash means a full remote path, a trailing slash means a catalog ID, and
 * anything else means a content ID. Listing reads both tables and joins a folder page and a file
 * page into one range. The save methods turn server CatalogInfo and ContentInfo2 records into
 * cache rows, build each row's remote full path from its parent's cached path, and rewrite the
 * stored paths of descendant folders. The shared state is the application context from
 * McsContextHolder, read at each call, and the root ID suffix in userRootId, read once when the
 * class loads.
 */
package com.huawei.mcs.cloud.file.cache;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.cloud.file.cache2.FolderCacheTableDb;
import com.huawei.mcs.cloud.file.cache2.FolderPresetDb;
import com.huawei.mcs.cloud.file.cache2.FolderViewFileCacheDb;
import com.huawei.mcs.cloud.file.cache.db.model.CatalogCacheModel;
import com.huawei.mcs.cloud.file.cache.db.model.ContentCacheModel;
import com.huawei.mcs.cloud.file.content.CatalogInfo;
import com.huawei.mcs.cloud.file.content.ContentInfo2;
import com.huawei.mcs.cloud.file.content.get.GetCatalogInfosOutput;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.common.CommonUtil;
import com.huawei.mcs.common.SimpleXmlHelper;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class CacheDbUtil {

    /**
     * Returns whatever FolderViewFileCacheDb.insert returns for the row, or -1 when there is no
     * application context or the model is null.
     */
    public static long insertContentCache(ContentCacheModel cache) {
        if (McsContextHolder.getContext() == null) {
            LogUtil2.e(LOG_TAG, "");
            return -1;
        }
        if (cache != null) {
            return FolderViewFileCacheDb.insert(McsContextHolder.getContext(), cache);
        }
        LogUtil2.e(LOG_TAG, "");
        return -1;
    }

    /**
     * Tag used for every log line written by this class.
     */
    private static final String LOG_TAG = "CacheDbUtil";

    /**
     * Appended to the user's account ID from config to form the root catalog's ID, and to form the
     * path used when an empty path is looked up. It stays empty unless the config value is set.
     */
    private static String userRootId = "";
    static {
        String temp = McsConfig.getString("hiCloud_userroot_id");
        if (!StringUtils.isEmpty(temp)) {
            userRootId = temp;
        }
    }

    /**
     * Resolves the path with getFileNodeByPath and then reads the catalog row by the node's ID, or
     * by its remote full path when the ID is empty. Returns null when the path does not resolve or
     * no catalog row matches.
     */
    public static CatalogCacheModel getCatalogCacheByPath(Context context, String catalogPath) {
        FileNode fileNode = getFileNodeByPath(catalogPath);
        if (fileNode != null) {
            CatalogCacheModel cacheModel = null;
            if (!StringUtils.isEmpty(fileNode.id)) {
                cacheModel = FolderCacheTableDb.queryByCatalogId(context, fileNode.id);
            } else if (!StringUtils.isEmpty(fileNode.path)) {
                cacheModel = FolderCacheTableDb.queryByRemoteFullpath(context, fileNode.path);
            }
            return cacheModel;
        }
        return null;
    }

    /**
     * Maps a catalog row to a directory FileNode. isChanged is true when the current dirEtag
     * differs from the one kept from the save before, for example "7" against "5". It keeps its
     * default when dirEtag is null.
     */
    private static FileNode catalogToFileNode(CatalogCacheModel cacheModel) {
        FileNode fileNode = new FileNode();

        fileNode.isDirectory = true;
        if (cacheModel.dirEtag != null) {
            fileNode.isChanged = !cacheModel.dirEtag.equals(cacheModel.dirEtagOld);
        }
        fileNode.type = FileNodeConverter.toNodeType(cacheModel.catalogType);
        fileNode.name = cacheModel.catalogName;
        fileNode.createTime = FileNodeConverter.toTime(cacheModel.createTime);
        fileNode.updateTime = cacheModel.updateTime;
        fileNode.path = cacheModel.remoteFullpath;
        fileNode.id = cacheModel.catalogId;
        fileNode.parentId = cacheModel.parentCatalogId;

        return fileNode;
    }

    /**
     * Same as the two-argument form with isUseDb set to true.
     */
    public static FileNode getFileNodeByPath(String path) {
        return getFileNodeByPath(path, true);
    }

    /**
     * The isUseDb flag is not read here. Returns null when there is no context or the path is
     * null. Otherwise the result is cached data where a row exists, and a bare node with only id
     * and isDirectory set where it does not.
     */
    public static FileNode getFileNodeByPath(String remotePath, boolean isUseDb) {
        LogUtil2.debug(LOG_TAG, "getFileNodeByRemotePath,remotePath = " + remotePath);
        if (McsContextHolder.getContext() == null) {
            LogUtil2.e(LOG_TAG, "");
            return null;
        }

        if (null == remotePath) {
            LogUtil2.e(LOG_TAG, "");
            return null;
        }

        // An empty path means the user root. With userRootId "R" it becomes "R/" and is handled as
        // catalog ID "R". With an empty userRootId it becomes "/" and goes through the full-path
        // branch.
        if ("".equals(remotePath)) {
            remotePath = userRootId + "/";
        }

        // Full remote path: the catalog table is tried first, then the content table. If nothing
        // matches, the lookup is repeated without the leading slash, since stored paths may lack
        // it.
        if (remotePath.startsWith("/")) {
            FileNode fileNode = findNodeByRemotePath(remotePath);
            if (null == fileNode) {
                fileNode = findNodeByRemotePath(remotePath.substring(1));
            }
            return fileNode;
        } else {
            FileNode fileNode = null;
            boolean isFile = true;

            // A trailing slash marks a catalog ID. For example "abc/" becomes ID "abc" with isFile
            // false, and a bare "xyz" is treated as a content ID.
            if (!remotePath.startsWith("/") && remotePath.endsWith("/")) {
                remotePath = remotePath.substring(0, remotePath.length() - 1);
                isFile = false;

                // 查看是否是预置目录
                if (!TextUtils.isEmpty(McsConfig.getString("hiCloud_Folder_Preset_ID"))
                        && McsConfig.getString("hiCloud_Folder_Preset_ID").contains(remotePath)) {
                    // A preset folder is known by its preset name, so it is first mapped to a real
                    // catalog ID through the local preset table.
                    String catalogId = FolderPresetDb.queryCatalogIdByPresetId(McsContextHolder.getContext(),
                            remotePath);
                    LogUtil2.debug(LOG_TAG, "queryCatalogIdByPresetId from db, catalogId = " + catalogId);
                    if (TextUtils.isEmpty(catalogId)) {
                        // On a miss in the local table the server is asked. A successful reply is
                        // also written to the preset table, so later lookups stay local. If
                        // neither source yields an ID, the whole lookup returns null.
                        catalogId = fetchCatalogInfos(remotePath);
                        LogUtil2.debug(LOG_TAG, "getCatalogInfos from server, catalogId = " + catalogId);
                        if (TextUtils.isEmpty(catalogId)) {
                            return null;
                        }
                    }
                    remotePath = catalogId;
                }

                CatalogCacheModel catalogCacheModel = FolderCacheTableDb.queryByCatalogId(McsContextHolder.getContext(),
                        remotePath);
                if (catalogCacheModel != null) {
                    return catalogToFileNode(catalogCacheModel);
                } else {
                    // No cached row exists, so a bare directory node carrying only the ID is
                    // returned, and callers can still use the ID.
                    fileNode = new FileNode();
                }
            } else {
                // Without a trailing slash the string is used directly as a content ID in the file
                // table.
                ContentCacheModel contentCacheModel = FolderViewFileCacheDb.queryByContentId(
                        McsContextHolder.getContext(), remotePath);
                if (contentCacheModel != null) {
                    return contentToFileNode(contentCacheModel);
                } else {
                    fileNode = new FileNode();
                }
            }

            fileNode.id = remotePath;
            fileNode.isDirectory = !isFile;
            return fileNode;
        }
    }

    /**
     * Maps a file row to a FileNode. downloadUrl is filled from the big thumbnail URL. fileVersion
     * is parsed as a long, and a null version becomes 0.
     */
    private static FileNode contentToFileNode(ContentCacheModel cacheModel) {
        FileNode fileNode = new FileNode();
        fileNode.isDirectory = false;
        fileNode.type = FileNodeConverter.toNodeType(cacheModel.contentType);
        fileNode.name = cacheModel.contentName;
        fileNode.createTime = FileNodeConverter.toTime(cacheModel.uploadTime);
        fileNode.updateTime = cacheModel.updateTime;
        fileNode.size = cacheModel.contentSize;
        fileNode.digest = cacheModel.digest;
        fileNode.path = cacheModel.remoteFullpath;

        fileNode.thumbUrl = cacheModel.thumbnailUrl;
        fileNode.downloadUrl = cacheModel.bigThumbnailUrl;
        // A non-numeric fileVersion string makes Long.valueOf throw NumberFormatException, which
        // is not caught here.
        fileNode.version = cacheModel.fileVersion == null ? 0L : Long.valueOf(cacheModel.fileVersion).longValue();

        fileNode.id = cacheModel.contentId;
        fileNode.parentId = cacheModel.parentCatalogId;
        return fileNode;
    }

    /**
     * Lists the children of a folder path as one array. Returns null when there is no context or
     * the folder is not cached. Returns an empty array when the folder has no cached children.
     */
    public static FileNode[] getFileNodeList(String parentCatalogPath, int startRange, int endRange,
            FileNode.Order order) {
        // A flag of 0 puts folders before files. Any other value puts files before folders, and
        // every branch below follows that order.
        int orderFlag = FileNodeConverter.toSortFlag(order);

        if (McsContextHolder.getContext() == null) {
            LogUtil2.e(LOG_TAG, "getFileNodeListByPath, context is null");
            return null;
        }

        CatalogCacheModel catalogCacheModel = getCatalogCacheByPath(McsContextHolder.getContext(), parentCatalogPath);
        if (catalogCacheModel == null || catalogCacheModel.catalogId == null) {
            LogUtil2.e(LOG_TAG, "getFileNodeListByPath, no catalogPath, catalogPath = " + parentCatalogPath);
            return null;
        }
        List<CatalogCacheModel> folderCacheModelList = new ArrayList<CatalogCacheModel>();
        List<ContentCacheModel> fileCacheModelList = new ArrayList<ContentCacheModel>();
        List<FileNode> fileNodeList = new ArrayList<FileNode>();

        // An endRange of 0 means no paging: every child folder and every child file is read and
        // appended in the chosen order.
        if (endRange == 0) {
            if (orderFlag == 0) {
                folderCacheModelList = FolderCacheTableDb.queryAllByOrder(McsContextHolder.getContext(),
                        catalogCacheModel.catalogId, order);
                fileCacheModelList = FolderViewFileCacheDb.queryAll(
                        McsContextHolder.getContext(),
                        catalogCacheModel.catalogId, order);
                if (folderCacheModelList != null) {
                    for (CatalogCacheModel folderModel : folderCacheModelList) {
                        fileNodeList.add(catalogToFileNode(folderModel));
                    }
                }
                if (fileCacheModelList != null) {
                    for (ContentCacheModel fileModel : fileCacheModelList) {
                        fileNodeList.add(contentToFileNode(fileModel));
                    }
                }
            } else {
                fileCacheModelList = FolderViewFileCacheDb.queryAll(
                        McsContextHolder.getContext(),
                        catalogCacheModel.catalogId, order);
                folderCacheModelList = FolderCacheTableDb.queryAllByOrder(McsContextHolder.getContext(),
                        catalogCacheModel.catalogId, order);
                if (fileCacheModelList != null) {
                    for (ContentCacheModel fileModel : fileCacheModelList) {
                        fileNodeList.add(contentToFileNode(fileModel));
                    }
                }
                if (folderCacheModelList != null) {
                    for (CatalogCacheModel folderModel : folderCacheModelList) {
                        fileNodeList.add(catalogToFileNode(folderModel));
                    }
                }
            }
        } else {
            // The range is 1-based and inclusive, and the cache queries take a 0-based offset and
            // a count. For example, range 1..20 gives offset 0 and count 20, and range 21..40
            // gives offset 20 and count 20.
            int cacheStartRange = startRange - 1;
            int cacheEndRange = endRange - 1;

            if (orderFlag == 0) {
                folderCacheModelList = FolderCacheTableDb.queryPageWithOrder(
                        McsContextHolder.getContext(),
                        catalogCacheModel.catalogId, cacheStartRange, cacheEndRange - cacheStartRange + 1, order);
                // An empty folder page means the offset is past all folders, so the file page
                // starts at the offset minus the folder count. With 5 folders and range 21..40,
                // files are read from offset 15, count 20.
                if (folderCacheModelList == null || folderCacheModelList.isEmpty()) {
                    int folderCount = FolderCacheTableDb.countByParentId(McsContextHolder.getContext(),
                            catalogCacheModel.catalogId);

                    fileCacheModelList = FolderViewFileCacheDb.queryPage(
                            McsContextHolder.getContext(),
                            catalogCacheModel.catalogId,
                            cacheStartRange - folderCount, cacheEndRange - cacheStartRange + 1,
                            order);
                } else if (folderCacheModelList.size() < (cacheEndRange - cacheStartRange + 1)) {
                    fileCacheModelList = FolderViewFileCacheDb.queryPage(
                            McsContextHolder.getContext(),
                            catalogCacheModel.catalogId,
                            0,
                            cacheEndRange - cacheStartRange + 1
                                    - folderCacheModelList.size(), order);
                }
                if (folderCacheModelList != null) {
                    for (CatalogCacheModel folderModel : folderCacheModelList) {
                        fileNodeList.add(catalogToFileNode(folderModel));
                    }
                }

                if (fileCacheModelList != null) {
                    for (ContentCacheModel fileModel : fileCacheModelList) {
                        fileNodeList.add(contentToFileNode(fileModel));
                    }
                }
            } else {
                // Mirror of the folders-first case: files are paged first, and folders fill the
                // rest of the range or are offset by the file count.
                fileCacheModelList = FolderViewFileCacheDb.queryPage(
                        McsContextHolder.getContext(), catalogCacheModel.catalogId, cacheStartRange,
                        cacheEndRange - cacheStartRange + 1, order);
                // With 30 files and range 41..60, the offset is 40 and the file page is empty, so
                // folders are read from offset 10, count 20.
                if (fileCacheModelList == null || fileCacheModelList.isEmpty()) {
                    int fileCount = FolderViewFileCacheDb.countByParentId(McsContextHolder.getContext(),
                            catalogCacheModel.catalogId);

                    folderCacheModelList = FolderCacheTableDb.queryPageWithOrder(
                            McsContextHolder.getContext(),
                            catalogCacheModel.catalogId, cacheStartRange - fileCount,
                            cacheEndRange - cacheStartRange + 1,
                            order);
                } else if (fileCacheModelList.size() < (cacheEndRange - cacheStartRange + 1)) {
                    folderCacheModelList = FolderCacheTableDb.queryPageWithOrder(
                            McsContextHolder.getContext(), catalogCacheModel.catalogId, 0,
                            cacheEndRange - cacheStartRange + 1 - fileCacheModelList.size(), order);
                }

                if (fileCacheModelList != null) {
                    for (ContentCacheModel fileModel : fileCacheModelList) {
                        fileNodeList.add(contentToFileNode(fileModel));
                    }
                }

                if (folderCacheModelList != null) {
                    for (CatalogCacheModel folderModel : folderCacheModelList) {
                        fileNodeList.add(catalogToFileNode(folderModel));
                    }
                }
            }
        }

        FileNode[] fileNodeArray = fileNodeList.toArray(new FileNode[fileNodeList.size()]);
        return fileNodeArray;
    }

    /**
     * The result has the same length as the input and matches it index by index. A path that
     * cannot be resolved leaves null at its index. A null array returns null.
     */
    public static FileNode[] getFileNodeListByPaths(String[] paths) {
        if (paths == null) {
            LogUtil2.e(LOG_TAG, "getFileNodeListByPath, path is null");
            return null;
        }

        FileNode[] fileNodesInDb = new FileNode[paths.length];
        for (int index = 0; index < paths.length; index++) {
            fileNodesInDb[index] = getFileNodeByPath(paths[index], true);
        }

        return fileNodesInDb;
    }

    /**
     * The local update time is stored as a decimal string in the catalog row. Returns 0 when there
     * is no context, the ID is null, the row is missing or the value is empty. A non-numeric value
     * makes Long.parseLong throw.
     */
    public static long getLocalUpdateTime(String catalogId) {
        String localUpdateTime = "";
        if (McsContextHolder.getContext() == null) {
            LogUtil2.e(LOG_TAG, "getLocalUpdateTime, context is null");
            return 0;
        } else if (catalogId == null) {
            LogUtil2.e(LOG_TAG, "getLocalUpdateTime, catalogID is null");
            return 0;
        } else {
            CatalogCacheModel folderViewFolderCacheModel = FolderCacheTableDb.queryByCatalogId(
                    McsContextHolder.getContext(), catalogId);
            if (folderViewFolderCacheModel == null) {
                LogUtil2.e(LOG_TAG, "folderViewFolderCacheModel is null");
                return 0;
            } else {
                localUpdateTime = folderViewFolderCacheModel.localUpdateTime;
                if (!StringUtils.isEmpty(localUpdateTime)) {
                    return Long.parseLong(localUpdateTime);
                } else {
                    LogUtil2.e(LOG_TAG, "localUpdateTime is null or empty");
                    return 0;
                }
            }
        }
    }

    /**
     * Reads the catalog's sync token the same way as getLocalUpdateTime: parsed from its stored
     * string, with 0 for any missing context, ID, row or value.
     */
    public static long getSyncToken(String catalogId) {
        String syncToken = "";
        if (McsContextHolder.getContext() == null) {
            LogUtil2.e(LOG_TAG, "getCatalogSycnToken, context is null");
            return 0;
        } else if (catalogId == null) {
            LogUtil2.e(LOG_TAG, "getCatalogSycnToken, catalogID is null");
            return 0;
        } else {
            CatalogCacheModel folderViewFolderCacheModel = FolderCacheTableDb.queryByCatalogId(
                    McsContextHolder.getContext(), catalogId);
            if (folderViewFolderCacheModel == null) {
                LogUtil2.e(LOG_TAG, "folderViewFolderCacheModel is null");
                return 0;
            } else {
                syncToken = folderViewFolderCacheModel.syncToken;
                if (!StringUtils.isEmpty(syncToken)) {
                    return Long.parseLong(syncToken);
                } else {
                    LogUtil2.e(LOG_TAG, "syncToken is null or empty");
                    return 0;
                }
            }
        }
    }

    /**
     * Stores the token as a decimal string, the form getSyncToken parses back. It does nothing
     * when there is no context or the ID is null.
     */
    public static void saveCatalogSyncToken(long syncToken, String catalogId) {
        if (McsContextHolder.getContext() == null) {
            LogUtil2.e(LOG_TAG, "saveCatalogSycnToken, context is null");
            return;
        } else if (catalogId == null) {
            LogUtil2.e(LOG_TAG, "saveCatalogSycnToken, catalogID is null");
            return;
        } else {
            FolderCacheTableDb.updateSyncToken(McsContextHolder.getContext(), catalogId,
                    String.valueOf(syncToken));
        }
    }

    /**
     * Stores the time as a decimal string, the form getLocalUpdateTime parses back. It does
     * nothing when there is no context or the ID is null.
     */
    public static void updateLocalUpdateTime(String catalogId, long localUpdateTime) {
        if (McsContextHolder.getContext() == null) {
            LogUtil2.e(LOG_TAG, "getCatalogSycnToken, context is null");
            return;
        } else if (catalogId == null) {
            LogUtil2.e(LOG_TAG, "getCatalogSycnToken, catalogID is null");
            return;
        } else {
            FolderCacheTableDb.updateLocalUpdateTime(McsContextHolder.getContext(), catalogId,
                    String.valueOf(localUpdateTime));
        }
    }

    /**
     * The catalog table is searched before the content table, so a folder wins over a file with
     * the same stored path. Returns null when neither table matches.
     */
    private static FileNode findNodeByRemotePath(String remotePath) {
        CatalogCacheModel catalogCacheModel = FolderCacheTableDb.queryByRemoteFullpath(
                McsContextHolder.getContext(), remotePath);
        if (catalogCacheModel == null) {
            ContentCacheModel contentCacheModel = FolderViewFileCacheDb.queryByRemoteFullpath(McsContextHolder.getContext(), remotePath);
            if (null == contentCacheModel) {
                return null;
            }
            return contentToFileNode(contentCacheModel);

        } else {
            return catalogToFileNode(catalogCacheModel);

        }
    }

    /**
     * Asks the server for a preset folder's catalog information and returns the first catalog's
     * ID, or null. Null is returned when no account is configured, when the status is not 200,
     * when the reply has no catalogs, or when any exception is thrown; the exception is printed.
     */
    private static String fetchCatalogInfos(String remotePath) {
        LogUtil2.debug(LOG_TAG, "synGetCatalogInfos");
        String catalogId = null;
        String account = McsConfig.getString("user_account");
        if (TextUtils.isEmpty(account)) {
            return catalogId;
        }

        HttpURLConnection conn;
        URL url;
        String serverUrl = McsConfig.getString("addr_rif");
        String fileUrl = serverUrl + "richlifeApp/devapp/saes_nd.ICatalog";
        try {
            url = new URL(fileUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set here, at 10000 ms.
            conn.setConnectTimeout(10000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");

            conn.addRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;");
            conn.addRequestProperty("Accept-Charset", "UTF-8");
            conn.addRequestProperty("Connection", "keep-alive");

            String X_UserAgent = McsConfig.getString("hiCloud_X_UserAgent");
            conn.addRequestProperty("x-UserAgent", X_UserAgent);

            if (!StringUtils.isEmpty(McsConfig.getString("AppChannel")))
                conn.addRequestProperty("x-huawei-channelSrc", McsConfig.getString("AppChannel"));

            // The flag is cast and unboxed, so a missing value throws and ends in the catch block,
            // which returns null.
            if ((Boolean) McsConfig.getObject("Mcs_GZip_Response"))
                conn.addRequestProperty("Accept-Encoding", "gzip,deflate");

            conn.addRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            conn.addRequestProperty("Authorization", McsConfig.getString("user_author_key"));

            StringBuffer postData = new StringBuffer();
            postData.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            postData.append("<getCatalogInfos>");
            postData.append("<getCatalogInfosReq>");
            postData.append("");
            postData.append(remotePath);
            postData.append("");
            postData.append("<account>" + account + "</account>");
            // The page token asks for catalogs from startRange 1 with an endRange of -1, and only
            // the first catalog in the reply is used.
            postData.append("<pageToken><order>0</order>"
                    + "<orderField>0</orderField>" + "<startRange>1</startRange>"
                    + "<endRange>-1</endRange></pageToken>");
            postData.append("</getCatalogInfosReq>");
            postData.append("</getCatalogInfos>");
            byte[] nbody = postData.toString().getBytes(StandardCharsets.UTF_8);

            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(nbody);
            outputStream.flush();
            outputStream.close();

            int code = conn.getResponseCode();
            if (code == 200) {
                InputStream is = conn.getInputStream();
                // The body is decompressed only when the server marks it gzip, because the
                // Accept-Encoding header is sent only when the config flag is on.
                if ("gzip".equalsIgnoreCase(conn.getContentEncoding()))
                    is = new GZIPInputStream(is);
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                // The whole reply is buffered in memory 1024 bytes at a time, and then decoded as
                // UTF-8 for the XML parser.
                byte[] arr = new byte[1024];
                int len = -1;
                while ((len = is.read(arr)) != -1) {
                    bs.write(arr, 0, len);
                }
                String eTagXmlResult = bs.toString("UTF-8");
                bs.close();
                GetCatalogInfosOutput getCatalogInfosOutput = new SimpleXmlHelper()
                        .fromXml(GetCatalogInfosOutput.class, eTagXmlResult);
                if (getCatalogInfosOutput != null && getCatalogInfosOutput.getCatalogInfosRes != null
                        && getCatalogInfosOutput.getCatalogInfosRes.catalogInfoList != null
                        && getCatalogInfosOutput.getCatalogInfosRes.catalogInfoList.length > 0) {
                    CatalogInfo presetCatalogInfo = getCatalogInfosOutput.getCatalogInfosRes.catalogInfoList[0];
                    // Caching the preset mapping here lets the next getFileNodeByPath call for
                    // this preset name find the ID locally instead of calling the server.
                    FolderPresetDb.insertFolderPreset(McsContextHolder.getContext(),
                            presetCatalogInfo, remotePath);
                    catalogId = presetCatalogInfo.catalogId;
                }
            }
            return catalogId;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return catalogId;
    }

    /**
     * Rewrites the stored path of every descendant folder under catalogId, depth first. Each child
     * gets the parent path, its name and a slash; for example, parent "docs/" and child "img" give
     * "docs/img/". Only folder rows change, and recursion depth equals tree depth.
     */
    public static void updateChildPaths(String catalogId, String parentPath) {
        List<CatalogCacheModel> catalogCacheModels = FolderCacheTableDb.queryByParentId(
                McsContextHolder.getContext(), catalogId);
        if (catalogCacheModels != null) {
            for (CatalogCacheModel catalogCacheModel : catalogCacheModels) {
                String remotePath = "";
                // The root catalog, whose ID is the configured account ID followed by userRootId,
                // always keeps an empty path, so the paths of its descendants start with their own
                // names.
                if (catalogCacheModel.catalogId.equals(McsConfig.getString("user_nduid") + userRootId)) {
                    remotePath = "";
                } else {
                    remotePath = parentPath + catalogCacheModel.catalogName + "/";
                }
                FolderCacheTableDb.updateRemoteFullpath(McsContextHolder.getContext(),
                        catalogCacheModel.catalogId, remotePath);
                updateChildPaths(catalogCacheModel.catalogId, remotePath);
            }
        }
    }

    /**
     * Applies a batch of server catalog records to the cache. A record marked moved or tombstoned
     * deletes its row; any other record is inserted or updated. A parent must be cached before its
     * child for the child to get a non-empty path, so the list order matters.
     */
    public static void saveCatalogInfos(List<CatalogInfo> catalogs, String parentCatalogId,
            String parentPath, String syncToken, long localUpdateTime) {
        for (CatalogInfo catalog : catalogs) {
            if (catalog.moved == 1 || catalog.tombstoned == 1) {
                FolderCacheTableDb.deleteByCatalogId(McsContextHolder.getContext(),
                        catalog.catalogId);
            } else {
                CatalogCacheModel catalogCacheModel = new CatalogCacheModel();
                catalogCacheModel.catalogId = catalog.catalogId;
                catalogCacheModel.catalogName = catalog.catalogName;
                // The lowercased name is stored so folders can be sorted without regard to case.
                catalogCacheModel.catalogSort = catalog.catalogName.toLowerCase();
                catalogCacheModel.catalogType = catalog.catalogType;
                catalogCacheModel.dirEtag = String.valueOf(catalog.dirEtag);
                // An empty token leaves the model's syncToken unset, rather than writing an empty
                // value.
                if (!StringUtils.isEmpty(syncToken)) {
                    catalogCacheModel.syncToken = syncToken;
                }
                catalogCacheModel.updateTime = catalog.updateTime;
                catalogCacheModel.createTime = catalog.createTime;
                catalogCacheModel.localUpdateTime = String.valueOf(localUpdateTime);
                catalogCacheModel.parentCatalogId = catalog.parentCatalogId;
                String remotePath = "";
                if (catalog.catalogId.equals(McsConfig.getString("user_nduid") + userRootId)) {
                    remotePath = "";
                } else {
                    // A folder's path is its parent's cached path plus its own name and a slash.
                    // If the parent is not cached or has no path, the path stays empty.
                    CatalogCacheModel parentCatalogCacheModel = FolderCacheTableDb.queryByCatalogId(McsContextHolder.getContext(), catalog.parentCatalogId);
                    if (parentCatalogCacheModel != null && parentCatalogCacheModel.remoteFullpath != null) {
                        remotePath = parentCatalogCacheModel.remoteFullpath + catalog.catalogName + "/";
                    }
                }
                catalogCacheModel.remoteFullpath = remotePath;

                CatalogCacheModel catalogInDb = FolderCacheTableDb.queryByCatalogId(McsContextHolder.getContext(),
                        catalog.catalogId);
                // dirEtagOld keeps the etag stored before this save. A new row gets its own etag,
                // so catalogToFileNode reports it unchanged; a stored "5" replaced by 7 reports it
                // changed.
                String originUpdateTime = String.valueOf(catalog.dirEtag);
                if (catalogInDb != null) {
                    originUpdateTime = catalogInDb.dirEtag;
                }
                catalogCacheModel.dirEtagOld = originUpdateTime;

                FolderCacheTableDb.insertOrUpdate(McsContextHolder.getContext(),
                        catalogCacheModel);

                // A folder's path can change on rename or move, so the paths of all its cached
                // descendant folders are rebuilt from the new one.
                updateChildPaths(catalogCacheModel.catalogId, remotePath);
            }
        }
    }

    /**
     * Applies a batch of server file records, deleting rows for records marked moved or tombstoned
     * and upserting the rest. The parentCatalogId and parentPath arguments are not read; each
     * file's parent comes from the record.
     */
    public static void saveContentInfos(List<ContentInfo2> contents, String parentCatalogId,
            String parentPath, boolean hasSuffix) {
        for (ContentInfo2 content : contents) {
            if (content.moved == 1 || content.tombstoned == 1) {
                FolderViewFileCacheDb.deleteByContentId(McsContextHolder.getContext(),
                        content.contentID);
            } else {
                ContentCacheModel contentCacheModel = new ContentCacheModel();
                contentCacheModel.contentId = content.contentID;
                String contentNameDealed = content.contentName;
                // When names come without their extension, it is appended, so "photo" with suffix
                // "jpg" becomes "photo.jpg". The file type code is derived from this full name.
                if (hasSuffix) {
                    contentCacheModel.contentName = content.contentName;
                    contentNameDealed = content.contentName;
                } else {
                    contentCacheModel.contentName = content.contentName + "." + content.contentSuffix;
                    contentNameDealed = content.contentName + "." + content.contentSuffix;
                }
                contentCacheModel.contentType = CommonUtil
                        .getFileTypeCode(contentNameDealed);
                contentCacheModel.contentSize = content.contentSize;
                // The sort key is the lowercased name as received from the server, without an
                // appended extension.
                contentCacheModel.contentSort = content.contentName.toLowerCase();
                contentCacheModel.digest = content.digest;
                contentCacheModel.fileEtag = String.valueOf(content.fileEtag);
                contentCacheModel.fileVersion = String.valueOf(content.fileVersion);
                contentCacheModel.parentCatalogId = content.parentCatalogId;
                String remotePath = "";
                // Files directly under the root get their bare name as path. Other files get the
                // parent folder's cached path plus the name, which has no trailing slash, or an
                // empty path when the parent is not cached.
                if (contentCacheModel.parentCatalogId.equals(McsConfig.getObject("user_nduid") + userRootId)) {
                    remotePath = remotePath + contentCacheModel.contentName;
                } else {
                    CatalogCacheModel catalogCacheModel = FolderCacheTableDb.queryByCatalogId(
                            McsContextHolder.getContext(), content.parentCatalogId);
                    if (catalogCacheModel != null) {
                        remotePath = catalogCacheModel.remoteFullpath + contentCacheModel.contentName;
                    }
                }
                contentCacheModel.remoteFullpath = remotePath;
                contentCacheModel.thumbnailUrl = content.thumbnailURL;
                contentCacheModel.bigThumbnailUrl = content.bigthumbnailURL;
                contentCacheModel.updateTime = content.updateTime;
                contentCacheModel.uploadTime = content.uploadTime;

                FolderViewFileCacheDb.insertOrUpdate(McsContextHolder.getContext(),
                        contentCacheModel);
            }
        }
    }

    /**
     * Upserts an array of catalogs with no check of the moved or tombstoned flags and no sync
     * token. A null array is ignored.
     */
    public static void saveCatalogInfoArray(CatalogInfo[] catalogs, long localUpdateTime) {
        if (catalogs == null) {
            return;
        }
        for (CatalogInfo catalog : catalogs) {
            CatalogCacheModel catalogCacheModel = new CatalogCacheModel();
            catalogCacheModel.catalogId = catalog.catalogId;
            catalogCacheModel.catalogName = catalog.catalogName;
            catalogCacheModel.catalogSort = catalog.catalogName.toLowerCase();
            catalogCacheModel.catalogType = catalog.catalogType;
            catalogCacheModel.dirEtag = String.valueOf(catalog.dirEtag);
            catalogCacheModel.updateTime = catalog.updateTime;
            catalogCacheModel.createTime = catalog.createTime;
            catalogCacheModel.localUpdateTime = String.valueOf(localUpdateTime);
            catalogCacheModel.parentCatalogId = catalog.parentCatalogId;
            CatalogCacheModel parentCatalogCacheModel = FolderCacheTableDb.queryByCatalogId(
                    McsContextHolder.getContext(), catalog.parentCatalogId);
            // Unlike saveCatalogInfos, the root is not special-cased: every path comes from the
            // parent row, and it stays empty when the parent is not cached.
            String remotePath = "";
            if (parentCatalogCacheModel != null) {
                remotePath = parentCatalogCacheModel.remoteFullpath + catalog.catalogName + "/";
            }
            catalogCacheModel.remoteFullpath = remotePath;

            CatalogCacheModel catalogInDb = FolderCacheTableDb.queryByCatalogId(McsContextHolder.getContext(),
                    catalog.catalogId);
            // Same etag handover as in saveCatalogInfos: a new row gets its own etag as the old
            // value, and an existing row keeps its stored etag as the old value.
            String originUpdateTime = String.valueOf(catalog.dirEtag);
            if (catalogInDb != null) {
                originUpdateTime = catalogInDb.dirEtag;
            }
            catalogCacheModel.dirEtagOld = originUpdateTime;

            FolderCacheTableDb.insertOrUpdate(McsContextHolder.getContext(),
                    catalogCacheModel);

            updateChildPaths(catalogCacheModel.catalogId, remotePath);
        }
    }

    /**
     * Upserts an array of files, taking each name as it comes with no extension appended, and
     * deleting nothing. A null array is ignored.
     */
    public static void saveContentInfoArray(ContentInfo2[] contents) {
        if (contents == null) {
            return;
        }
        for (ContentInfo2 content : contents) {
            ContentCacheModel contentCacheModel = new ContentCacheModel();
            contentCacheModel.contentId = content.contentID;
            contentCacheModel.contentName = content.contentName;
            contentCacheModel.contentSort = content.contentName.toLowerCase();
            contentCacheModel.contentSize = content.contentSize;
            contentCacheModel.contentType = CommonUtil.getFileTypeCode(content.contentName);
            contentCacheModel.digest = content.digest;
            contentCacheModel.fileEtag = String.valueOf(content.fileEtag);
            contentCacheModel.fileVersion = String.valueOf(content.fileVersion);
            contentCacheModel.parentCatalogId = content.parentCatalogId;
            contentCacheModel.thumbnailUrl = content.thumbnailURL;
            contentCacheModel.bigThumbnailUrl = content.bigthumbnailURL;
            contentCacheModel.updateTime = content.updateTime;
            contentCacheModel.uploadTime = content.uploadTime;

            // The file's path is its parent folder's cached path plus the name, and it stays empty
            // when the parent folder is not cached.
            CatalogCacheModel catalogCacheModel = FolderCacheTableDb.queryByCatalogId(McsContextHolder.getContext(), content.parentCatalogId);
            String remotePath = "";
            if (catalogCacheModel != null) {
                remotePath = catalogCacheModel.remoteFullpath + contentCacheModel.contentName;
            }
            contentCacheModel.remoteFullpath = remotePath;

            FolderViewFileCacheDb.insertOrUpdate(McsContextHolder.getContext(),
                    contentCacheModel);
        }
    }
}
