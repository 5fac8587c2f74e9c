/*
 * STAT message. parse reads the source and destination numbers, the wake-up flag, the SP id and
 * the message id from headers. toBytes validates before writing them with MSEQ. validate needs
 * src, dst, spId and a nonzero sequence, failing with 401 otherwise. It also needs an APPID source
 * and a destination that is neither LID nor APPID, failing with 405 otherwise.
 */
package com.synolor.gegw.aoi.protocol;

import java.util.Map;

import com.synolor.gegw.aoi.exception.AoiException;
import com.synolor.gegw.aoi.exception.AoiProtocolException;

public class AoiStatMessage extends BaseMessage {

	@Override
	public AoiMethod getMethod() {
		return this.method;
	}

	@Override
	public void parse(Map<String, String> headers) throws AoiProtocolException,
			AoiException {
		super.parse(headers);
		try {
			String src = headers.get("SRC");
			if (src != null) {
				this.src = ClientNumber.parse(src);
			}
			String dst = headers.get("DST");
			if (dst != null) {
				this.dst = ClientNumber.parse(dst);
			}
			String wakeUp = headers.get("WAKEUP");
			if (wakeUp != null) {
				this.wakeup = parseYesNo(wakeUp);
			}
		} catch (AoiException e) {
			// Errors from number or yes/no parsing are rethrown as protocol errors for this
			// message, keeping their status code.
			throw new AoiProtocolException(this, e.getStatusCode());
		}
		String srcSp = headers.get("SrcSP");
		if (srcSp != null) {
			// A bare id is kept as given and "SPID=12" becomes "12". Any other name=value form is
			// rejected with 401.
			if (srcSp.indexOf("=") > 0) {
				// the value may be given as SPID=<id>
				if (!srcSp.startsWith("SPID=")) {
					throw new AoiProtocolException(this, StatusCode._401);
				}
				srcSp = srcSp.substring(srcSp.lastIndexOf("=") + 1);
			}
			this.spId = srcSp;
		}
		String msgId = headers.get("MSGID");
		if (msgId != null) {
			this.msgId = msgId;
		}
	}

	@Override
	public byte[] toBytes() throws AoiException {
		validate();
		StringBuilder sb = newStartLine();
		appendHeader(sb, "SRC", src.toString());
		// Writes back the SPID= prefix that parse strips.
		appendHeader(sb, "SrcSP", "SPID=" + spId);
		appendHeader(sb, "DST", dst.toString());
		appendHeader(sb, "MSEQ", getSeqText());
		if (msgId != null) {
			appendHeader(sb, "MSGID", msgId);
		}
		// An unset flag is written as NO.
		appendHeader(sb, "WAKEUP", wakeup ? "YES" : "NO");
		sb.append("\r\n");
		return sb.toString().getBytes();
	}

	@Override
	public void validate() throws AoiException {
		if (this.src == null || getSeq() == 0 || this.spId == null
				|| this.dst == null) {
			throw new AoiException(StatusCode._401);
		}
		if ((dst.getType() == ClientNumber.ClientNumberType.LID)
				|| (dst.getType() == ClientNumber.ClientNumberType.APPID)) {
			throw new AoiException(StatusCode._405);
		}
		if (src.getType() != ClientNumber.ClientNumberType.APPID) {
			throw new AoiException(StatusCode._405);
		}
	}

	private AoiMethod method = AoiMethod.STAT;
	boolean wakeup;
	ClientNumber src;
	ClientNumber dst;
	String spId;
	String msgId;
}
