/*
 * Shows a help page in a WebView, choosing the teacher or parent page from engine.isTeacher(). A
 * custom WebViewClient keeps navigation inside the WebView only for the two help page addresses
 * and stops every other link. The click, refresh, message and activity-result callbacks are empty.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.CustomWebViewClient;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class OpenWayScreen extends BaseScreenFragment implements
		View.OnClickListener {
	private WebView webView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(AppResources.LayoutRes.open_way_layout, container,
				false);
		TopBar topBar = (TopBar) rootView.findViewById(AppResources.IdRes2.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(AppResources.StringRes2.text_open_way_title);
		topBar.getRightBtn().setVisibility(View.GONE);
		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				engine.goBackDefault();
			}
		});
		//初始化WebView并进行设置
		webView = (WebView) rootView.findViewById(AppResources.IdRes2.webView);
		webView.setClickable(false);
		// The parent help page is the default; teachers switch to the teacher page.
		String loadurl = "http://www.school-app.example/p_help.html";
		if (engine.isTeacher()) {
			loadurl = "http://www.school-app.example/t_help.html";
		}
		CustomWebViewClient mWebViewClient = new CustomWebViewClient(){	//WebViewClient类，处理各种通知、请求等事件

            // Returns true in every case, so the WebView never navigates on its own. A link
            // matching either help address is loaded here, while any other link, or a null one,
            // loads nothing.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if(url != null && ("http://www.school-app.example/t_help.html".equals(url) || "http://www.school-app.example/p_help.html".equals(url)))
                {
                    view.loadUrl(url);
                }else{
                	return true;
                }
                return true;
            }
		};
		
		// Set before loadUrl, so links clicked inside the loaded page go through the filter above.
		webView.setWebViewClient(mWebViewClient);	//设置响应对象
		webView.loadUrl(loadurl);	//给WebView设置要跳转的页面
		return rootView;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void refresh(boolean incremental) {

	}

	@Override
	public void handleMessage(Bundle data) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

}
