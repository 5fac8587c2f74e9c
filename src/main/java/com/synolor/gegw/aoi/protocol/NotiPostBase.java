/*
 * Shared logic for messages that carry addressed content with a body. parse runs
 * BaseMessage.parse, then reads addresses, the 12-character destination app id, message id,
 * transfer mode, acknowledgement flag and the two required content headers, failing with
 * AoiProtocolException. toBytes validates, writes the common headers, lets the subclass add its
 * own through appendHeaders, then appends Content-Length, Content-Encoding and the body. parse
 * never fills the body array; it must be attached with setContent.
 */
package com.synolor.gegw.aoi.protocol;

import com.synolor.gegw.aoi.exception.AoiException;
import com.synolor.gegw.aoi.exception.AoiProtocolException;
import java.util.Map;

public abstract class NotiPostBase extends BaseMessage implements ProtocolMessage{
	public final static TransMod SYNC = TransMod.Sync;
	public final static TransMod ASYNC = TransMod.Async;

	/**
	 * 内容编码
	 */
	public enum ContentEncoding{
		gzip,identity};

	protected ClientNumber src;
	protected ClientNumber dst;
	protected String dstAppId;
	protected String msgId;
	/**
	 * 1 is the default transfer mode. parse accepts only 0 and 1, and mode 1 enables the NeedACK
	 * header in both parsing and encoding.
	 */
	protected int transMode=1;
	protected boolean needAck;
	protected int contentLength;
	protected ContentEncoding contentEncoding=ContentEncoding.identity;
	protected byte[] content;
	
	public ContentEncoding getContentEncoding() {
		return contentEncoding;
	}

	public byte[] getContent() {
		return content;
	}

	public void setSrc(ClientNumber src) {
		this.src = src;
	}

	public void setContentEncoding(ContentEncoding contentEncoding) {
		this.contentEncoding = contentEncoding;
	}
	abstract protected void appendHeaders(StringBuilder header);

	@Override
	public void parse(Map<String, String> headers) throws AoiProtocolException,
			AoiException {
		super.parse(headers);
		try {
			String headerValue = headers.get("DST");
			if(headerValue!=null)
				dst = ClientNumber.parse(headerValue);
			headerValue = headers.get("SRC");
			if	(headerValue!=null)
				src = ClientNumber.parse(headerValue);
		} catch (AoiException e) {
			// Failures from ClientNumber.parse are rethrown as AoiProtocolException with the same
			// status code, tied to this message.
			throw new AoiProtocolException(this,e.getStatusCode());
		}
		String header = headers.get("DstAPPID");
		if (header!=null){
			// A leading "NAME=" prefix is dropped, so "APPID=123456789012" becomes "123456789012".
			// The remainder must be exactly 12 characters, or the message fails with 406.
			if (header.indexOf("=")>0)
				header=header.substring(header.indexOf("=")+1);
			if (header.length()==12){
				setDstAppId(header);
			}else{
				throw new AoiProtocolException(this,StatusCode._406);
				
			}
		}
		header = headers.get("MSGID");
		if (header!=null){
			msgId = header;
		}
		header = headers.get("TRANSMOD");
		if(header!=null){
			try {
				transMode = Integer.parseInt(header);
				
			} catch (Exception e) {
				throw new AoiProtocolException(this,StatusCode._401);
			}
			
			
		} else {
			// A missing TRANSMOD is an error only for NOTI; other methods fall back to mode 1.
			if(getMethod()==AoiMethod.NOTI)
				throw new AoiProtocolException(this,StatusCode._401);
			transMode=1;
		}
		if(transMode!=1&&transMode!=0)
			throw new AoiProtocolException(this,StatusCode._401);
		if (transMode==1){
			// NeedACK is ignored in mode 0, so needAck keeps its earlier value there, which is
			// false on a new instance.
			header = headers.get("NeedACK");
			if (header!=null){
				needAck = parseYesNo(header);
			}		
		}
		header = headers.get("Content-Length");
		if (header==null){
			throw new AoiProtocolException(this,StatusCode._401);
		}else{
			try {
				contentLength=Integer.parseInt(header);
			} catch (Exception e) {
				throw new AoiProtocolException(this,StatusCode._401);
			}
		}
		header = headers.get("Content-Encoding");
		if (header==null){
			throw new AoiProtocolException(this,StatusCode._401);
		}else{
			try {
				// Enum.valueOf matches names exactly, so only lower-case "gzip" and "identity" are
				// accepted.
				contentEncoding = ContentEncoding.valueOf(header);
			} catch (Exception e) {
				throw new AoiProtocolException(this,StatusCode._401);
			}
		}
		
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public void setDst(ClientNumber dst) {
		this.dst = dst;
	}


	public void setNeedAck(boolean needAck) {
		this.needAck = needAck;
	}
	@Override
	public byte[] toBytes() throws AoiException {
		validate();
		StringBuilder header = newStartLine();
		appendHeader(header, "MSEQ", getSeqText());
		appendHeader(header, "DST", dst.toString());
		if (src!=null)
			appendHeader(header, "SRC", src.toString());
		appendHeader(header, "DstAPPID", dstAppId);
		if (msgId!=null)
			appendHeader(header, "MSGID", msgId);
		appendHeader(header, "TRANSMOD", transMode );
		// NeedACK is written only in mode 1, matching parse.
		if(transMode==1)
			appendHeader(header, "NeedACK", needAck?"YES":"NO");
		// Subclass headers come after the common ones and before the content headers.
		appendHeaders(header);
		if (content!=null){
			// The stored contentLength is replaced by the body's real length, so a value from
			// setContentLength or parse is not what gets sent.
			contentLength = content.length;
		}else{
			contentLength=0;
		}
		appendHeader(header, "Content-Length", contentLength);
		appendHeader(header, "Content-Encoding", contentEncoding==ContentEncoding.gzip?"gzip":"identity");
		header.append("\r\n");
		byte[] headerByte = header.toString().getBytes();
		if (contentLength<=0){
			return headerByte;
		}
		// The layout is headers, body, then CRLF; an empty or absent body returns the header bytes
		// alone.
		byte[] buffer = new byte[headerByte.length+contentLength+"\r\n".length()];
		System.arraycopy(headerByte, 0, buffer, 0, headerByte.length);
		if("\r\n".length()>1){
			buffer[buffer.length-2]='\r';
		}
		buffer[buffer.length-1]='\n';
		System.arraycopy(content, 0, buffer, headerByte.length, contentLength);
		return buffer;
	}

	@Override
	public void validate() throws AoiException {
		if (dst==null||src==null||dstAppId==null||getSeq()==0||transMode==-1||contentEncoding==null){
			throw new AoiException(StatusCode._401);
		}
	}

	public void setTransMode(int transMode) {
		this.transMode = transMode;
	}


	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public void setDstAppId(String dstAppId) {
		this.dstAppId = dstAppId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	@Override
	public AoiResponse toHeader() {
		AoiResponse response = super.toHeader();
		// Adds the message id to the response header built by BaseMessage.
		response.setMsgId(getMsgId());
		return response;
	}

	public ClientNumber getSrc() {
		return src;
	}

	public ClientNumber getDst() {
		return dst;
	}

	public String getDstAppId() {
		return dstAppId;
	}

	public String getMsgId() {
		return msgId;
	}

	public int getTransMode() {
		return transMode;
	}

	public boolean getNeedAck() {
		return needAck;
	}

	public int getContentLength() {
		return contentLength;
	}
}
