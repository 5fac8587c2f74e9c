/*
 * Builds and reads LOG messages: LogType, MSEQ and an optional Content-Length header, followed by
 * a raw body. parse only records the declared length; the body is attached separately through
 * setContent. toBytes takes the length from that array rather than from the stored value.
 */
package com.synolor.gegw.aoi.protocol;

import com.synolor.gegw.aoi.exception.AoiException;
import com.synolor.gegw.aoi.exception.AoiProtocolException;
import java.util.Map;

public class LogMessage extends BaseMessage {
	private AoiMethod method = AoiMethod.LOG;
	/**
	 * Defaults to 1 so a fresh message passes validate, which rejects a log type of 0.
	 */
	private int logType = 1;
	protected int contentLength;
	protected byte[] content;

	@Override
	public AoiMethod getMethod() {
		return method;
	}

	public void setLogType(int logType) {
		this.logType = logType;
	}

	@Override
	public void parse(Map<String, String> headers) throws AoiProtocolException,
			AoiException {
		super.parse(headers);
		String headerValue = headers.get("LogType");
		if(headerValue!=null)
			logType = Integer.parseInt(headerValue);
		headerValue = headers.get("Content-Length");
		if (headerValue!=null)
			contentLength = Integer.parseInt(headerValue);
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	@Override
	public byte[] toBytes() throws AoiException {
		validate();
		StringBuilder builder=newStartLine();
		appendHeader(builder, "LogType", logType);
		appendHeader(builder, "MSEQ", getSeqText());
		if (content!=null){
			contentLength = content.length;
			appendHeader(builder, "Content-Length", contentLength);
		}else{
			contentLength=0;
		}
		builder.append("\r\n");
		byte[] headerByte = builder.toString().getBytes();
		// An empty content array still writes "Content-Length: 0" but returns the headers alone.
		if (contentLength<=0){
			return headerByte;
		}
		// The body is followed by CRLF. For example, 40 header bytes and a 10-byte body give a
		// 52-byte buffer, with the body at 40 to 49 and CR, LF at 50 and 51.
		byte[] buffer = new byte[headerByte.length+contentLength+"\r\n".length()];
		System.arraycopy(headerByte, 0, buffer, 0, headerByte.length);
		buffer[buffer.length-2]='\r';
		buffer[buffer.length-1]='\n';
		System.arraycopy(content, 0, buffer, headerByte.length, contentLength);
		return buffer;
	}

	@Override
	public void validate() throws AoiException {
		if (logType==0||getSeq()==0){
			throw new AoiException(StatusCode._401);
		}
	}
	public int getContentLength() {
		return contentLength;
	}

	public byte[] getContent() {
		return content;
	}
}
