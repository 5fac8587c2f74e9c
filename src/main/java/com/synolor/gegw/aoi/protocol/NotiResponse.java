/*
 * Response to NOTI, sent with the NRSP method; encoding comes from ResponseBase.
 */
package com.synolor.gegw.aoi.protocol;

public class NotiResponse extends ResponseBase implements StatusMessage {

	private AoiMethod method = AoiMethod.NRSP;

	@Override
	public AoiMethod getMethod() {
		return method;
	}
}
