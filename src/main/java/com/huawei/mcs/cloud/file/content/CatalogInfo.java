/*
 * Holds one catalog (folder) record from the cloud file service's XML, and can be filled in two
 * ways: the Simple XML annotations bind each field to its named element, while parseXml walks an
 * XmlPullReader by hand. In parseXml each known child tag is read with nextText, text values are
 * stored as they are, and numeric values are parsed only when non-empty. The loop stops on the end
 * tag the caller names. toString prints the parsed fields on one line.
 */
package com.huawei.mcs.cloud.file.content;

import com.huawei.mcs.common.xml.parser.XmlPullReader;
import com.huawei.tep.utils.StringUtils;

import java.io.IOException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.xmlpull.v1.XmlPullParserException;

/**
 * strict = false lets Simple XML skip elements that have no matching field, and required = false
 * on each field leaves a missing element at its Java default (null, 0 or false).
 */
@Root(name = "catalogInfo", strict = false)
public class CatalogInfo {
    @Element(name = "catalogID", required = false)
    public String catalogId;
    @Element(name = "catalogLevel", required = false)
    public int catalogLevel;
    @Element(name = "catalogName", required = false)
    public String catalogName;
    @Element(name = "catalogType", required = false)
    public int catalogType;
    @Element(name = "createTime", required = false)
    public String createTime;
    /**
     * dirEtag is the only long in the class; parseXml reads it with Long.parseLong, so values
     * beyond the int range are kept.
     */
    @Element(name = "dirEtag", required = false)
    public long dirEtag;
    @Element(name = "isFixedDir", required = false)
    public int isFixedDir;
    /**
     * In parseXml this flag can only be turned on, by text equal to true in any letter case; any
     * other text leaves the current value.
     */
    @Element(name = "isShared", required = false)
    public boolean isShared;
    @Element(name = "isSynced", required = false)
    public int isSynced;
    @Element(name = "modifier", required = false)
    public String modifier;
    @Element(name = "moved", required = false)
    public int moved;
    @Element(name = "openType", required = false)
    public int openType;
    @Element(name = "owner", required = false)
    public String owner;
    @Element(name = "parentCatalogId", required = false)
    public String parentCatalogId;
    @Element(name = "path", required = false)
    public String path;
    @Element(name = "proxyID", required = false)
    public String proxyId;
    @Element(name = "shareDoneeCount", required = false)
    public int shareDoneeCount;
    @Element(name = "shareType", required = false)
    public int shareType;
    @Element(name = "tombstoned", required = false)
    public int tombstoned;
    @Element(name = "updateTime", required = false)
    public String updateTime;
    @Element(name = "ETagOprType", required = false)
    public int eTagOprType;

