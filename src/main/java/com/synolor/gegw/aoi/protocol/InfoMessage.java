/*
 * Carries an INFO message's source, destination and status. parse takes MSEQ through BaseMessage
 * and reads the other headers only when present. validate, which toBytes runs first, demands all
 * of them plus a nonzero sequence, so a message that parsed can still fail to encode.
 */
package com.synolor.gegw.aoi.protocol;

import com.synolor.gegw.aoi.exception.AoiException;
import com.synolor.gegw.aoi.exception.AoiProtocolException;
import java.util.Map;

public class InfoMessage extends BaseMessage implements ProtocolMessage{
	private AoiMethod method = AoiMethod.INFO;
	ClientNumber src;
	ClientNumber dst;

	InfoStatus status=null;
	@Override
	public AoiMethod getMethod() {
		return method;
	}

	@Override
	public void parse(Map<String, String> headers) throws AoiProtocolException,
			AoiException {
		super.parse(headers);
		String headerValue = headers.get("DST");
		if(headerValue!=null)
			dst = ClientNumber.parse(headerValue);
		headerValue = headers.get("SRC");
		if (headerValue!=null)
			src = ClientNumber.parse(headerValue);
		headerValue = headers.get("STATUS");
		if (headerValue!=null)
			status = InfoStatus.fromString(headerValue);
	}

	@Override
	public byte[] toBytes() throws AoiException {
		validate();
		StringBuilder builder = newStartLine();
		appendHeader(builder, "SRC", src.toString());
		appendHeader(builder, "DST", dst.toString());
		appendHeader(builder, "MSEQ", getSeqText());
		appendHeader(builder, "STATUS", status.toString());
		builder.append("\r\n");
		return builder.toString().getBytes();
	}

	@Override
	public void validate() throws AoiException {
		if(dst==null||src==null||getSeq()==0||status==null){
			throw new AoiException(StatusCode._401);
		}
		// An APPID source is refused even when every other field is present, with the same 401 as
		// a missing field.
		if(src.getType()==ClientNumber.ClientNumberType.APPID){
			throw new AoiException(StatusCode._401);
		}
	}


}
