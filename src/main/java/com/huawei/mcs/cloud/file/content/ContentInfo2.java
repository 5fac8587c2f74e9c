/*
 * Holds one content (file) record from the cloud file service's XML, filled either by Simple XML
 * binding through the field annotations or by the hand-written pull parser in parseXml. parseXml
 * works like the catalog parser: text children are read with nextText, numbers are parsed only
 * when non-empty, and the loop stops on the end tag the caller names. Two children are nested
 * structures: contentTAGList is handed to a new ContentTagList and exif to a new Exif, each given
 * the shared reader and its own tag name, and control comes back to this loop once they return.
 */
package com.huawei.mcs.cloud.file.content;

import com.huawei.mcs.common.xml.parser.XmlPullReader;
import com.huawei.tep.utils.StringUtils;

import java.io.IOException;
import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.xmlpull.v1.XmlPullParserException;

/**
 * strict = false makes Simple XML ignore elements with no matching field; required = false leaves
 * missing ones at null, 0 or false.
 */
@Root(name = "contentInfo", strict = false)
public class ContentInfo2 implements Serializable {
    @Element(name = "auditResult", required = false)
    public int auditResult;
    @Element(name = "bigthumbnailURL", required = false)
    public String bigthumbnailURL;
    @Element(name = "channel", required = false)
    public String channel;
    @Element(name = "commentCount", required = false)
    public int commentCount;
    @Element(name = "contentDesc", required = false)
    public String contentDesc;
    @Element(name = "contentID", required = false)
    public String contentID;
    @Element(name = "contentName", required = false)
    public String contentName;
    @Element(name = "contentOrigin", required = false)
    public int contentOrigin;
    /**
     * contentSize, fileEtag and fileVersion are longs read with Long.parseLong, so a size such as
     * 3000000000, above the int range, is kept.
     */
    @Element(name = "contentSize", required = false)
    public long contentSize;
    @Element(name = "contentSuffix", required = false)
    public String contentSuffix;
    /**
     * Filled in parseXml by ContentTagList, with length taken from the element's attribute and one
     * TagItem per item child.
     */
    @Element(name = "contentTAGList", required = false)
    public ContentTagList contentTAGList;
    @Element(name = "contentType", required = false)
    public int contentType;
    @Element(name = "digest", required = false)
    public String digest;
    /**
     * The annotated element name is EtagOprType, while parseXml accepts eTagOprType in any letter
     * case.
     */
    @Element(name = "EtagOprType", required = false)
    public int eTagOprType;
    /**
     * Null until an exif element is met in parseXml.
     */
    @Element(name = "exif", required = false)
    public com.huawei.mcs.cloud.Exif exif;
    @Element(name = "fileEtag", required = false)
    public long fileEtag;
    @Element(name = "fileVersion", required = false)
    public long fileVersion;
    @Element(name = "geoLocFlag", required = false)
    public String geoLocFlag;
    @Element(name = "isFocusContent", required = false)
    public int isFocusContent;
    /**
     * parseXml only ever sets this to true, for text equal to true in any letter case; reusing an
     * object for a second parse never clears it.
     */
    @Element(name = "isShared", required = false)
    public boolean isShared;
    @Element(name = "localPath", required = false)
    public String localPath;
    @Element(name = "midthumbnailURL", required = false)
    public String midthumbnailURL;
    @Element(name = "modifier", required = false)
    public String modifier;
    /**
     * parseXml has no branch for modifierNickName, so only annotation-based binding fills it.
     */
    @Element(name = "modifierNickName", required = false)
    public String modifierNickName;
    @Element(name = "moved", required = false)
    public int moved;
    @Element(name = "openType", required = false)
    public int openType;
    @Element(name = "owner", required = false)
    public String owner;
    @Element(name = "parentCatalogId", required = false)
    public String parentCatalogId;
    @Element(name = "presentHURL", required = false)
    public String presentHURL;
    @Element(name = "presentLURL", required = false)
    public String presentLURL;
    @Element(name = "presentURL", required = false)
    public String presentURL;
    @Element(name = "proxyID", required = false)
    public String proxyID;
    @Element(name = "safestate", required = false)
    public int safestate;
    @Element(name = "shareDoneeCount", required = false)
    public int shareDoneeCount;
    @Element(name = "shareType", required = false)
    public int shareType;
    @Element(name = "thumbnailURL", required = false)
    public String thumbnailURL;
    @Element(name = "tombstoned", required = false)
    public int tombstoned;
    @Element(name = "transferstate", required = false)
    public int transferstate;
    @Element(name = "updateShareTime", required = false)
    public String updateShareTime;
    @Element(name = "updateTime", required = false)
    public String updateTime;
    @Element(name = "uploadTime", required = false)
    public String uploadTime;
    @Element(name = "version", required = false)
    public String version;

