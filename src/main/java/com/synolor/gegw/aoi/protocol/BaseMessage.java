/*
 * Supplies the sequence number and version that every message shares, plus the helpers subclasses
 * use to build their text form. newStartLine writes "METHOD VERSION", appendHeader adds "Name:
 * value" lines ending in CRLF, and subclasses finish with a blank line. parse reads and checks the
 * mandatory MSEQ header, and subclass parse methods call it first. toText and toHeader are built
 * from toBytes and getMethod, so they follow whatever a subclass overrides.
 */
package com.synolor.gegw.aoi.protocol;

import com.synolor.gegw.aoi.codec2.NumberChecks;
import com.synolor.gegw.aoi.codec2.SeqCodec;
import com.synolor.gegw.aoi.exception.AoiException;
import com.synolor.gegw.aoi.exception.AoiProtocolException;
import java.util.Map;

public abstract class BaseMessage implements Message2 {

	public final static String DEFAULT_VERSION = "AOP/2.0";

	public String version = DEFAULT_VERSION;

	/**
	 * Zero means no sequence has been set, and several subclasses refuse to encode while it is
	 * still zero.
	 */
	private int seq = 0;

	protected void appendHeader(StringBuilder builder, String name, int value) {
		builder.append(name).append(": ").append(value).append("\r\n");
	}

	protected void appendHeader(StringBuilder builder, String name,
			String value) {
		builder.append(name).append(": ").append(value).append("\r\n");
	}

	@Override
	public void parse(Map<String, String> headers)
			throws AoiProtocolException, AoiException {
		String headerValue = headers.get("MSEQ");
		if (headerValue == null)
			throw new AoiProtocolException(this, StatusCode._401);
		else if (headerValue.length()>8||!NumberChecks.isHex(headerValue)){
			throw new AoiProtocolException(this, StatusCode._401);
		}
		parseSeq(headerValue);
	}

	public void parseSeq(String headerValue) {
		int seq = SeqCodec.parse(headerValue);
		this.seq=seq;
	}

	@Override
	public byte[] toBytes() throws AoiException {
		// The base encoding is the start line alone, with no blank line after it.
		validate();
		StringBuilder builder = newStartLine();
		return builder.toString().getBytes();
	}

	@Override
	public void setSeq(int seq) {
		this.seq = seq;
	}

	@Override
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * 将字符转换为boolean值，YES ==true，NO==false，其余为异常
	 */
	protected boolean parseYesNo(String headerValue)
			throws AoiProtocolException {
		if ("YES".equalsIgnoreCase(headerValue)) {
			return true;
		} else if ("NO".equalsIgnoreCase(headerValue)) {
			return false;
		} else {
			throw new AoiProtocolException(this, StatusCode._401);
		}
	}

	public int getSeq() {
		return seq;
	}

	public String getSeqText() {
		return SeqCodec.format(seq);
	}

	public String getVersion() {
		return this.version;
	}

	protected StringBuilder newStartLine() {

		StringBuilder builder = new StringBuilder(20);
		builder.append(getMethod().toString()).append(" ").append(getVersion())
				.append("\r\n");
		return builder;

	}

	@Override
	public AoiResponse toHeader() {
		AoiResponse response = new AoiResponse();
		response.setRequestMethod(getMethod());
		response.setSeq(getSeq());
		return response;
	}

	public String toText() throws AoiException{
		return new String(toBytes());
	}
}
