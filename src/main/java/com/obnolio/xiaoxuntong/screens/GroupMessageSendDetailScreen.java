/*
 * Inflates the group message send detail layout and puts its top bar in mode 1, then returns that
 * view with no data bound to it. It adds no listeners of its own, and its result, message and
 * refresh callbacks do nothing, so the screen stays as the layout defines it.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.microschool.protocol.CMD;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.widget.TopBar;

// group message send detail
public class GroupMessageSendDetailScreen extends BaseScreenFragment implements CMD
{
	private Context context;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The container must be non-null, since its context is read before inflating.
		context = container.getContext();		
		View mainView = inflater.inflate(AppResources.LayoutRes2.group_message_send_detail, container, false);
		TopBar bar = (TopBar) mainView.findViewById(AppResources.IdRes2.top_bar);
		bar.setMode(1);

		return mainView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

	@Override
	public void handleMessage(Bundle message)
	{
		
	}

	@Override
	public void refresh(boolean force)
	{
		
	}
}
