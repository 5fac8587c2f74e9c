/*
 * Models the QSP service-provider query, which carries one ID: parse reads it, and toBytes writes
 * it with MSEQ once validate confirms it is set.
 */
package com.synolor.gegw.aoi.protocol;

import com.synolor.gegw.aoi.exception.AoiException;
import com.synolor.gegw.aoi.exception.AoiProtocolException;
import java.util.Map;

public class SpQueryRequest extends BaseMessage {

	private String id;
	
	@Override
	public AoiMethod getMethod() {
		return AoiMethod.QSP;
	}
	
	@Override
	public void parse(Map<String, String> fields) throws AoiProtocolException,AoiException {
		super.parse(fields);
		id = fields.get("ID");
		
		// Keeps the text after the first '=' when it is past index 0, so "SPID=7" becomes "7".
		if(id != null)
			id = id.indexOf("=") > 0?id.substring(id.indexOf("=")+1):id;
	}
	
	@Override
	public byte[] toBytes() throws AoiException {
		validate();
		StringBuilder sb = newStartLine();
		appendHeader(sb,"ID",id);
		appendHeader(sb,"MSEQ",getSeqText());
		return sb.append("\r\n").toString().getBytes();
	}
	
	
	@Override
	public void validate() throws AoiException{
		if(id == null)
			throw new AoiException(StatusCode._401);
	}
	
}
