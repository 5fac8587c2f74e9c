/*
 * Holds one subscription list entry and fills it from an XML pull stream. parseIntfXml starts at
 * the parser's current event and stores the text of each recognised start tag in the matching
 * field. It stops when it reaches the end tag named endTag, and tags it does not recognise are
 * stepped over.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import com.huawei.mcs.common.xml.parser.XmlPullReader;
import com.huawei.mcs.cloud.trans.util.FileNameUtils;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 订购列表信息类
 */
public class SubItemInfo implements Serializable {
	public String itemId;
	public String contentId;
	public String pubAccount;
	public String pubAccName;
	public String pubAccUrl;
	public String subTime;
	public String thumbnailURL; // 小缩略图地址
	public String bigthumbnailURL; // 大缩略图地址
	public String path;
	public int contentType; // 消息文件的文件类型
	public String itemName;

	/**
	 * Returns without advancing past the endTag event, so the caller's parser is left on that end
	 * tag. A parse or I/O error is printed and ends the loop, and fields read up to that point are
	 * kept.
	 */
	public void parseIntfXml(XmlPullReader parser, String endTag) {
		boolean flag = true;
		while (flag) {
			try {
				int eventType = parser.getEventType();
				String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.END_TAG:
					if (name.equals(endTag)) {
						flag = false;
					}
					break;
				case XmlPullParser.START_TAG:
					if ("itemId".equals(name)) {
						itemId = parser.nextText();
					} else if ("contentId".equals(name)) {
						contentId = parser.nextText();
					} else if ("itemName".equals(name)) {
						itemName = parser.nextText();
					} else if ("pubAccount".equals(name)) {
						pubAccount = parser.nextText();
					} else if ("pubAccName".equals(name)) {
						pubAccName = parser.nextText();
					} else if ("pubAccUrl".equals(name)) {
						pubAccUrl = parser.nextText();
					} else if ("subTime".equals(name)) {
						subTime = parser.nextText();
					} else if ("thumbnailURL".equals(name)) {
						thumbnailURL = parser.nextText();
					} else if ("bigthumbnailURL".equals(name)) {
						bigthumbnailURL = parser.nextText();
					} else if ("path".equals(name)) {
						path = parser.nextText();
					} else if ("contentType".equals(name)) {
						String value = parser.nextText();
						// A blank value becomes 0. A non-numeric value throws
						// NumberFormatException out of this method, since only XML and I/O
						// exceptions are caught.
						contentType = FileNameUtils.isBlank(value) ? 0
								: Integer.valueOf(value);
					}
					break;
				}
				if (flag) {
					// nextText leaves the parser on the field's own end tag, so next() moves on to
					// the event after it.
					parser.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
	}
}
