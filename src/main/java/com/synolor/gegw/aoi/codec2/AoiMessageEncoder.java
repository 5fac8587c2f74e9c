/*
 * Turns protocol message objects into the bytes sent on the wire. Each message becomes
 * CRLF-terminated "Name: value" header lines, then a blank line, and for notification and log
 * messages the raw content bytes. encode picks one private encoder per message type, and each
 * encoder builds its headers with the shared appendHeader helpers. Encoders for content-bearing
 * messages also store the computed content length back on the message, so encoding changes that
 * field. The request, response and method line helpers are public and are not called from encode.
 */
package com.synolor.gegw.aoi.codec2;

import com.synolor.gegw.aoi.protocol.AoiMethod;
import com.synolor.gegw.aoi.protocol.AoiResponse;
import com.synolor.gegw.aoi.protocol.LogMessage;
import com.synolor.gegw.aoi.protocol.Message2;
import com.synolor.gegw.aoi.protocol.NotiPost;
import com.synolor.gegw.aoi.protocol.NotiPostBase;
import com.synolor.gegw.aoi.protocol.PostRequest;
import com.synolor.gegw.aoi.protocol.PresenceRequest;
import com.synolor.gegw.aoi.protocol.RegisterRequest;
import com.synolor.gegw.aoi.protocol.StatusCode;
import com.synolor.gegw.aoi.protocol.UserType;

import java.util.Date;

public class AoiMessageEncoder {

    /**
     * Pads with leading zeros up to width, e.g. "7" with width 3 builds "00" and returns "007". A
     * null string, or one already at or over width, comes back unchanged.
     */
    public static String padLeft(String ap, int width) {
        if (ap != null && ap.length() < width) {
            String zero = "";
            for (int i = 0; i < width - ap.length(); i++) {
                zero = "0" + zero;
            }
            ap = zero + ap;
        }
        return ap;
    }

    public static void appendRequestLine(StringBuilder buf, AoiMethod method) {
        buf.append(method.toString());
        buf.append(" ");
        buf.append("AOP/2.0");
        buf.append("\r\n");

    }

    /**
     * Writes the method name directly followed by "RSP", then the protocol tag, the numeric code
     * and its description, giving "<method>RSP AOP/2.0 <value> <desc>".
     */
    public static void appendResponseLine(StringBuilder buf, AoiMethod method, StatusCode code) {
        buf.append(method.toString());
        buf.append("RSP ");

        buf.append("AOP/2.0");
        buf.append(" ");
        buf.append(String.valueOf(code.value()));
        buf.append(" ");
        buf.append(code.getDesc());
        buf.append("\r\n");

    }

    public static void appendMethodLine(StringBuilder buf, AoiMethod method, String methodName) {
        buf.append(method.toString());
        buf.append(" ");
        buf.append(methodName);
        buf.append("\r\n");
    }

    /**
     * SrcSP is always written. SPName is skipped when null and Timing when it is the -1 sentinel.
     */
    private static void appendSrcSpHeaders(StringBuilder buf, NotiPost notiPost) {
        appendHeader(buf, "SrcSP", "SPID=" + notiPost.getSrcSpId());
        if (notiPost.getSpName() != null) {
            appendHeader(buf, "SPName", "SPName=" + notiPost.getSpName());
        }
        if (notiPost.getTiming() != -1) {
            appendHeader(buf, "Timing", notiPost.getTiming());
        }
    }

    private static void appendDstSpHeaders(StringBuilder buf, PostRequest dstNoti) {
        if (dstNoti.getDstSp() != null) {
            String dstSp = "SPID=" + dstNoti.getDstSp();
            appendHeader(buf, "DstSP", dstSp);
        }

    }

    /**
     * Integer overload, used for lengths, timing, push type, status and heartbeat values.
     */
    public static void appendHeader(StringBuilder buf, String name, int values) {
        buf.append(name);
        buf.append(": ");
        buf.append(values);
        buf.append("\r\n");
    }

    public static void appendHeader(StringBuilder buf, String name, String value) {
        buf.append(name);
        buf.append(": ");
        buf.append(value);
        buf.append("\r\n");
    }

