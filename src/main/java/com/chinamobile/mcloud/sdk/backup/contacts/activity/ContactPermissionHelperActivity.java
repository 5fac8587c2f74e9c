/*
 * Shows a static help page for contact permissions, opened from the backup screen's permission
 * banner: it sets the layout, titles the bar and makes the back button, when one exists, close the
 * page.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;

public class ContactPermissionHelperActivity extends CloudSdkBaseActivity {

private void initActionbar(){
	TextView tv_title = (TextView)findViewById(R.id.tv_title);
	tv_title.setText(R.string.permission_helper_tip_title);

	ImageButton back = (ImageButton) findViewById(R.id.ib_back);
	if(back != null){
		back.setOnClickListener(item -> finish());
	}	
}
	@Override
	protected void handleMessage(Message msg) {
		
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_backup_basic_contact_permission_helper);
		
		// Runs after setContentView because it looks up views in that layout.
		initActionbar();
	}

}
