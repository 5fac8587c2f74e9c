package com.dallatro.childrenhelp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Picks the centre and radius of a safe zone: opened with "type" (0 new, 2 change) and, when
 * changing, "latitude", "longitude" and "radius"; returns "addar", "lat", "lot" and "radius". The
 * map is a plain placeholder view: the centre and radius are typed in.
 */
public class SafeZoneMapActivity extends DefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tzmh_safezonemap_layout);
		final EditText lat_edit = (EditText) findViewById(R.id.zonemap_lat_edit);
		final EditText lot_edit = (EditText) findViewById(R.id.zonemap_lot_edit);
		final EditText radius_edit = (EditText) findViewById(R.id.zonemap_radius_edit);
		final EditText addr_edit = (EditText) findViewById(R.id.zonemap_addr_edit);
		Intent intent = getIntent();
		if (intent.getIntExtra("type", 0) == 2) {
			lat_edit.setText(intent.getStringExtra("latitude"));
			lot_edit.setText(intent.getStringExtra("longitude"));
			radius_edit.setText(intent.getStringExtra("radius"));
		}
		Button ok_btn = (Button) findViewById(R.id.zonemap_ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Double.parseDouble(lat_edit.getText().toString());
					Double.parseDouble(lot_edit.getText().toString());
					Integer.parseInt(radius_edit.getText().toString());
				} catch (NumberFormatException e) {
					Toast.makeText(SafeZoneMapActivity.this, "请输入经纬度和半径！", Toast.LENGTH_LONG).show();
					return;
				}
				Intent result = new Intent();
				result.putExtra("addar", addr_edit.getText().toString());
				result.putExtra("lat", lat_edit.getText().toString());
				result.putExtra("lot", lot_edit.getText().toString());
				result.putExtra("radius", radius_edit.getText().toString());
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}
}
