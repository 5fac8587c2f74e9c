/*
 * Holds an ACK message's DST, SRC, RESULT, MSGID and Content-Length, filled from a parsed header
 * map or through setters, and writes them back as a header block. parse runs BaseMessage.parse
 * first, so a missing or malformed MSEQ fails before any ACK header is read. toBytes runs validate
 * first, so both client numbers must be set before encoding. copy and clone build a new instance
 * field by field.
 */
package com.synolor.gegw.aoi.protocol;

import com.synolor.gegw.aoi.exception.AoiException;
import com.synolor.gegw.aoi.exception.AoiProtocolException;
import java.util.Map;

public class AckMessage extends BaseMessage implements ProtocolMessage{
	private int contentLength;
	private ClientNumber dst;
	private ClientNumber src;
	private String msgId;
	private int result;
	private AoiMethod method = AoiMethod.ACK;
	@Override
	public AoiMethod getMethod() {
		return method;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public void setDst(ClientNumber dst) {
		this.dst = dst;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	@Override
	public void parse(Map<String, String> headers) throws AoiProtocolException,
			AoiException {
		super.parse(headers);
		// Every ACK header except MSEQ is optional here, and an absent one leaves its field
		// unchanged. ClientNumber.parse can return null, for example for "LID=" or text without
		// '=', so dst or src may stay null until validate rejects it.
		String header = headers.get("DST");
		if(header!=null)
			dst = ClientNumber.parse(header);
		header = headers.get("SRC");
		if	(header!=null)
			src = ClientNumber.parse(header);
		header = headers.get("RESULT");
		if(header!=null)
			result = Integer.parseInt(header);
		header = headers.get("MSGID");
		if (header!=null){
			msgId = header;
		}
		header = headers.get("Content-Length");
		if (header!=null){
			contentLength=Integer.parseInt(header);
		}
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setSrc(ClientNumber src) {
		this.src = src;
	}
	
	@Override
	public byte[] toBytes() throws AoiException {
		validate();
		StringBuilder builder=newStartLine();
		appendHeader(builder, "DST", dst.toString());
		appendHeader(builder, "SRC", src.toString());
		appendHeader(builder, "MSEQ", getSeqText());
		appendHeader(builder, "RESULT", result);
		if(msgId!=null)
			appendHeader(builder, "MSGID", msgId);
		// Only the header block is produced: Content-Length is written from the field as it was
		// set, and no body bytes follow the blank line.
		appendHeader(builder, "Content-Length", contentLength);
		builder.append("\r\n");
		return builder.toString().getBytes();
	}

	@Override
	public void validate() throws AoiException {
		if (dst==null||src==null){
			throw new AoiException(StatusCode._401);
		}
		
	}

	@Override
	public Object clone() {
		return copy();
	}

	public ClientNumber getDst() {
		return dst;
	}

	public ClientNumber getSrc() {
		return src;
	}

	public String getMsgId() {
		return msgId;
	}

	public int getContentLength() {
		return contentLength;
	}

	public int getResult() {
		return result;
	}


	/**
	 * The new instance shares the same ClientNumber objects. It starts with the default version,
	 * because version is not copied.
	 */
	public AckMessage copy(){
		AckMessage ack = new AckMessage();
		ack.setContentLength(this.getContentLength());
		ack.setDst(this.getDst());
		ack.setSrc(this.getSrc());
		ack.setSeq(this.getSeq());
		ack.setMsgId(this.getMsgId());
		ack.setResult(this.getResult());
		return ack;
	}
	
}
