/*
 * A mutable record of one transfer task, such as an upload, download, backup or restore, together
 * with the file it concerns, its progress, its status and its result. Instances sort by the order
 * field, and equals also compares order alone, so other fields take no part in ordering or
 * equality.
 */
package com.huawei.mcs.cloud.trans.node;

import com.huawei.mcs.base.constant.McsResult;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.file.node.FileNode;

import java.util.Map;

public class TransNode implements Comparable {
    
    public String id; //任务Id
    public boolean needRefresh = false;
    public long completeSize;
    public String url;
    public String localPath;
    public Type type;
    public FileNode file;
    public McsStatus lastStatus;
    public McsStatus status;
    public boolean success;
    public McsResult error;
    public String uploadID;
    public String batchID;
    public int speed;
    public int percent;
    public FileNode.Type mode;
    public String param;
    /**
     * Ranking key for compareOrder: a smaller value sorts earlier, so a node with order 3 comes
     * before one with order 7.
     */
    public long order;
    
    public String nodeId;

    public boolean checked;
    
    public Map<String, String> extras;
    
    public String remotePath;
    
    public boolean resumable;
    
    public enum Type {
        upload,
        download,
        downloadThumbnail,
        downloadURL,
        backup,
        restore,
        shoot,
        safeBoxUpload,
        safeBoxDownload,
        safeBoxShoot,
        groupShareUpload,
        groupShareDownload,
        weChatUpload,
        albumAndVideoBackUp,
        migrateRestore
    }
    
    public enum Oper {
    	NEW(),// 新增
        OVER_WRITE(),//修改
        RESUME(),// 恢复
        GET_INFO();//信息
    }
    
    @Override
    public int compareTo(Object another) {
        // The cast throws ClassCastException when another is not a TransNode, so collections
        // sorting these must hold only TransNode instances.
        return compareOrder((TransNode) another);
    }

    /**
     * 比较两个实例次序大小
     * 返回-1表示this实例次序在another之前
     * 返回0表示this实例次序在another次序相等
     * 返回1表示this实例次序在another之后
     * @param another
     * @return
     */
    public int compareOrder(TransNode another) {
        // Compares directly instead of subtracting, because narrowing a long difference to the int
        // result could overflow and flip the sign.
        if (this.order < another.order) {
            return -1;
        } else if (this.order == another.order) {
            return 0;
        }
        return 1;
    }

    @Override
    public boolean equals(Object another) {
        if (another == null) {
            return false;
        }
        if (!(another instanceof TransNode)) {
            return false;
        }
        // Two nodes with equal order count as equal even when their id, path or status differ.
        return compareOrder((TransNode) another) == 0;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return "TransNode [id=" + id + ", completeSize=" + completeSize + ", url=" + url + ", localPath="
                + localPath + ", type=" + type + ", file=" + file + ", status=" + status + ", isSuccess=" + success
                + ", uploadID=" + uploadID + ", batchID=" + batchID + ", speed=" + speed + ", percent=" + percent
                + ", mode=" + mode + ", param=" + param + ", order=" + order + "]";
    }

    public Long userId;

    public boolean started;

    public boolean ignoreNetwork;
}