    // Reads child elements until the end tag named endTag is reached.
    public void parseXml(XmlPullReader xml, String endTag) throws XmlPullParserException, IOException {
        // The reader must start on the contentInfo start tag or inside it; on return it rests on
        // the end tag named endTag, and the caller steps on from there.
        boolean complete = true;
        while (complete) {
            // Event 2 is XmlPullParser.START_TAG and 3 is END_TAG; text and other events fall to
            // default and are stepped over by the next() at the bottom.
            switch (xml.getEventType()) {
                case 2:
                    // The tag name is read once per start tag and compared with each known child
                    // in turn; the first match handles it and breaks out of the switch, so no
                    // branch falls into case 3.
                    String tag = xml.getName();
                    String v;
                    if ("contentID".equals(tag)) {
                        // nextText returns the element text and leaves the reader on this child's
                        // end tag, which the next() at the bottom skips, so case 3 never sees it.
                        this.contentID = xml.nextText();
                        break;
                    } else if ("contentName".equals(tag)) {
                        this.contentName = xml.nextText();
                        break;
                    } else if ("contentSuffix".equals(tag)) {
                        this.contentSuffix = xml.nextText();
                        break;
                    } else if ("contentSize".equals(tag)) {
                        v = xml.nextText();
                        // Empty text keeps the current value (0 on a fresh object); text that is
                        // not a number throws NumberFormatException out of parseXml, leaving the
                        // fields already read set.
                        if (!StringUtils.isEmpty(v)) {
                            this.contentSize = Long.parseLong(v);
                        }
                        break;
                    } else if ("contentDesc".equals(tag)) {
                        this.contentDesc = xml.nextText();
                        break;
                    } else if ("isShared".equals(tag)) {
                        if ("true".equalsIgnoreCase(xml.nextText())) {
                            this.isShared = true;
                        }
                        break;
                    } else if ("contentType".equals(tag)) {
                        v = xml.nextText();
                        if (!StringUtils.isEmpty(v)) {
                            this.contentType = Integer.parseInt(v);
                        }
                        break;
                    } else if ("contentOrigin".equals(tag)) {
                        v = xml.nextText();
                        if (!StringUtils.isEmpty(v)) {
                            this.contentOrigin = Integer.parseInt(v);
                        }
                        break;
                    } else if ("updateTime".equals(tag)) {
                        // Time fields such as updateTime and uploadTime are kept as the raw text;
                        // no date parsing happens here.
                        this.updateTime = xml.nextText();
                        break;
                    } else if ("commentCount".equals(tag)) {
                        v = xml.nextText();
                        if (!StringUtils.isEmpty(v)) {
                            this.commentCount = Integer.parseInt(v);
                        }
                        break;
                    } else if ("thumbnailURL".equals(tag)) {
                        this.thumbnailURL = xml.nextText();
                        break;
                    } else if ("bigthumbnailURL".equals(tag)) {
                        this.bigthumbnailURL = xml.nextText();
                        break;
                    } else if ("presentURL".equals(tag)) {
                        this.presentURL = xml.nextText();
                        break;
                    } else if ("presentLURL".equals(tag)) {
                        this.presentLURL = xml.nextText();
                        break;
                    } else if ("presentHURL".equals(tag)) {
                        this.presentHURL = xml.nextText();
                        break;
                    } else if ("shareDoneeCount".equals(tag)) {
                        v = xml.nextText();
                        if (!StringUtils.isEmpty(v)) {
                            this.shareDoneeCount = Integer.parseInt(v);
                        }
                        break;
                    } else if ("safestate".equals(tag)) {
                        v = xml.nextText();
                        if (!StringUtils.isEmpty(v)) {
                            this.safestate = Integer.parseInt(v);
                        }
                        break;
                    } else if ("transferstate".equals(tag)) {
                        v = xml.nextText();
                        if (!StringUtils.isEmpty(v)) {
                            this.transferstate = Integer.parseInt(v);
                        }
                        break;
                    } else if ("isFocusContent".equals(tag)) {
                        v = xml.nextText();
                        if (!StringUtils.isEmpty(v)) {
                            this.isFocusContent = Integer.parseInt(v);
                        }
                        break;
                    } else if ("updateShareTime".equals(tag)) {
                        this.updateShareTime = xml.nextText();
                        break;
                    } else if ("uploadTime".equals(tag)) {
                        this.uploadTime = xml.nextText();
                        break;
                    } else if ("eTagOprType".equalsIgnoreCase(tag)) {
                        v = xml.nextText();
                        if (!StringUtils.isEmpty(v)) {
                            this.eTagOprType = Integer.parseInt(v);
                        }
                        break;
                    } else if ("openType".equals(tag)) {
                        v = xml.nextText();
                        if (!StringUtils.isEmpty(v)) {
                            this.openType = Integer.parseInt(v);
                        }
                        break;
                    } else if ("auditResult".equals(tag)) {
                        v = xml.nextText();
                        if (!StringUtils.isEmpty(v)) {
                            this.auditResult = Integer.parseInt(v);
                        }
                        break;
                    } else if ("parentCatalogId".equals(tag)) {
                        this.parentCatalogId = xml.nextText();
                        break;
                    } else if ("channel".equals(tag)) {
                        this.channel = xml.nextText();
                        break;
                    } else if ("geoLocFlag".equals(tag)) {
                        this.geoLocFlag = xml.nextText();
                        break;
                    } else if ("digest".equals(tag)) {
                        this.digest = xml.nextText();
                        // digest, version and the URL fields are stored as raw strings, with no
                        // checks on their form.
                        break;
                    } else if ("version".equals(tag)) {
                        this.version = xml.nextText();
                        break;
                    } else if ("fileEtag".equals(tag)) {
                        v = xml.nextText();
                        if (!StringUtils.isEmpty(v)) {
                            this.fileEtag = Long.parseLong(v);
                        }
                        break;
                    } else if ("fileVersion".equals(tag)) {
                        v = xml.nextText();
                        if (!StringUtils.isEmpty(v)) {
                            this.fileVersion = Long.parseLong(v);
                        }
                        break;
                    } else if ("tombstoned".equals(tag)) {
                        v = xml.nextText();
                        if (!StringUtils.isEmpty(v)) {
                            this.tombstoned = Integer.parseInt(v);
                        }
                        break;
                    } else if ("proxyID".equals(tag)) {
                        this.proxyID = xml.nextText();
                        break;
                    } else if ("moved".equals(tag)) {
                        v = xml.nextText();
                        if (!StringUtils.isEmpty(v)) {
                            this.moved = Integer.parseInt(v);
                        }
                        break;
                    } else if ("midthumbnailURL".equals(tag)) {
                        this.midthumbnailURL = xml.nextText();
                        break;
                    } else if ("owner".equals(tag)) {
                        this.owner = xml.nextText();
                        break;
                    } else if ("modifier".equals(tag)) {
                        this.modifier = xml.nextText();
                        break;
                    } else if ("shareType".equals(tag)) {
                        v = xml.nextText();
                        if (!StringUtils.isEmpty(v)) {
                            this.shareType = Integer.parseInt(v);
                            break;
                        }
                        break;
                    } else if ("contentTAGList".equals(tag)) {
                        // A second contentTAGList element replaces the first list object rather
                        // than adding to it.
                        this.contentTAGList = new ContentTagList();
                        this.contentTAGList.parseXml(xml, tag);
                        break;
                    } else if ("exif".equals(tag)) {
                        // Exif gets the shared reader and the tag name exif through parseUntilTag;
                        // wherever it leaves the reader, the next() below advances one event
                        // before this loop continues.
                        this.exif = new com.huawei.mcs.cloud.Exif();
                        this.exif.parseUntilTag(xml, tag);
                        break;
                    } else if ("localPath".equals(tag)) {
                        this.localPath = xml.nextText();
                        break;
                    } else {
                        break;
                    }
                case 3:
                    // Example with endTag contentInfo:
                    // <contentInfo><contentSize>2048</contentSize></contentInfo> goes start
                    // contentInfo (ignored), start contentSize (2048 parsed to a long), then end
                    // contentInfo, which stops the loop without calling next().
                    if (xml.getName().equals(endTag)) {
                        complete = false;
                        break;
                    }
                    break;
                default:
                    break;
            }
            if (complete) {
                xml.next();
            }
        }
    }

