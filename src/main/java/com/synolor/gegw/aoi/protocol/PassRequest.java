/*
 * Models the PASS request, which carries one request ID: parse takes it from the ID header, and
 * toBytes validates, then writes ID and MSEQ.
 */
package com.synolor.gegw.aoi.protocol;

import com.synolor.gegw.aoi.exception.AoiException;
import com.synolor.gegw.aoi.exception.AoiProtocolException;
import java.util.Map;

public class PassRequest extends BaseMessage{

	private String requestId;
	private AoiMethod method = AoiMethod.PASS;
	
	@Override
	public AoiMethod getMethod() {
		return method;
	}
	
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	@Override
	public void parse(Map<String, String> fields) throws AoiProtocolException,
			AoiException {
		super.parse(fields);
		String value = fields.get("ID");
		if(value != null) {
			requestId = value;
		}
	}
	
	@Override
	public byte[] toBytes() throws AoiException {
		validate();
		StringBuilder sb = newStartLine();
		appendHeader(sb, "ID", requestId);
		appendHeader(sb, "MSEQ", getSeqText());
		return sb.append("\r\n").toString().getBytes();
	}
	
	@Override
	public void validate() throws AoiException {
		if(requestId == null) {
			// Unlike the other request types here, a missing ID is reported as status _406_1
			// rather than _401.
			throw new AoiException(StatusCode._406_1);
		}
	}
}
