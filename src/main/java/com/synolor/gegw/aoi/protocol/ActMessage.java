/*
 * Encodes an ACT message as its start line, an MSEQ header and a blank line; validate accepts any
 * state, so toBytes never throws.
 */
package com.synolor.gegw.aoi.protocol;

public class ActMessage extends BaseMessage {
	private AoiMethod method = AoiMethod.ACT;

	@Override
	public AoiMethod getMethod() {
		return method;
	}

	@Override
	public void validate() {

	}

	@Override
	public byte[] toBytes() {
		StringBuilder builder = newStartLine();
		appendHeader(builder, "MSEQ", getSeqText());
		builder.append("\r\n");
		return builder.toString().getBytes();
	}
}