    // Reads child elements until the end tag named endTag is reached.
    public void parseXml(XmlPullReader xml, String endTag) throws XmlPullParserException, IOException {
        // The caller must leave the reader on this catalog's start tag or inside it; the loop then
        // advances one event at a time and returns with the reader resting on the end tag named
        // endTag, not past it.
        boolean complete = true;
        while (complete) {
            // Event 2 is XmlPullParser.START_TAG and 3 is END_TAG; text, whitespace and other
            // events fall to default and are skipped by the next() at the bottom.
            switch (xml.getEventType()) {
                case 2:
                    String tag = xml.getName();
                    String v;
                    if ("catalogID".equals(tag)) {
                        // nextText leaves the reader on this child's own end tag, so the next() at
                        // the bottom of the loop steps past it before case 3 could see it.
                        this.catalogId = xml.nextText();
                        break;
                    } else if ("catalogName".equals(tag)) {
                        this.catalogName = xml.nextText();
                        break;
                    } else if ("catalogType".equals(tag)) {
                        v = xml.nextText();
                        // An empty element such as <catalogType/> leaves the field at its current
                        // value (0 on a fresh object); non-numeric text throws
                        // NumberFormatException out of parseXml.
                        if (!StringUtils.isEmpty(v)) {
                            this.catalogType = Integer.parseInt(v);
                        }
                        break;
                    } else if ("createTime".equals(tag)) {
                        this.createTime = xml.nextText();
                        break;
                    } else if ("updateTime".equals(tag)) {
                        this.updateTime = xml.nextText();
                        break;
                    } else if ("isShared".equals(tag)) {
                        if ("true".equalsIgnoreCase(xml.nextText())) {
                            this.isShared = true;
                        }
                        break;
                    } else if ("catalogLevel".equals(tag)) {
                        v = xml.nextText();
                        if (!StringUtils.isEmpty(v)) {
                            this.catalogLevel = Integer.parseInt(v);
                        }
                        break;
                    } else if ("shareDoneeCount".equals(tag)) {
                        v = xml.nextText();
                        if (!StringUtils.isEmpty(v)) {
                            this.shareDoneeCount = Integer.parseInt(v);
                        }
                        break;
                    } else if ("ETagOprType".equals(tag)) {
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
                    } else if ("parentCatalogId".equals(tag)) {
                        this.parentCatalogId = xml.nextText();
                        break;
                    } else if ("dirEtag".equals(tag)) {
                        v = xml.nextText();
                        if (!StringUtils.isEmpty(v)) {
                            this.dirEtag = Long.parseLong(v);
                        }
                        break;
                    } else if ("tombstoned".equals(tag)) {
                        v = xml.nextText();
                        if (!StringUtils.isEmpty(v)) {
                            this.tombstoned = Integer.parseInt(v);
                        }
                        break;
                    } else if ("proxyID".equals(tag)) {
                        this.proxyId = xml.nextText();
                        break;
                    } else if ("moved".equals(tag)) {
                        v = xml.nextText();
                        if (!StringUtils.isEmpty(v)) {
                            this.moved = Integer.parseInt(v);
                        }
                        break;
                    } else if ("isFixedDir".equals(tag)) {
                        v = xml.nextText();
                        if (!StringUtils.isEmpty(v)) {
                            this.isFixedDir = Integer.parseInt(v);
                        }
                        break;
                    } else if ("isSynced".equals(tag)) {
                        v = xml.nextText();
                        if (!StringUtils.isEmpty(v)) {
                            this.isSynced = Integer.parseInt(v);
                            break;
                        }
                        break;
                    } else if ("owner".equals(tag)) {
                        this.owner = xml.nextText();
                        break;
                    } else if ("modifier".equals(tag)) {
                        this.modifier = xml.nextText();
                        break;
                    } else if ("path".equals(tag)) {
                        this.path = xml.nextText();
                        break;
                    } else if ("shareType".equals(tag)) {
                        v = xml.nextText();
                        if (!StringUtils.isEmpty(v)) {
                            this.shareType = Integer.parseInt(v);
                            break;
                        }
                        break;
                    } else {
                        break;
                    }
                case 3:
                    // Only an end tag named endTag stops the loop; the end tag of an unknown
                    // child, or of any other element, is stepped over.
                    if (xml.getName().equals(endTag)) {
                        complete = false;
                        break;
                    }
                    break;
                default:
                    break;
            }
            // Example with endTag catalogInfo:
            // <catalogInfo><catalogName>A</catalogName></catalogInfo>, starting on catalogInfo,
            // goes start catalogInfo (ignored), start catalogName (nextText gives A), end
            // catalogInfo (stop, no next()).
            if (complete) {
                xml.next();
            }
        }
    }

    @Override
    public String toString() {
        // Lists each field except isSynced on one line, using the labels catalogID and
        // parentCatalogID for the fields catalogId and parentCatalogId.
        return "CatalogInfo [catalogID=" + this.catalogId + ", catalogName=" + this.catalogName + ", catalogType=" + this.catalogType + ", createTime=" + this.createTime + ", updateTime=" + this.updateTime + ", isShared=" + this.isShared + ", catalogLevel=" + this.catalogLevel + ", shareDoneeCount=" + this.shareDoneeCount + ", eTagOprType=" + this.eTagOprType + ", openType=" + this.openType + ", parentCatalogID=" + this.parentCatalogId + ", dirEtag=" + this.dirEtag + ", tombstoned=" + this.tombstoned + ", proxyID=" + this.proxyId + ", moved=" + this.moved + ", isFixedDir=" + this.isFixedDir + ", owner=" + this.owner + ", modifier=" + this.modifier + ", path=" + this.path + ", shareType=" + this.shareType + "]";
    }
}
