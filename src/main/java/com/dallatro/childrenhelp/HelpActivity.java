/*
 * Shows a help page in a JavaScript-enabled web view under a title bar whose back area closes the
 * screen. onCreate sets the layout before initTitle and initLayout, because both look up views in
 * it.
 */
package com.dallatro.childrenhelp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.Util.ProgressWebView;

public class HelpActivity extends DefaultActivity {

	private ProgressWebView help_web;
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initLayout(){
		help_web=(ProgressWebView) this.findViewById(R.id.help_web);
		help_web.getSettings().setJavaScriptEnabled(true);
		help_web.loadUrl("http://www.childhelp.example/wap/rrt/rrt_1st.html");
	}
	
	private void initTitle(){
		RelativeLayout left_btn=(RelativeLayout)findViewById(R.id.title_left_btn);
		TextView title=(TextView)findViewById(R.id.title_txt);
		Button right_btn=(Button)findViewById(R.id.title_right_btn);
		
		title.setText("了解安全");
		// This screen has no right-hand action, so that button is hidden.
		right_btn.setVisibility(View.GONE);
		left_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tzmh_help_layout);
		initTitle();
		initLayout();
	}
}
