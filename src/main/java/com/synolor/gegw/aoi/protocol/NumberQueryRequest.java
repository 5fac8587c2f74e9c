/*
 * Models the QNUM number query: parse copies ID, LID and IMSI from the header map, and toBytes
 * validates, then writes ID, MSEQ, LID and an optional IMSI header.
 */
package com.synolor.gegw.aoi.protocol;

import com.synolor.gegw.aoi.exception.AoiException;
import com.synolor.gegw.aoi.exception.AoiProtocolException;
import java.util.Map;

public class NumberQueryRequest extends BaseMessage{
	
	private String id;
	

	private String lid;
	
	//optional
	private String imsi;
	
	private  AoiMethod method = AoiMethod.QNUM;
	
	@Override
	public AoiMethod getMethod() {
		return method;
	}

	@Override
	public void parse(Map<String, String> fields) throws AoiProtocolException,AoiException {
		super.parse(fields);
		String value = fields.get("ID");
		
		if(value != null)
			id = value;
			
		value = fields.get("LID");
		if(value != null)
			this.lid = value;
		
		value = fields.get("IMSI");
		if(value != null)
			this.imsi = value;
	}
	
	@Override
	public byte[] toBytes() throws AoiException {
		validate();
		
		StringBuilder sb = newStartLine();
		appendHeader(sb,"ID",id);
		appendHeader(sb,"MSEQ",getSeqText());
		appendHeader(sb,"LID",lid);
		if(imsi != null)
			appendHeader(sb,"IMSI",imsi);
		
		return sb.append("\r\n").toString().getBytes();
	}
	
	
	@Override
	public void validate() throws AoiException{
		// ID, LID and a nonzero sequence number are all required. Any missing one yields status
		// _401, which toBytes raises before it builds any output.
		if(id == null  || getSeq() == 0 || lid == null)
			throw new AoiException(StatusCode._401);
	}
	
}
