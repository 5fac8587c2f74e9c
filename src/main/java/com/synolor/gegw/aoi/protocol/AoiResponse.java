/*
 * Response message. parse copies the named headers of an incoming response into fields. toBytes
 * writes a start line from the request method, version and status code, then MSEQ, and then, only
 * when the status is 200, each optional header whose field is set. setRequestMethod must be called
 * before toBytes, because the start line begins with that method's name.
 */
package com.synolor.gegw.aoi.protocol;

import java.util.Map;

import com.synolor.gegw.aoi.exception.AoiException;
import com.synolor.gegw.aoi.exception.AoiProtocolException;

public class AoiResponse extends BaseMessage implements StatusMessage {
	private AoiMethod method = AoiMethod.RSP;
	private AoiMethod requestMethod;
	private StatusCode statusCode = StatusCode._200;

	@Override
	public AoiMethod getMethod() {
		return this.method;
	}

	public void setRequestMethod(AoiMethod method) {
		this.requestMethod = method;
	}

	@Override
	public void setStatus(StatusCode status) {
		statusCode = status;
	}

	public void setVersion2(String version) {
		this.version = version;
	}

	@Override
	public void parse(Map<String, String> headers) throws AoiProtocolException,
			AoiException {
		// After the superclass's common headers, each header below overwrites its field only when
		// present, so an absent header keeps the earlier or default value.
		super.parse(headers);
		String token = headers.get("TOKEN");
		if (token != null) {
			this.token = token;
		}
		String verUrl = headers.get("VERURL");
		if (verUrl != null) {
			this.verUrl = verUrl;
		}
		String aoi = headers.get("AOI");
		if (aoi != null) {
			this.aoi = aoi;
		}
		String msgId = headers.get("MSGID");
		if (msgId != null) {
			this.msgId = msgId;
		}
		String status = headers.get("Status");
		if (status != null) {
			// Status and HB go through Integer.parseInt, so a non-numeric value throws
			// NumberFormatException, not a protocol exception.
			this.status = Integer.parseInt(status);
		}
		String number = headers.get("NUMBER");
		if (number != null) {
			this.number = number;
		}
		String pass = headers.get("PASS");
		if (pass != null) {
			this.pass = pass;
		}
		String hb = headers.get("HB");
		if (hb != null) {
			this.heartbeat = Integer.parseInt(hb);
		}
		String spInfo = headers.get("SPINFO");
		if (spInfo != null) {
			this.spInfo = spInfo;
		}
		String gegwAddr = headers.get("AOGADDR");
		if (gegwAddr != null) {
			aogAddr = gegwAddr;
		}
		String cnf = headers.get("CNF");
		if (cnf != null) {
			this.cnf = cnf;
		}
	}

	@Override
	public byte[] toBytes() {
		StringBuilder sb = newStartLine();
		appendHeader(sb, "MSEQ", getSeqText());
		// For any status other than 200, the message carries only the start line, MSEQ and the
		// closing blank line.
		if (this.statusCode == StatusCode._200) {
			if (token != null) {
				appendHeader(sb, "TOKEN", token);
			}
			if (verUrl != null) {
				appendHeader(sb, "VERURL", verUrl);
			}
			if (aoi != null) {
				appendHeader(sb, "AOI", aoi);
			}
			if (msgId != null) {
				appendHeader(sb, "MSGID", msgId);
			}
			if (status != -1) {
				appendHeader(sb, "Status", status);
			}
			if (number != null) {
				appendHeader(sb, "NUMBER", number);
			}
			if (pass != null) {
				appendHeader(sb, "PASS", pass);
			}
			// A heartbeat of zero or less counts as unset and is left out.
			if (heartbeat > 0) {
				appendHeader(sb, "HB", heartbeat);
			}
			if (spInfo != null) {
				appendHeader(sb, "SPINFO", spInfo);
			}
			if (aogAddr != null) {
				appendHeader(sb, "AOGADDR", aogAddr);
			}
			if (cnf != null) {
				appendHeader(sb, "CNF", cnf);
			}
		}
		// The empty line ends the header block.
		sb.append("\r\n");
		return sb.toString().getBytes();
	}

	@Override
	public void validate() {
	}

	public String getCnf() {
		return this.cnf;
	}

	public String getVersion2() {
		return this.version;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public StatusCode getStatusCode() {
		return this.statusCode;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public AoiMethod getRequestMethod() {
		return this.requestMethod;
	}

	public String getToken() {
		return this.token;
	}

	public String getVerUrl() {
		return this.verUrl;
	}

	@Override
	protected StringBuilder newStartLine() {
		StringBuilder sb = new StringBuilder(20);
		// The start line has the form "<method>RSP <version> <code> <description>" followed by
		// CRLF.
		return sb.append(getRequestMethod().toString()).append("RSP ")
				.append(getVersion2()).append(" ")
				.append(this.statusCode.value()).append(" ")
				.append(this.statusCode.getDesc()).append("\r\n");
	}

	@Override
	public AoiResponse toHeader() {
		// This response has no header form, so every call throws.
		throw new IllegalStateException();
	}

	public String getAoi() {
		return this.aoi;
	}

	public String getNumber() {
		return this.number;
	}

	public String getMsgId() {
		return this.msgId;
	}

	public int getStatus() {
		return this.status;
	}

	public String getPass() {
		return this.pass;
	}

	public int getHeartbeat() {
		return this.heartbeat;
	}

	String token;
	String verUrl;
	String aoi;
	String msgId;
	/**
	 * -1 marks an absent Status header, and toBytes omits it.
	 */
	int status = -1;
	String number;
	String pass;
	int heartbeat;
	private String spInfo;
	private String aogAddr;
	private String cnf;
	private String note;
}
