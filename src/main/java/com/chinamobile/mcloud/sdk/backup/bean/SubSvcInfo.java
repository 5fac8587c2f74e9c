/*
 * Holds one subscription service record and fills it from an XML pull stream. parseIntfXml walks
 * events from the parser's current position and copies the text of each known start tag into its
 * field; the subscribeId tag goes to svcSubId. It stops on the end tag named endTag and skips tags
 * it does not recognise.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import com.huawei.mcs.common.xml.parser.XmlPullReader;
import com.huawei.tep.utils.StringUtils;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 订购接口信息类
 */
public class SubSvcInfo implements Serializable {
	public String svcSubId;
	public String productId;
	public int type;
	public long diskVolume; // 容量大小
	public String serviceName; // 产品名称
	public String originalPrice; // 原价
	public String createDate; // 订购时间
	public String startDate; // 生效时间
	public String endDate; // 失效时间

	/**
	 * Leaves the parser on the endTag event for the caller. A parse or I/O error is printed and
	 * stops parsing, and fields already read are kept.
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
					if ("subscribeId".equals(name)) {
						svcSubId = parser.nextText();
					} else if ("productId".equals(name)) {
						productId = parser.nextText();
					} else if ("type".equals(name)) {
						String value = parser.nextText();
						// A blank type becomes 0. Non-numeric text throws NumberFormatException,
						// which is not caught here.
						type = StringUtils.isBlank(value) ? 0 : Integer
								.parseInt(value);
					} else if ("diskVolume".equals(name)) {
						String value = parser.nextText();
						// A blank volume becomes 0L, and a value such as "1024" becomes 1024L.
						diskVolume = StringUtils.isBlank(value) ? 0L : Long
								.parseLong(value);
					} else if ("serviceName".equals(name)) {
						serviceName = parser.nextText();
					} else if ("originalPrice".equals(name)) {
						originalPrice = parser.nextText();
					} else if ("createDate".equals(name)) {
						createDate = parser.nextText();
					} else if ("startDate".equals(name)) {
						startDate = parser.nextText();
					} else if ("endDate".equals(name)) {
						endDate = parser.nextText();
					}
					break;
				}
				if (flag) {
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
