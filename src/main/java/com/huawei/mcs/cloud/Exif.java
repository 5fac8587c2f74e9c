/*
 * Models the exif element of a content record, holding only its createTime. parseUntilTag fills it
 * from a pull parser, and pack writes it back as XML with only the digits of createTime kept.
 * isValidTimestamp checks a string the same digit-only way.
 */
package com.huawei.mcs.cloud;

import androidx.annotation.NonNull;

import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsPackable;
import com.huawei.mcs.common.xml.parser.XmlPullReader;

import java.io.IOException;
import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Root(name = "exif", strict = false)
public class Exif extends McsPackable implements Serializable {

    @Element(name = "createTime", required = false)
    public String createTime;

    private void validate() throws McsException {
    }

    /**
     * Only digits are counted, so separators such as colons, dashes or spaces are ignored. A value
     * is valid when exactly fourteen digits remain; more or fewer fail.
     */
    public static boolean isValidTimestamp(@NonNull String timeStamp) {
        return stripNonDigits(timeStamp).length() == 14;
    }

    @NonNull
    private static String stripNonDigits(@NonNull String input) {
        return input
                .replaceAll("[^0-9]", "")
                .trim();
    }

    /**
     * Starts at the parser's current event and stops on the end tag named startTag without reading
     * past it, so the caller resumes from that closing tag. createTime keeps its raw text here.
     */
    public void parseUntilTag(XmlPullReader parser, String startTag) throws XmlPullParserException, IOException {

        boolean loop = true;
        while (loop) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    if ("createTime".equals(parser.getName())) {
                        createTime = parser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals(startTag)) {
                        loop = false;
                    }
                    break;
                default:
                    break;
            }
            if (loop) {
                parser.next();
            }
        }
    }

    @Override
    public String pack() throws McsException {
        validate();
        StringBuilder sb = new StringBuilder();
        sb.append("<exif>");
        if (createTime != null) {
            sb.append("<createTime>");
            // Only digits remain, so the text needs no XML escaping.
            sb.append(stripNonDigits(createTime));
            sb.append("</createTime>");
        }
        sb.append("</exif>");
        return sb.toString();
    }

    @Override
    public String toString() {
        return "Exif [createTime=" + createTime + "]";
    }
}
