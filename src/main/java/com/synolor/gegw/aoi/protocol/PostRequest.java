/*
 * Models a POST message sent to an APPID destination. parse adds the optional DstSP header to the
 * base fields, and toBytes validates, writes the routing and content headers, then appends the raw
 * content bytes followed by CRLF.
 */
package com.synolor.gegw.aoi.protocol;

import com.synolor.gegw.aoi.exception.AoiException;
import com.synolor.gegw.aoi.exception.AoiProtocolException;
import com.synolor.gegw.aoi.protocol.ClientNumber.ClientNumberType;
import java.util.Map;

public class PostRequest extends NotiPostBase{

	//optional
	String dstSp;
	
	private  AoiMethod method = AoiMethod.POST;
	
	@Override
	public AoiMethod getMethod() {
		return method;
	}
	
	
	
	public void setDstSp(String spValue) {
		// Keeps the text after the last '=' when it is past index 0, so "SPID=42" gives "42"; a
		// null value passes through unchanged.
		dstSp = spValue != null && spValue.lastIndexOf("=") > 0 ? spValue
				.substring(spValue.lastIndexOf("=") + 1) : spValue;
	}



	@Override
	protected void appendHeaders(StringBuilder sb) {
		if(dstSp != null)
			appendHeader(sb,"DstSP","SPID=" + this.dstSp);

	}

	@Override
	public void parse(Map<String, String> fields)
			throws AoiProtocolException,AoiException {
		super.parse(fields);
		String value = fields.get("DstSP");
		if (value != null) 
			setDstSp(value);
	}
	
	@Override
	public byte[] toBytes() throws AoiException {
		validate();
		StringBuilder sb = newStartLine();
		appendHeader(sb,"MSEQ",getSeqText());
		appendHeader(sb,"DST",dst.toString());
		if(src != null)
			appendHeader(sb,"SRC",src.toString());
		appendHeader(sb,"DstAPPID",dstAppId);
		
		if(msgId != null)
			appendHeader(sb,"MSGID",msgId);
		
		appendHeaders(sb);
		
		// Content-Length is recomputed from the content array here, overwriting any value set
		// earlier; null content counts as 0.
		if(content != null)
			contentLength = content.length;
		else
			contentLength = 0;
		
		appendHeader(sb,"Content-Length",contentLength);
		appendHeader(sb,"Content-Encoding",this.contentEncoding== ContentEncoding.gzip?"gzip":"identity");
		
		byte[] prefix = sb.append("\r\n").toString().getBytes();
		if(contentLength <= 0)
			return prefix;
		
		// Makes room for the headers, the body and a trailing CRLF. A 50-byte prefix with 10
		// content bytes gives a 62-byte array, with the body at 50..59, CR at 60 and LF at 61.
		byte[] data = new byte[prefix.length + contentLength + "\r\n".length()];
		System.arraycopy(prefix, 0, data, 0, prefix.length);
		if("\r\n".length() > 1)
			data[data.length -2] = '\r';
		data[data.length -1] = '\n';
		
		System.arraycopy(content, 0, data, prefix.length, contentLength);
		return data;
	}
	
	
	@Override
	public void validate() throws AoiException{
		// Status _401 covers missing fields or an unset transMode of -1; _405 covers a non-APPID
		// destination or a transMode outside 0..1.
		if(dst == null || dstAppId == null || getSeq() == 0 || transMode == -1 || this.contentEncoding == null)
			throw new AoiException(StatusCode._401);
		if( ( dst.getType() != ClientNumberType.APPID) || (transMode < 0 || transMode > 1))
			throw new AoiException(StatusCode._405);
	}


	public String getDstSp() {
		return dstSp;
	}
}
