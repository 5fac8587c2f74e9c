/*
 * Common encoding for status responses: a start line of method, version, status value and
 * description, then DST, SRC and MSEQ headers. Unlike the other messages, parse does not call
 * BaseMessage.parse, so MSEQ is optional and skips the length and hex checks. No status is read
 * from headers; it must come from setStatus.
 */
package com.synolor.gegw.aoi.protocol;

import com.synolor.gegw.aoi.exception.AoiException;
import java.util.Map;

public abstract class ResponseBase extends BaseMessage implements
		ProtocolMessage {

	protected StatusCode status;
	protected ClientNumber dst;
	protected ClientNumber src;

	public void setStatus(StatusCode status) {
		this.status = status;
	}

	@Override
	public void parse(Map<String, String> headers) throws AoiException {
		String headerValue = headers.get("MSEQ");
		if (headerValue != null)
			parseSeq(headerValue);

		headerValue = headers.get("DST");
		if (headerValue != null)
			dst = ClientNumber.parse(headerValue);
		headerValue = headers.get("SRC");
		if (headerValue != null)
			src = ClientNumber.parse(headerValue);

	}

	@Override
	public byte[] toBytes() throws AoiException {
		validate();
		StringBuilder builder = newStartLine();
		appendHeader(builder, "DST", dst.toString());
		appendHeader(builder, "SRC", src.toString());
		appendHeader(builder, "MSEQ", getSeqText());
		builder.append("\r\n");
		return builder.toString().getBytes();
	}

	@Override
	public void validate() throws AoiException {
		// Rejects when dst or src is missing. toBytes also needs status
		// set.
		if (src == null || dst == null)
			throw new AoiException(StatusCode._401);
	}

	public String getVersionText() {
		// Reads the version field directly, the same value getVersion returns unless a subclass
		// overrides getVersion.
		return version;
	}

	protected StringBuilder newStartLine() {

		StringBuilder builder = new StringBuilder(20);
		builder.append(getMethod().toString()).append(" ")
				.append(getVersionText()).append(" ").append(status.value())
				.append(" ").append(status.getDesc()).append("\r\n");
		return builder;

	}

	@Override
	public AoiResponse toHeader() {
		AoiResponse response = new AoiResponse();
		AoiMethod method = getMethod();
		// Maps the response method back to the request it answers, so PRSP gives POST and the
		// header names the original method; any other method passes through unchanged.
		if(method==AoiMethod.IRSP)
			method = AoiMethod.INFO;
		if(method==AoiMethod.PRSP)
			method = AoiMethod.POST;
		if(method==AoiMethod.NRSP)
			method = AoiMethod.NOTI;
		response.setRequestMethod(method);
		response.setStatus(status);
		response.setSeq(getSeq());
		return response;
	}

}
