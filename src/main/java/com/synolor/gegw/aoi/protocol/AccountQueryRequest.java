/*
 * Models the QAOG account query: parse reads ID, ACC and an optional TIMESTAMP from a header map,
 * validate requires ID or ACC, and toBytes validates before writing the set fields as header lines
 * after the start line.
 */
package com.synolor.gegw.aoi.protocol;

import com.synolor.gegw.aoi.codec2.DateFormats;
import com.synolor.gegw.aoi.codec2.NumberChecks;
import com.synolor.gegw.aoi.exception.AoiException;
import com.synolor.gegw.aoi.exception.AoiProtocolException;
import java.util.Date;
import java.util.Map;

/**
 * 要触发此请求，必须输入ID参数和/或ACC参数
 *
 */
public class AccountQueryRequest extends BaseMessage{

	private String id;
	private String account;
	/**
	 * -1 means no timestamp; any other value is treated as epoch milliseconds when it is wrapped
	 * in a Date for output.
	 */
	private long timestamp = -1;
	
	@Override
	public AoiMethod getMethod() {
		return AoiMethod.QAOG;
	}
	
	
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void parse(Map<String, String> fields) throws AoiProtocolException,AoiException {
		super.parse(fields);
		String value = fields.get("ID");
		
		if(value != null)
			setId(value);
		

		value = fields.get("ACC");
		if( value != null)
			 this.account = value;
		 
		value = fields.get("TIMESTAMP");
		if(value != null){
		   // The value must pass the dotted-timestamp format check and then parse; a failure in
		   // either step is reported as status _407.
		   if(!NumberChecks.isDottedTimestamp(value))
			   throw new AoiProtocolException(this, StatusCode._407);
		   else{
			   try {
				  this.timestamp = DateFormats.parseTimestamp(value);
			  } catch (Exception e) {
				  throw new AoiProtocolException(this, StatusCode._407);
			  }
		   }
		  }
	}
	
	@Override
	public byte[] toBytes() throws AoiException {
		validate();
		
		StringBuilder sb = newStartLine();
		if(id != null)
			appendHeader(sb,"ID",id);
		
		appendHeader(sb,"MSEQ",getSeqText());
		if(account != null)
			appendHeader(sb,"ACC",account);
		
		// Skipped while the -1 default remains, which is the case when no TIMESTAMP header was
		// parsed.
		if(timestamp != -1)
			appendHeader(sb,"TIMESTAMP",DateFormats.formatTimestamp(new Date(timestamp)));
			
		return sb.append("\r\n").toString().getBytes();
	}
	
	
	@Override
	public void validate() throws AoiException{
		if(id == null && account == null)
			throw new AoiException(StatusCode._401);
	}
	
	
}