    @Override
    public String toString() {
        // Labels the record ContentInfo and prints most scalar fields; presentLURL, presentHURL,
        // localPath, modifierNickName, contentTAGList and exif are not included.
        return "ContentInfo [contentID=" + this.contentID + ", contentName=" + this.contentName + ", contentSuffix=" + this.contentSuffix + ", contentSize=" + this.contentSize + ", contentDesc=" + this.contentDesc + ", isShared=" + this.isShared + ", contentType=" + this.contentType + ", contentOrigin=" + this.contentOrigin + ", updateTime=" + this.updateTime + ", commentCount=" + this.commentCount + ", thumbnailURL=" + this.thumbnailURL + ", bigthumbnailURL=" + this.bigthumbnailURL + ", presentURL=" + this.presentURL + ", shareDoneeCount=" + this.shareDoneeCount + ", safestate=" + this.safestate + ", transferstate=" + this.transferstate + ", isFocusContent=" + this.isFocusContent + ", updateShareTime=" + this.updateShareTime + ", uploadTime=" + this.uploadTime + ", ETagOprType=" + this.eTagOprType + ", openType=" + this.openType + ", auditResult=" + this.auditResult + ", parentCatalogId=" + this.parentCatalogId + ", channel=" + this.channel + ", geoLocFlag=" + this.geoLocFlag + ", digest=" + this.digest + ", version=" + this.version + ", fileEtag=" + this.fileEtag + ", fileVersion=" + this.fileVersion + ", tombstoned=" + this.tombstoned + ", proxyID=" + this.proxyID + ", moved=" + this.moved + ", midthumbnailURL=" + this.midthumbnailURL + ", owner=" + this.owner + ", modifier=" + this.modifier + ", shareType=" + this.shareType + ", extInfo=" + "]";
    }
}
