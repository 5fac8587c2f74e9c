/*
 * Encodes a BYE message as its start line, MSEQ and a blank line, and refuses with status 402 when
 * no sequence number has been set.
 */
package com.synolor.gegw.aoi.protocol;

import com.synolor.gegw.aoi.exception.AoiException;

public class ByeMessage extends BaseMessage{
	private AoiMethod method = AoiMethod.BYE;
	@Override
	public AoiMethod getMethod() {
		return method;
	}

	@Override
	public byte[] toBytes() throws AoiException {
		StringBuilder builder = newStartLine();
		if(getSeq()==0){
			throw new AoiException(StatusCode._402);
		}else{
			appendHeader(builder, "MSEQ", getSeqText());
		}
		builder.append("\r\n");
		return builder.toString().getBytes();
	}

	@Override
	public void validate() {
		
		
	}

}
