/*
 * Shows a fixed web page below a top bar whose left control returns through
 * engine.goBackDefault(). The message, click, result and refresh callbacks are empty, so the
 * screen responds to nothing else.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class AboutLawScreen extends BaseScreenFragment implements View.OnClickListener {

	private WebView webView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.setting_about_law, container, false);
        
        TopBar topBar = (TopBar) layout.findViewById(R.id.top_bar);
        // The right button is hidden, so the left control is the only way back from this screen.
        topBar.setMode(1);
        topBar.getTitle().setText(R.string.text_about_law_title);
        topBar.getRightBtn().setVisibility(View.GONE);
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                engine.goBackDefault();
            }
        });
        // This caps the title width at about ten ems, so a long title string cannot push across
        // the bar.
        topBar.getTitle().setMaxEms(10);
        
        
        webView = (WebView) layout.findViewById(R.id.webView);
        // The page is requested each time the view is created, so returning to this screen reloads
        // it rather than keeping the earlier page state.
        webView.loadUrl("http://www.homeschool.example/about.jsp");
        
        return layout;
    }
	
	@Override
	public void handleMessage(Bundle msg) {
	}
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	public void refresh(boolean recreate) {
	}
}
