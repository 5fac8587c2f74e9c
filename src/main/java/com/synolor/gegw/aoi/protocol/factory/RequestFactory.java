/*
 * Builds register requests, each with the next RequestIdGenerator id. The LID variant prefixes the
 * number with "LID=" and marks requests with no device id as NoneNumber.
 */
package com.synolor.gegw.aoi.protocol.factory;

import com.synolor.gegw.aoi.protocol.RegisterRequest;
import com.synolor.gegw.aoi.protocol.UserType;

public class RequestFactory extends RequestIdGenerator {

	public static RegisterRequest createRequest(String from, String login) {
		RegisterRequest request = new RegisterRequest(from, nextId(), login);
		return request;
	}

	public static RegisterRequest createLidRequest(String lid, String deviceId, ClientInfo clientInfo) {
		RegisterRequest request = new RegisterRequest("LID=" + lid, nextId(),
				deviceId, clientInfo);
		if (deviceId == null)
			request.setUserType(UserType.NoneNumber);
		return request;
	}
}