    /**
     * The instanceof checks are tried in order, so the first match picks the encoder. Unmatched
     * types, null m, and any AoiResponse whose request method is not REG all return null.
     */
    public static byte[] encode(Message2 m) {
        byte[] response = null;
        if (m instanceof RegisterRequest) {
            response = encodeAuth((RegisterRequest) m);
        } else if (m instanceof NotiPost) {
            response = encodeSrcNoti((NotiPost) m);
        } else if (m instanceof com.synolor.gegw.aoi.protocol.PostRequest) {
            response = encodeDstNoti((PostRequest) m);
        } else if (m instanceof com.synolor.gegw.aoi.protocol.PresenceRequest) {
            response = encodeDstStatus((PresenceRequest) m);
        } else if (m instanceof LogMessage) {
            response = encodeContent((LogMessage) m);
        } else if (m instanceof AoiResponse) {
            AoiResponse rsp = (AoiResponse) m;
            switch (rsp.getRequestMethod()) {
            case REG:
                response = encodeRegister(rsp);
                break;
            default:
                break;
            }
        }
        return response;
    }

    /**
     * Content-Length is written only for non-null content. Non-null empty content yields
     * "Content-Length: 0" and a headers-only result.
     */
    private static byte[] encodeContent(LogMessage m) {
        byte[] response = null;
        StringBuilder buffer = new StringBuilder();
        if (m.getContent() != null) {
            m.setContentLength(m.getContent().length);
            appendHeader(buffer, "Content-Length", m.getContentLength());
        } else {
            m.setContentLength(0);
        }
        // This blank line ends the header block.
        buffer.append("\r\n");

        // getBytes uses the platform default charset, so header bytes depend on the JVM's
        // encoding.
        byte[] result = buffer.toString().getBytes();
        if (m.getContentLength() > 0) {
            // headers, then the content, then a trailing CRLF
            int contentLength = result.length + m.getContentLength()
                    + "\r\n".length();
            response = new byte[contentLength];

            java.lang.System.arraycopy(result, 0, response, 0, result.length);

            if (("\r\n".length() == 2)) {
                // Writes CR and LF into the last two slots first. The content copy below fills
                // only the bytes between the headers and these two, so they survive.
                response[response.length - 2] = 13;
            }
            response[response.length - 1] = 10;

            java.lang.System.arraycopy(m.getContent(), 0, response,
                    result.length, m.getContentLength());
        } else {
            response = result;
        }
        return response;
    }

    /**
     * Unlike the log and destination encoders, this one writes no Content-Length header and adds
     * no CRLF after the content.
     */
    private static byte[] encodeSrcNoti(NotiPost m) {
        byte[] response = null;
        StringBuilder buffer = new StringBuilder();
        appendHeader(buffer, "SRC", m.getSrc().toString());
        appendHeader(buffer, "DstAPPID", m.getDstAppId());
        appendHeader(buffer,
                "Content-Encoding",
                m.getContentEncoding() == NotiPostBase.ContentEncoding.gzip ? "gzip"
                        : "identity");
        // Must run after Content-Encoding and before the blank line so the SP headers stay inside
        // the header block.
        appendSrcSpHeaders(buffer, m);
        if (m.getContent() != null) {
            m.setContentLength(m.getContent().length);
        } else {
            m.setContentLength(0);
        }
        if (m.getClientMsgId() != null) {
            appendHeader(buffer, "ClientMSGID", m.getClientMsgId());
        }
        // A negative push type means the header is omitted; zero is still written.
        if (m.getPushType() >= 0) {
            appendHeader(buffer, "PushType", m.getPushType());
        }
        if (m.getPushProperty() != null) {
            appendHeader(buffer, "PushProperty", m.getPushProperty());
        }

        buffer.append("\r\n");
        byte[] result = buffer.toString().getBytes();
        if (m.getContentLength() > 0) {
            response = new byte[result.length + m.getContentLength()];
            java.lang.System.arraycopy(result, 0, response, 0, result.length);
            java.lang.System.arraycopy(m.getContent(), 0, response,
                    result.length, m.getContentLength());
        } else {
            response = result;
        }
        return response;
    }

    private static byte[] encodeDstNoti(PostRequest m) {
        byte[] response = null;
        StringBuilder buffer = new StringBuilder();

        // Content-Length is placed ahead of Content-Encoding here, and both come before the blank
        // line.
        appendHeader(buffer, "DST", m.getDst().toString());
        appendHeader(buffer, "DstAPPID", m.getDstAppId());
        appendDstSpHeaders(buffer, m);

        if (m.getContent() != null) {
            m.setContentLength(m.getContent().length);
            appendHeader(buffer, "Content-Length", m.getContentLength());
        } else {
            m.setContentLength(0);

        }
        appendHeader(buffer,
                "Content-Encoding",
                m.getContentEncoding() == NotiPostBase.ContentEncoding.gzip ? "gzip"
                        : "identity");


        buffer.append("\r\n");
        byte[] result = buffer.toString().getBytes();
        if (m.getContentLength() > 0) {
            response = new byte[result.length + m.getContentLength()];
            java.lang.System.arraycopy(result, 0, response, 0, result.length);
            java.lang.System.arraycopy(m.getContent(), 0, response,
                    result.length, m.getContentLength());
        } else {
            response = result;
        }
        return response;
    }

