/*
 * Shows a paged list of the records returned by SafflowerRecordsProtocol, either for the signed-in
 * user when the engine's screen id is 8 or for the selected student contact. onCreateView sends
 * the first request; handleMessage appends each reply to the shared records list, then builds the
 * list on the first reply or refreshes it on later ones. Further pages are requested from
 * records.size(), either by scrolling to the end or by tapping the footer. The loading flag
 * separates the first load, which shows a progress dialog and calls setupList, from follow-up
 * loads.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.SafflowerRecordsProtocol;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.StudentContact;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.setting.TimedValue;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.TopicListFooterView;

import java.util.ArrayList;
import java.util.List;

public class FlowerDetailFragment extends BaseScreenFragment implements AbsListView.OnScrollListener{
	public static final String TAG = FlowerDetailFragment.class.getCanonicalName();
	ListView listView;
	private List<TimedValue> records;
	private FlowerAdapter adapter;
	Context context;
	private ContactManager2 contactManager;
	/**
	 * Records per request; a reply of exactly this many is taken to mean another page may exist.
	 */
	private final int pageSize = 20;
	private TopicListFooterView footerView = null;
	/**
	 * False until a follow-up page is requested; it suppresses the progress dialog and makes
	 * handleMessage choose refreshList over setupList.
	 */
	private boolean loading = false;
	private int scrollState = 0;
	/**
	 * Size of the latest reply only, reset to 0 each time a reply arrives.
	 */
	private int recordCount = 0;
	/**
	 * Cleared when a scroll-triggered load starts and set again when a reply brings records, so
	 * one scroll sends at most one request until the reply comes.
	 */
	public boolean hasMore = true;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View rootView = inflater.inflate(R.layout.flower_detail_list, container, false);
		context = rootView.getContext();
		TopBar topBar = (TopBar) rootView.findViewById(R.id.top_bar);
		topBar.setMode(1);
		contactManager = ContactManager2.getInstance2();
			// Screen 8 titles the list with the user's own name; otherwise the selected contact
			// must be a StudentContact.
			topBar.getTitle().setText((engine.getScreenId() == 8 ? UserInfoManager.getInstance().getUserInfo().getUserName() : ((StudentContact) contactManager.getSelectedContact()).getDisplayName()) + context.getString(R.string.the_flower));
			topBar.getRightBtn().setVisibility(View.GONE);
			topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					engine.goBackDefault();
				}
			});

		listView = (ListView) rootView.findViewById(R.id.flower_detail_list);
		// No adapter until the first reply; setupList attaches it together with the footer.
		listView.setAdapter(null);
		listView.setOnScrollListener(this);
		records = new ArrayList<TimedValue>();
		loading = false;
		loadRecords(0);
		return rootView;
	}
	private void setupList() {
		if (adapter == null) {
			adapter = new FlowerAdapter(context, records);
		}

		if (footerView == null) {

			footerView =(TopicListFooterView) engine.getActivity().getLayoutInflater().inflate(R.layout.forum_pull_listview_footer,null);

		}
		// The footer is added once and before setAdapter, which older Android versions require for
		// footers to show.
		if (listView.getFooterViewsCount() <= 0)
			listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				footerView.setMoreTextContent(getString(R.string.text_loading));
				footerView.setProgressBarVisible(View.VISIBLE);
				// With no network the footer returns to its "more" state and no request is sent.
				if (!checkNetConnected(true)) {
					footerView.setMoreTextContent(getString(R.string.more));
					footerView.setProgressBarVisible(View.GONE);
				} else {
					loading = true;
					// The next request starts after the last loaded record. After 20 records it asks
					// from position 20.
					loadRecords(records.size());
				}

			}
		});

		updateFooter();
	}

	private void refreshList() {
		this.adapter.notifyDataSetChanged();

		if (listView.getFooterViewsCount() <= 0) {
			listView.addFooterView(footerView);
		}
		updateFooter();
	}

	private void updateFooter() {
		// The footer shows only when the last reply filled a whole page: 20 records show it, while
		// 13 or 0 hide it.
		if (recordCount > 0 && recordCount % pageSize == 0) {
			footerView.setMoreTextContent(getString(R.string.text_loading));
			footerView.setProgressBarVisible(View.VISIBLE);
			footerView.setSelfVisible(View.VISIBLE);
			listView.setFooterDividersEnabled(true);
		} else {
			footerView.setSelfVisible(View.GONE);
			listView.setFooterDividersEnabled(false);
		}
	}

	/**
	 * Sends command 8461 for startIndex and pageSize records, keyed by the user's own id on screen
	 * 8 or the selected student's id otherwise. The reply arrives through handleMessage.
	 */
	private void loadRecords(int startIndex) {
		// The progress dialog appears only for the first load, while loading is false.
		if(!loading)showInProgress(R.string.wait, true, true);
		SafflowerRecordsProtocol safflowerRecordsProtocol = new SafflowerRecordsProtocol();
		safflowerRecordsProtocol.command = 8461;
		safflowerRecordsProtocol.position = startIndex;
		if(engine.getScreenId() == 8){
			safflowerRecordsProtocol.length = pageSize;
			safflowerRecordsProtocol.parentID = UserInfoManager.getInstance().getUserInfo().getUserId();
		}else{
			safflowerRecordsProtocol.length = pageSize;
			safflowerRecordsProtocol.parentID = ((StudentContact) contactManager.getSelectedContact()).getUserId();
		}
		engine.sendMessage(new ServiceRequest(1, 0L, safflowerRecordsProtocol.clientPack()));
	}

	@Override
	public void handleMessage(Bundle msgBundle) {
		AbstractProtocol receivePacket = (AbstractProtocol) msgBundle.get("pack");

		// Each reply dismisses the dialog and zeroes recordCount first, so an empty reply leaves
		// it at 0 and the footer then hides.
		cancelInProgress();

		recordCount = 0;
		if (receivePacket instanceof SafflowerRecordsProtocol) {
			SafflowerRecordsProtocol safflowerRecordsProtocol = (SafflowerRecordsProtocol) receivePacket;
			if (safflowerRecordsProtocol.records != null && safflowerRecordsProtocol.records.length > 0) {
				for(int i = 0; i < safflowerRecordsProtocol.records.length; i++){
					TimedValue timedValue = new TimedValue(safflowerRecordsProtocol.records[i].content, safflowerRecordsProtocol.records[i].date);
					records.add(timedValue);
				}
				this.hasMore = true;
				recordCount = safflowerRecordsProtocol.records.length;
			} else if (loading) {
				Toast.makeText(engine.getActivity(), getString(R.string.tip_no_more_data), Toast.LENGTH_SHORT).show();
			}
			// loading stays true after the first follow-up, so every later reply goes through
			// refreshList.
			if(!loading){
				setupList();
			}else{
				refreshList();
			}
		}
	}

	/**
	 * Wraps the fragment's own records list, so records appended in handleMessage appear after
	 * notifyDataSetChanged. getItem and getItemId return null and 0; only getView reads the data.
	 */
	public class FlowerAdapter extends BaseAdapter {
		/** 列表项布局管理器对象 **/
		private LayoutInflater inflater;
		/** 列表项内容 **/
		private List<TimedValue> data;

		public FlowerAdapter(Context context, List<TimedValue> data) {
			inflater = LayoutInflater.from(context);
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder3 holder3;
			// New rows inflate flower_detail_item and cache both text views in a ViewHolder3 tag;
			// recycled rows reuse that tag.
			if (convertView == null) {
				holder3 = FlowerDetailFragment.this.new ViewHolder3();
				convertView = inflater.inflate(R.layout.flower_detail_item, null);
				holder3.primaryText = (TextView) convertView.findViewById(R.id.flower_detail);
				holder3.secondaryText = (TextView) convertView.findViewById(R.id.flower_time);
				convertView.setTag(holder3);
			} else {
				holder3 = (ViewHolder3) convertView.getTag();
			}
			TimedValue value = data.get(position);
			holder3.primaryText.setText(value.getValue());
			// Only month and day are shown, in the pattern MM月dd日.
			holder3.secondaryText.setText(AppUtils.formatDateWithPattern(value.getTime(), "MM月dd日"));
			return convertView;
		}

	}

	@Override
	public void refresh(boolean isForced) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) {
		// Fires when the last row, footer included, is visible while the list is moving rather
		// than idle, and the last reply was a full page of 20.
		if (firstVisibleItem + visibleItemCount == totalItemCount	&& scrollState != SCROLL_STATE_IDLE && recordCount == pageSize) {
			if (hasMore) {
				loading = true;
				hasMore = false;
				if (!checkNetConnected(true)) {
					footerView.setMoreTextContent(getString(R.string.more));
					footerView.setProgressBarVisible(View.GONE);
				} else {
					loading = true;
					loadRecords(records.size());
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		// Stored so onScroll ignores end-of-list callbacks that arrive while the list is idle.
		this.scrollState = scrollState;
	}

	@Override
	public void showInProgress(int arg0, boolean arg1, boolean arg2) {
		// Resolves the string resource and delegates to the String overload.
		showInProgress(getString(arg0), arg1, arg2);
	}

    /**
     * Holds one row's two text views so getView skips repeated lookups.
     */
    class ViewHolder3 {
        android.widget.TextView primaryText;
        android.widget.TextView secondaryText;
    }
}
