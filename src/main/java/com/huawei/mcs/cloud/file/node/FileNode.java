/*
 * Holds one file or directory as plain public fields, together with nested enums for sort order,
 * content type, operation kind, sync mode and thumbnail size. A node is either filled field by
 * field or built from a java.io.File, which sets only size, name, path and parentPath.
 */
package com.huawei.mcs.cloud.file.node;

import java.io.File;
import java.util.Map;

/**
 * 文件节点，即一个抽象的文件对象
 * 
 */
public class FileNode
{
    
    /**
     * Each sort key comes as a pair: the plain name and a _revers variant.
     */
    public enum Order
    {
        name,
        name_revers,
        createdate,
        createdate_revers,
        updatedate,
        updatedate_revers,
        phototime,
        phototime_revers;
    }
    
    public enum Type
    {
        photo,
        audio,
        video,
        document,
        application,
        all,
        searchByName, /* 通过文件名搜索 */
        searchByExt/* 通过文件扩展名搜索，同 searchByName 字段一样，这是中间值，非网络类型 */;
    }
    
    //用于标识上下文中创建、下载、覆盖的对象
    public enum Oper{
    	create,
    	download,
    	overwrite;
    }
    
    public enum SyncType
    {
        noSync,
        autoSync,
        forceSync;
    }
    
    public enum ThumbType
    {
        bigThumb, /** 大略图 */
        middleThumb, /** 中略图 */
        smallThumb;/** 小略图 */
    }
    
    public Type type;
    
    /* 判断该内容或者类是否为目录 */
    public boolean isDirectory;
    
    /* 内容或者类的id */
    public String contentId;
    
    /* 内容或者类的父类id */
    public String parentId;
    
    public String description;
    
    /* 文件扩展名 */
    public String extension;
    
    /* 开发者的字段，具体意义开发者自己定 */
    public String developerField;
    
    /* 内容或者类对应的私有属性，自有json格式。总长度。开发者用来存储自己需要的内容或者类的私有属性 */
    public String privateAttributes;
    
    /* 内容的修改时间。单位为毫秒。开发者用来存储自己需要的内容的修改时间 */
    public long modifyTime;
    
    public String id;
    
    /* 媒体文件的浏览类型(静态文件为0，动态图片为1，GIF文件为3) */
    public int browseType;
    
    /* 处于某一范围内的日期值，用于记录该内容或者类对应的业务日期 */
    public String businessDate;
    
    /* 序列码md5 */
    public String digest;
    
    public long createTime;
    
    /* 下载地址（专用） */
    public String downloadUrl;
    
    /* 内容属性扩展字段json字串（开发者扩展字段专用） */
    public String developerExtField;
    
    /* 内容属性扩展字段json字串 */
    public String extInfo = "";
    
    /* 内容属性扩展字段json字串（开发者扩展字段专用） */
    public String developerExtJson;
    
    public boolean isShared;
    
    /* 判断该内容或者类是视频文件还是音频文件等 */
    public boolean isMedia;
    
    /* 是否使用了媒体库 */
    public boolean usesMediaLibrary;
    
    /* 文件大小（以字节为最小单位） */
    public long size;
    
    /* 内容或者类的名字 */
    public String name;
    
    /* 文件路径+名称（用URI编码，客户端使用） */
    public String path;
    
    /* 文件的父级路径（用户创建上传任务） */
    public String parentPath;
    
    /* pgyFileID：saes_fle 下的 iContent 接口专用，服务端文件ID （如果内容类型为枢纽类，则此属性为媒资侧 contentID） */
    public String pgyFileId;
    
    /**
     * attributes, like extras below, stays null until assigned; neither constructor creates a map.
     */
    public Map<String, String> attributes;
    
    public FileNode()
    {
    }
    
    /**
     * Copies only what java.io.File reports, so a missing file gives size 0, and a null file
     * leaves every field at its initial value.
     */
    public FileNode(File file)
    {
        if (null == file)
        {
            return;
        }
        size = file.length();
        name = file.getName();
        // path keeps the File's own form, so a relative file stays relative, while parentPath is
        // made absolute; new File("dir/a.txt") gives path "dir/a.txt" and parentPath the absolute
        // form of dir.
        path = file.getPath();
        File parent = file.getParentFile();
        // A bare name such as new File("a.txt") has no parent, so parentPath stays null.
        parentPath = parent != null ? parent.getAbsolutePath() : null;
    }
    
    public boolean isSelected;
    
    @Override
    public String toString()
    {
        // Prints only type, name and id, so two nodes that differ in other fields print alike.
        return "FileNode [type=" + type + ", name=" + name + ", id=" + id + "]";
    }

    /* 传输所需：本地文件路径、服务端版本信息、断点续传与任务附加信息 */
    public String localPath;

    public String updateTime;

    public String thumbUrl;

    public long etag;

    public long version;

    public boolean isChanged;

    public boolean resumable;

    public boolean started;

    public boolean flashUploaded;

    public Map<String, String> extras;

    public String remotePathInput, extraParam, accessToken;

    /** The share group a transfer-list upload goes to; "" for the user's own files, so an upload's list key is its local path. */
    public String groupId = "";

    public String groupPath;
}
