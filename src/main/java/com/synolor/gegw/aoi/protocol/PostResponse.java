/*
 * Response to POST, sent with the PRSP method; encoding comes from ResponseBase.
 */
package com.synolor.gegw.aoi.protocol;

public class PostResponse extends ResponseBase implements StatusMessage {
	private AoiMethod method = AoiMethod.PRSP;

	@Override
	public AoiMethod getMethod() {
		return method;
	}




}
