/*
 * Response to INFO, sent with the IRSP method; all behavior comes from ResponseBase.
 */
package com.synolor.gegw.aoi.protocol;

public class InfoResponse extends ResponseBase implements StatusMessage {
	private AoiMethod method = AoiMethod.IRSP;

	@Override
	public AoiMethod getMethod() {
		return method;
	}
}
