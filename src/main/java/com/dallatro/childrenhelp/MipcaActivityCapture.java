package com.dallatro.childrenhelp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Takes the code of the watch to bind and returns it to the caller under "result". Scanning the
 * QR code needs the camera, which is not built here: the code printed under the QR code is typed
 * in instead.
 */
public class MipcaActivityCapture extends DefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tzmh_capture_layout);
		final EditText code_edit = (EditText) findViewById(R.id.capture_code_edit);
		Button ok_btn = (Button) findViewById(R.id.capture_ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = code_edit.getText().toString().trim();
				if (code.equals("")) {
					Toast.makeText(MipcaActivityCapture.this, "请输入设备号！", Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("result", code);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
