package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.util.FileUtil;
import com.huawei.mcs.api.patch.util.PatchIdUtils;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.tep.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Builds the transfer list's file nodes from its Base items, and Base items back from task nodes. */
public class TransferUtils {

    /** The cloud folder a batch goes to: its id path, or its catalog id when it has none. */
    public static String buildSpace(Context context, String parentCatalogId, String idPath) {
        return StringUtils.isEmpty(idPath) ? parentCatalogId : idPath;
    }

    public static String buildExtInfo(Context context, String parentCatalogId, String space, String idPath) {
        return space;
    }

    /** An upload node for an existing local file, into the Base's catalog; null for a missing file. */
    public static FileNode buildUploadTask(Context context, Base base, int taskType) {
        if (base == null || StringUtils.isEmpty(base.getLocalPath()) || !new File(base.getLocalPath()).exists()) {
            return null;
        }
        FileNode node = new FileNode(new File(base.getLocalPath()));
        node.localPath = base.getLocalPath();
        node.parentId = base.getParentCatalogId();
        return node;
    }

    public static FileNode[] buildUploadTask(Context context, List<Base> bases, int taskType) {
        List<FileNode> nodes = new ArrayList<>();
        for (Base base : bases) {
            FileNode node = buildUploadTask(context, base, taskType);
            if (node != null) {
                nodes.add(node);
            }
        }
        return nodes.toArray(new FileNode[0]);
    }

    /** A download node for a cloud file, saved under the Base's folder by its name. */
    public static FileNode buildDownloadTask(Context context, Base base, int taskType) {
        if (base == null || StringUtils.isEmpty(base.getId())) {
            return null;
        }
        FileNode node = new FileNode();
        node.id = base.getId();
        node.contentId = base.getId();
        node.name = base.getName();
        node.parentId = base.getParentCatalogId();
        String folder = StringUtils.isEmpty(base.getLocalPath()) ? GlobalConstants.DisplayConstants.CLOUD_FILE_DOWNLOAD_PATH : base.getLocalPath();
        node.localPath = new File(folder, base.getName()).getPath();
        return node;
    }

    public static FileNode[] buildDownloadTask(Context context, List<Base> bases, int taskType) {
        List<FileNode> nodes = new ArrayList<>();
        for (Base base : bases) {
            FileNode node = buildDownloadTask(context, base, taskType);
            if (node != null) {
                nodes.add(node);
            }
        }
        return nodes.toArray(new FileNode[0]);
    }

    /** An upload task's Base: the local file, with its path-derived id as id and digest. */
    public static Base convertFile2BaseforTransfer(Context context, String localPath) {
        return StringUtils.isEmpty(localPath) ? new Base() : convertFile2Base(new File(localPath));
    }

    public static Base convertFile2Base(File file) {
        Base base = new Base();
        base.setId(PatchIdUtils.computeId(file.getAbsolutePath()));
        base.setLocalPath(file.getAbsolutePath());
        base.setLastModifyTime(file.lastModified());
        base.setName(file.getName());
        base.setSize(file.length());
        base.setFileType(FileUtil.getFileType(file.getAbsolutePath()));
        base.setDigest(base.getId());
        return base;
    }

    /** A download task's Base: the cloud file's id, name, size and catalog, and the folder it goes to. */
    public static Base convertCloudFile2Base(TransNode node, String contentId, Context context) {
        Base base = new Base();
        base.setId(contentId);
        if (node.file != null) {
            base.setName(node.file.name);
            base.setSize(node.file.size);
            base.setParentCatalogId(node.file.parentId);
        }
        base.setLocalPath(node.localPath == null ? GlobalConstants.DisplayConstants.CLOUD_FILE_DOWNLOAD_PATH : new File(node.localPath).getParent());
        return base;
    }

    /** A URL download's Base: its URL and the name it is saved under. */
    public static Base convertUrlFile2Base(Context context, TransNode node) {
        Base base = new Base();
        base.setDownUrl(node.url);
        base.setLocalPath(GlobalConstants.DisplayConstants.CLOUD_FILE_DOWNLOAD_PATH);
        if (node.localPath != null) {
            base.setName(new File(node.localPath).getName());
        }
        return base;
    }

    /** Whether a name holds a character the cloud refuses in file names. */
    public static boolean hasUnChars(String name) {
        return name.matches(".*[\\\\/:*?\"<>|].*");
    }

    /** A URL download node: the Base's link, saved as its name under its folder. */
    public static FileNode buildDownloadUrlTask(Context context, Base base) {
        if (base == null || StringUtils.isEmpty(base.getDownUrl()) || StringUtils.isEmpty(base.getName())) {
            return null;
        }
        FileNode node = new FileNode();
        node.name = base.getName();
        node.downloadUrl = base.getDownUrl();
        String folder = StringUtils.isEmpty(base.getLocalPath()) ? GlobalConstants.DisplayConstants.CLOUD_FILE_DOWNLOAD_PATH : base.getLocalPath();
        node.localPath = new File(folder, base.getName()).getPath();
        return node;
    }

    public static FileNode[] buildDownloadUrlTasks(Context context, List<Base> bases) {
        List<FileNode> nodes = new ArrayList<>();
        for (Base base : bases) {
            FileNode node = buildDownloadUrlTask(context, base);
            if (node != null) {
                nodes.add(node);
            }
        }
        return nodes.toArray(new FileNode[0]);
    }

    /** The name a download is saved under: the given one, or "name(n).ext" when a file in the folder or a name already taken holds it. */
    public static String checkDownloadFileName(Context context, String name, String localPath, List<String> taken) {
        int dot = name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        String result = name;
        for (int n = 1; taken.contains(result) || new File(localPath, result).exists(); n++) {
            result = stem + "(" + n + ")" + ext;
        }
        return result;
    }

    /** Whether a URL download may be added: it has a link that no current URL task holds. */
    public static boolean fliterDownloadUrlTask(Context context, Base base) {
        if (StringUtils.isEmpty(base.getDownUrl())) {
            return false;
        }
        TransNode[] nodes = com.huawei.mcs.transfer.task.UrlTaskManager2.getInstance().getCurrentTasks();
        if (nodes != null) {
            for (TransNode node : nodes) {
                if (base.getDownUrl().equals(node.url)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A download link handed in as a query string ("url=...&name=..."); null without a link. */
    public static Base parseWapHdownloadUrl(String params) {
        android.net.Uri uri = android.net.Uri.parse("?" + params);
        String url = uri.getQueryParameter("url");
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        Base base = new Base();
        base.setDownUrl(url);
        String name = uri.getQueryParameter("name");
        base.setName(StringUtils.isEmpty(name) ? android.net.Uri.parse(url).getLastPathSegment() : name);
        return base;
    }
}
