/*
 * Defines the protocol's one request/response pair. Both report the AHTHORIZE type and add their
 * own string fields to the base Bundle keys, so a Bundle written by toBundle on one side rebuilds
 * the same fields through the Bundle constructor on the other.
 */
package com.obnolio.xiaoxuntong.sdk;

import android.os.Bundle;

public class XXTApiProtocol {

	public static class XXTReq extends BaseReq{

		public String appName;
		public String desp;
		public  String requestString;

		public int getType() {
			
			return XXTApiRequestType.AHTHORIZE.value;
		}

		public  XXTReq() {

		}

		public  XXTReq (Bundle bundle){

			this.fromBundle(bundle);

		}

		
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);

			bundle.putString("_app_name", appName);
			bundle.putString("_app_desp", desp);
			bundle.putString("_app_request_str", requestString);


		}

		
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);

			this.appName =  bundle.getString("_app_name") ;
			this.desp = bundle.getString("_app_desp");
			this.requestString = bundle.getString("_app_request_str");

		}
	    

	}
	
	public static class XXTResp extends BaseResp{

		public String responseString ;
		

		public XXTResp() {

		}

		/**
		 * handleIntent uses the no-argument constructor followed by fromBundle, which has the same
		 * effect as this constructor.
		 */
		public  XXTResp(Bundle bundle) {
			
			this.fromBundle(bundle);

		}

		public int getType() {
			
			return XXTApiRequestType.AHTHORIZE.value;
		}

		
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);

			bundle.putString("_app_response_str", responseString);
			
		}

		
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			responseString = bundle.getString("_app_response_str");
		}
	    

	}

}
