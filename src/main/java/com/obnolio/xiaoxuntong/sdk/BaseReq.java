/*
 * Holds the fields every SDK request shares and copies them to and from an Android Bundle under
 * underscore-prefixed keys; subclasses supply the type and extend both bundle methods.
 */
package com.obnolio.xiaoxuntong.sdk;

import android.os.Bundle;

public abstract class BaseReq extends Base {
    private int type;
    public String appID;
    public String appKey;
    public String apiVersion;
    public String componentName;

    public abstract int getType();

    protected void toBundle(Bundle bundle){
    	
    	bundle.putInt("_type", getType());
    	bundle.putString("_app_id", appID);
    	bundle.putString("_app_key", appKey);
    	bundle.putString("_api_version", apiVersion);
    	bundle.putString("_component_name", componentName);
    }

    /**
     * The _type key is written by toBundle but not read back, because getType comes from the
     * subclass; keys missing from the Bundle leave these fields null.
     */
    protected void fromBundle(Bundle bundle) {
    	
    	this.appID = bundle.getString("_app_id");
    	this.appKey = bundle.getString("_app_key");
    	this.apiVersion = bundle.getString("_api_version");
    	this.componentName = bundle.getString("_component_name");
    }
	
}
