/*
 * Lists the operations every message offers and maps three extra names onto them by default:
 * createResponse returns toHeader, getType returns getMethod, and toDebugString returns toText.
 * Overriding toHeader, getMethod or toText therefore also changes its default-named counterpart.
 */
package com.synolor.gegw.aoi.protocol;

import com.synolor.gegw.aoi.exception.AoiException;
import com.synolor.gegw.aoi.exception.AoiProtocolException;
import java.util.Map;

/*
 * Common contract of AOP protocol messages: parsing from headers and encoding to bytes.
 */
public interface Message2 {

	public AoiMethod getMethod();

	public void parse(Map<String,String> headers) throws AoiProtocolException, AoiException ;

	public byte[] toBytes() throws AoiException;

	public void validate() throws AoiException;

	public void setSeq(int seq);

	public void setVersion(String version);

	public int getSeq();

	public String getVersion();

	public AoiResponse toHeader();

	public String toText() throws AoiException;

	default AoiResponse createResponse() {
		return toHeader();
	}

	default AoiMethod getType() {
		return getMethod();
	}

	default String toDebugString() throws AoiException {
		return toText();
	}
}