    private static byte[] encodeDstStatus(PresenceRequest m) {
        byte[] response = null;
        StringBuilder buffer = new StringBuilder();
        // With an empty map no DST line is written and the result is just "\r\n".
        if (m.getStatusMap().size() > 0) {
            buffer.append("DST: ");
            boolean first = true;
            // Entries come out in the map's own key iteration order. For example, keys a=true and
            // b=false give "DST: (a,YES),(b,NO)".
            for (String key : m.getStatusMap().keySet()) {
                if (!first) {
                    buffer.append(",");
                } else {
                    first = false;
                }
                buffer.append("(");
                buffer.append(key);
                buffer.append(",");
                buffer.append(m.getStatusMap().get(key) ? "YES" : "NO");
                buffer.append(")");
            }
            buffer.append("\r\n");
        }

        buffer.append("\r\n");
        byte[] result = buffer.toString().getBytes();
        response = result;
        return response;
    }

    private static byte[] encodeAuth(RegisterRequest m) {
        byte[] response = null;
        StringBuilder buffer = new StringBuilder();
        if (m.getUserType() != null) {
            // IMSI is sent only for mobile users, and only when a user type is set.
            if (m.getUserType() == UserType.Mobile) {
                appendHeader(buffer, "IMSI", "IMSI=" + m.getImsi());
            }
        }
        if (m.getMobileKey() != null) {
            appendHeader(buffer, "MOBILEKEY", m.getMobileKey());
        }
        if (m.getAccount() != null) {
            appendHeader(buffer, "ACC", m.getAccount());
        }
        if (m.getApn() != null) {
            appendHeader(buffer, "APN", m.getApn());
        }
        if (m.getAccepted() != null) {
            appendHeader(buffer, "ACCEPTED", m.getAccepted());
        }
        // -1 marks "no timestamp". Other values are treated as epoch milliseconds and formatted in
        // the compact dotted form.
        if (m.getTimestamp() != -1) {
            appendHeader(buffer, "TIMESTAMP",
                    DateFormats.formatTimestamp(new Date(m.getTimestamp())));
        }
        if (m.getUserAgent() != null) {
            appendHeader(buffer, "UA", m.getUserAgent().toString());
        }
        if (m.getOpenId() != null) {
            appendHeader(buffer, "OPENID", m.getOpenId());
        }
        if (m.getTpInfo() != null) {
            appendHeader(buffer, "TPINFO", m.getTpInfo());
        }
        buffer.append("\r\n");
        byte[] result = buffer.toString().getBytes();
        response = result;
        return response;
    }

    /**
     * Encodes the reply to a REG request. Each optional field is left out when null, and Status is
     * left out when it is -1.
     */
    private static byte[] encodeRegister(AoiResponse m) {
        byte[] response = null;
        StringBuilder buffer = new StringBuilder();
        if (m.getToken() != null) {
            appendHeader(buffer, "TOKEN", m.getToken());
        }
        if (m.getVerUrl() != null) {
            appendHeader(buffer, "VERURL", m.getVerUrl());
        }
        if (m.getAoi() != null) {
            appendHeader(buffer, "AOI", m.getAoi());
        }
        if (m.getMsgId() != null) {
            appendHeader(buffer, "MSGID", m.getMsgId());
        }
        if (m.getStatus() != -1) {
            appendHeader(buffer, "Status", m.getStatus());
        }
        if (m.getNumber() != null) {
            appendHeader(buffer, "NUMBER", m.getNumber());
        }
        if (m.getPass() != null) {
            appendHeader(buffer, "PASS", m.getPass());
        }
        // The heartbeat header is written only for positive values, so 0 and negatives are left
        // out.
        if (m.getHeartbeat() > 0) {
            appendHeader(buffer, "HB", m.getHeartbeat());
        }
        if (m.getCnf() != null) {
            appendHeader(buffer, "CNF", m.getCnf());
        }
        buffer.append("\r\n");
        byte[] result = buffer.toString().getBytes();
        response = result;
        return response;
    }

}
