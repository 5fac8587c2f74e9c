/*
 * Lets the user pick local music tracks and queue them for upload to a personal, share-group or
 * family cloud folder. onCreate reads the target folder from the launching intent, builds the list
 * views, then starts a background MediaUtil scan whose result fills the adapter. Item taps,
 * select-all and back-to-clear all update mSelectedCount and then refresh the title bar and upload
 * button through setButtonState. The folder chooser returns a new catalog through
 * onActivityResult. Pressing upload checks the network, may ask for confirmation on mobile data,
 * then hands the selected beans to UploadEvent and closes.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.localfile.MusicBean;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.MediaUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.ResourcesUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.activity.file.CloudSdkChooseFilePathActivity;
import com.chinamobile.mcloud.sdk.common.activity.sharegroup.CloudSdkChooseGroupFilePathActivity;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.common.event.CloseUploadWindowEvent;
import com.chinamobile.mcloud.sdk.common.itemdecoration.Divider;
import com.chinamobile.mcloud.sdk.common.itemdecoration.LinearItemDecoration;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkEmptyView;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.trans.R;
import com.chinamobile.mcloud.sdk.trans.upload.UploadEvent;
import com.chinamobile.mcloud.sdk.trans.uploadui.adapter.MusicAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @description: 音乐上传的activity
 */
@Route(path = "/trans/cloudSdk/CloudSdkUploadLocMusicActivity")
public class CloudSdkUploadLocMusicActivity extends CloudSdkBaseActivity {
	private final int REQUEST_CODE = 1;
	/**
	 * Request code for the folder chooser; onActivityResult handles only results carrying this
	 * code.
	 */
	private final int REQUEST_CHOOSE_PATH = 2;
	private final String SELECT_ALL = "全选";
	private final String UN_SELECT_ALL = "全不选";

	private MusicAdapter mAdapter;
	private RecyclerView mRecyclerView;
	private CloudSdkTitleBar mTitleBar;
	private TextView mTvUpload;
	private TextView mTvDirPath;
	private View mBottomPathLayout;
	private CloudSdkEmptyView mEmptyView;
	/**
	 * Running count of selected beans, changed by item taps, isSelectAll and resetData;
	 * setButtonState uses it to decide the select-all text.
	 */
	private int mSelectedCount = 0;
	String mRootCatalogName = null;

	/**
	 * 入参的对象
	 */
	private String mGroupPath = "";
	private String mFamilyPath = "";
	private String mFilePath = "";
	/**
	 * Holds the root catalog id until the intent or the folder chooser supplies a non-empty one.
	 */
	private String mCatalogId = CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT;// 根目录
	private String mCatalogName;
	private String mGroupId = "";
	private String mCloudId = "";
	private String mGroupName = "";
	private String mNickName = "";
	private String mPhotoId = "";
	/**
	 * Decides which upload button is used, whether a folder chooser opens, and which UploadEvent
	 * method doUpload calls.
	 */
	private int mCloudType = Constant.TYPE_CLOUD_PERSONAL;//云盘的类型 0 个人 1 群 2 家庭
	private View mBottomFamilyPathLayout;
	/**
	 * Sent to the folder chooser as INTENT_CATALOG_PATH_LIST and replaced by the list the chooser
	 * returns.
	 */
	private ArrayList<McsCatalogInfo> mPathCatalogList;

	@Override
	protected void handleMessage(Message msg) {
	}

	/**
	 * 初始化数据
	 */
	public void initParam() {
		// With no intent or no UploadFileParam, every field keeps its default, so the screen
		// targets the personal root catalog.
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		UploadFileParam uploadFileParam = (UploadFileParam) intent.getSerializableExtra("INTENT_PARAM_CLASS");
		if (uploadFileParam == null) {
			return;
		}
		mGroupId = uploadFileParam.groupId;
		mGroupName = uploadFileParam.groupName;
		mNickName = uploadFileParam.nickName;
		mCatalogName = uploadFileParam.catalogName;
		mCloudType = uploadFileParam.cloudType;

		// Each cloud type stores fullCatalogIdPath in its own field, and doUpload reads the field
		// that matches mCloudType.
		if (mCloudType == Constant.TYPE_CLOUD_SHARE_GROUP) {
			mGroupPath = uploadFileParam.fullCatalogIdPath;
			// A share group uses its own catalog name as the root name; the personal branch below
			// uses the my_network_drive string.
			mRootCatalogName = mCatalogName;
		} else if (mCloudType == Constant.TYPE_CLOUD_FAMILY) {
			mFamilyPath = uploadFileParam.fullCatalogIdPath;
			mCloudId = uploadFileParam.cloudId;
			mPhotoId = uploadFileParam.photoId;
		} else {
			mFilePath = uploadFileParam.fullCatalogIdPath;
			mRootCatalogName = getString(R.string.my_network_drive);
		}
		mPathCatalogList = uploadFileParam.catalogPathList;

		String catalogId = uploadFileParam.catalogId;
		// An empty catalogId leaves mCatalogId at the root id rather than clearing it.
		if (TextUtils.isEmpty(catalogId) == false) {
			mCatalogId = catalogId;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores cancelled results, other request codes and a null data intent, so the current
		// folder stays as it was.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CHOOSE_PATH) {
			if (null != data) {
				String catalogId = data.getStringExtra("RESULT_CATALOG_ID");
				mCatalogName = data.getStringExtra("RESULT_CATALOG_NAME");
				String fullPath = data.getStringExtra("RESULT_FULL_ID_PATH");
				mPathCatalogList = (ArrayList<McsCatalogInfo>) data.getSerializableExtra("RESULT_CATALOG_PATH_LIST");
				// The returned path goes into both mGroupPath and mFilePath; mFamilyPath is not
				// touched, and the chooser is only opened for personal and share-group types.
				mGroupPath = fullPath;
				mFilePath = fullPath;
				mCatalogId = catalogId;
				mTvDirPath.setText(mCatalogName);
			}
		}
	}


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_loc_music);
		mTitleBar = findViewById(R.id.titleBar);
		SystemUtil.translucentStatusBar(this);
		SystemUtil.resizeTitleBar(mTitleBar);
		SystemUtil.refreshStatusBarTextColor(this, true);
		//初始化默认的进度条
		initDefaultProgress();
		initParam();
		// Depends on initParam having set mCloudType, which picks the upload button and the bottom
		// layout.
		initView();
		// Runs after initView, because onPostExecute calls resetData, which uses mAdapter,
		// mTitleBar and mTvUpload.
		new MusicTask(this).execute();
	}

	/**
	 * 初始化view
	 */
	private void initView() {


		mTitleBar.setTitle("已选中0项");
		// The family type uses its own upload button inside the family bottom layout.
		if (mCloudType == Constant.TYPE_CLOUD_FAMILY) {
			mTvUpload = this.findViewById(R.id.tv_family_upload);
		} else {
			mTvUpload = this.findViewById(R.id.tv_upload);
		}
		mTvUpload.setOnClickListener(clickListener);

		//初始化空布局
		mEmptyView = (CloudSdkEmptyView) findViewById(R.id.emptyView);
		mEmptyView.setEmptyText("暂无可选音乐");
		mEmptyView.setEmptyImageResources(R.mipmap.icon_no_music);
		mEmptyView.setType(801);

		//Recyclerview初始化
		mRecyclerView = findViewById(R.id.recyclerView);

		mTvUpload.setText("上传(" + 0 + ")");

		//设置分割线
		Divider divider = new Divider.Builder()
				.sizeInPx(1)
				.color(Color.parseColor("#0D001026"))
				.build();
		LinearItemDecoration decoration = new LinearItemDecoration(divider);
		mRecyclerView.addItemDecoration(decoration);

		mAdapter = new MusicAdapter();
		// Each tap flips one bean and moves the count by one, so the count matches the selected
		// beans as long as selection changes only go through this listener, isSelectAll or
		// resetData.
		mAdapter.setOnItemClickListener((itemView, position) -> {
			MusicBean item = mAdapter.getItem(position);
			item.isSelected = !item.isSelected;

			if (item.isSelected) {
				mSelectedCount += 1;
			} else {
				mSelectedCount -= 1;
			}

			setButtonState(mSelectedCount);
			mAdapter.notifyItemChanged(position);
		});
		mRecyclerView.setAdapter(mAdapter);

		mBottomPathLayout = findViewById(R.id.layout_bottom);
		mBottomFamilyPathLayout = findViewById(R.id.layout_family_bottom);
		mTvDirPath = findViewById(R.id.tv_dir_path);

		if (mCloudType == Constant.TYPE_CLOUD_SHARE_GROUP) {
			// 如果已设置目录名称，显示该名称；否则显示网盘根目录名称
			mTvDirPath.setText(TextUtils.isEmpty(mCatalogName) ? getString(R.string.my_network_drive) : mCatalogName);
		} else if (mCloudType == Constant.TYPE_CLOUD_FAMILY) {
			mBottomPathLayout.setVisibility(View.GONE);
			mBottomFamilyPathLayout.setVisibility(View.VISIBLE);
		} else if (mCatalogId.indexOf(CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT) == -1) {
			mTvDirPath.setText(mCatalogName);
		} else {
			mTvDirPath.setText(getString(R.string.my_network_drive));
		}
		//选择层级
		findViewById(R.id.layout_dir_path).setOnClickListener(v -> {
			// The intent stays null for the family type, so tapping the path row does nothing
			// there.
			Intent intent = null;
			if (mCloudType == Constant.TYPE_CLOUD_PERSONAL) {
				intent = new Intent(CloudSdkUploadLocMusicActivity.this, CloudSdkChooseFilePathActivity.class);
				intent.putExtra("INTENT_CATALOG_ID", mCatalogId);
				intent.putExtra("INTENT_CATALOG_NAME", mCatalogName);
			} else if (mCloudType == Constant.TYPE_CLOUD_SHARE_GROUP) {
				intent = new Intent(CloudSdkUploadLocMusicActivity.this, CloudSdkChooseGroupFilePathActivity.class);
				intent.putExtra("INTENT_GROUP_ID", mGroupId);
				intent.putExtra("INTENT_GROUP_NAME", mGroupName);
				intent.putExtra("INTENT_TITLE", mCatalogName);
				intent.putExtra("INTENT_CATALOG_ID", mCatalogId);
			}
			if (intent == null) {
				return;
			}
			intent.putExtra("INTENT_CATALOG_PATH_LIST", mPathCatalogList);
			startActivityForResult(intent, REQUEST_CHOOSE_PATH);

		});

		// 标题栏返回按钮
		mTitleBar.setBackClickListener(v -> {
			// With a selection active, back clears the selection instead of closing the screen.
			if (mAdapter != null && mSelectedCount > 0) {
				isSelectAll(false);
			} else {
				finish();
			}
		});

		// 标题栏右侧全选/全不选
		mTitleBar.setRightTextClickListener(v -> {
			if (mAdapter == null || mAdapter.getItemCount() == 0) {
				return;
			}
			// The toggle compares the count with the item count. For example, with 4 of 4 selected
			// it clears all and shows 全选; with 2 of 4 it selects all and shows 全不选.
			boolean isSelectAll = mSelectedCount == mAdapter.getItemCount();
			isSelectAll(!isSelectAll);
			mTitleBar.setRightText(isSelectAll ? SELECT_ALL : UN_SELECT_ALL);
		});
	}

	/**
	 * Sets every bean to the requested state, then recomputes the count from the list size (or
	 * zero) instead of adjusting the old value.
	 */
	private void isSelectAll(boolean isSelectAll) {
		if (mAdapter == null) {
			return;
		}
		List<MusicBean> musicBeanList = mAdapter.getData();
		int selectedCount = 0;
		if (isSelectAll) {
			for (MusicBean bean : musicBeanList) {
				selectedCount += 1;
				bean.isSelected = true;
			}
		} else {
			for (MusicBean bean : musicBeanList) {
				bean.isSelected = false;
			}
		}
		// Selecting all of 5 beans gives 5, so the title reads 已选中5项 and the upload button reads
		// 上传(5).
		mSelectedCount = selectedCount;
		setButtonState(mSelectedCount);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置数据
	 *
	 * @param data
	 */
	private void resetData(List<MusicBean> data) {
		// A new list starts with nothing selected, so old counts do not carry over.
		mSelectedCount = 0;
		setButtonState(mSelectedCount);
		mAdapter.setData(data);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置按钮状态
	 *
	 * @param selectedCount -
	 */
	private void setButtonState(int selectedCount) {
		// Needs initView to have run, since it reads mAdapter and mTvUpload. An empty list never
		// counts as all selected because selectedCount must be above zero.
		boolean isSelectAll = selectedCount == mAdapter.getItemCount() && selectedCount > 0;
		mTitleBar.setRightText(isSelectAll ? UN_SELECT_ALL : SELECT_ALL);

		boolean isNotEmpty = false;
		if (selectedCount > 0) {
			isNotEmpty = true;
		}
		// Example: with 3 of 5 selected, the right text is 全选, the back text is 取消, the left image
		// is hidden, and upload is enabled with 上传(3). With 0 selected, upload is disabled and
		// reads 上传.
		mTitleBar.setBackText(isNotEmpty ? "取消" : "");
		mTitleBar.setLeftImgVisibility(selectedCount > 0 ? View.GONE : View.VISIBLE);
		mTvUpload.setEnabled(isNotEmpty);
		mTvUpload.setText(isNotEmpty ? String.format("上传(%1$s)", selectedCount) : "上传");

		mTitleBar.setTitle(String.format("已选中%1$s项", selectedCount));
	}

	/**
	 * 初始化数据
	 */
	static class MusicTask extends AsyncTask<Void, Void, List<MusicBean>> {
		/**
		 * A weak reference, so the running scan does not hold on to the activity; each callback
		 * checks that it is still present.
		 */
		private WeakReference<CloudSdkUploadLocMusicActivity> mActivity;

		private final String LOG_TAG = this.getClass().getSimpleName();

		MusicTask(CloudSdkUploadLocMusicActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		protected void onPreExecute() {
			if (mActivity != null && mActivity.get() != null) {
				mActivity.get().showProgress();
			}
			Logger.i(LOG_TAG, "开始扫描");
		}

		@Override
		protected List<MusicBean> doInBackground(Void... params) {
			// If the activity is gone, the scan is skipped and null reaches onPostExecute, which
			// then logs 0 files.
			if (mActivity == null || mActivity.get() == null) {
				return null;
			}
			List<MusicBean> musics = MediaUtil.getMusics(mActivity.get());
			return musics;
		}

		@Override
		protected void onPostExecute(List<MusicBean> data) {
			// The progress is hidden before the activity check; if the activity is gone, nothing
			// else happens.
			if (mActivity != null && mActivity.get() != null) {
				mActivity.get().hideProgress();
			}
			Logger.i(LOG_TAG, "扫描完成," + "发现" + (data == null ? 0 : data.size()) + "个文件");
			if (mActivity == null || mActivity.get() == null) {
				return;
			}
			CloudSdkUploadLocMusicActivity activity = mActivity.get();
			// A null or empty result shows the empty view and leaves the adapter unchanged.
			boolean isEmpty = data == null || data.size() == 0;
			activity.mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
			activity.mRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
			if (isEmpty) {
				return;
			}

			//逆转集合
			Collections.reverse(data);

			activity.resetData(data);

		}
	}

	/**
	 * Collects the beans flagged isSelected and starts the upload call that matches mCloudType.
	 */
	final void doUpload() {
		List<MusicBean> selectList = new ArrayList<>();
		List<MusicBean> mediaBeanList = mAdapter.getData();
		for (MusicBean bean : mediaBeanList) {
			if (bean.isSelected) {
				selectList.add(bean);
			}
		}
		if (mCloudType == Constant.TYPE_CLOUD_PERSONAL) {
			UploadEvent.getInstance().startMusicMcsUpload(selectList, mCatalogId);
		} else if (mCloudType == Constant.TYPE_CLOUD_SHARE_GROUP) {
			UploadEvent.getInstance().startMusicGroupUpload(selectList, mGroupId, mGroupPath);
		} else if (mCloudType == Constant.TYPE_CLOUD_FAMILY) {
			// The family upload uses cloudId, group name, nickname and family path; it does not
			// use mCatalogId.
			UploadEvent.getInstance().startMusicFamilyUpload(selectList, mCloudId, mGroupName, mNickName, mFamilyPath);
		}

		//发送消息，关闭上传的弹窗
		EventBus.getDefault().post(new CloseUploadWindowEvent());

		Toast.makeText(getContext(), "已添加至上传列表", Toast.LENGTH_SHORT).show();
		finish();
	}

	private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			int id = v.getId();
			if (id == R.id.tv_upload || id == R.id.tv_family_upload) {
				// With no active network, the user gets a toast and nothing is queued.
				if (NetworkUtil.isActiveNetworkAvaliable(getContext()) == false) {
					Toast.makeText(getContext(), "网络异常，请检查网络后重试", Toast.LENGTH_SHORT).show();
					return;
				}
				if (NetworkUtil.isMobileNetType(getContext())) {
					String title = ResourcesUtil.getString(R.string.txt_trans_dialog_title);
					String content = ResourcesUtil.getString(R.string.txt_trans_dialog_upload_content);
					// On mobile data, only the confirm button runs doUpload; the cancel button has
					// no listener.
					CloudSdkDialogUtil.createCustomDialog(getContext(), title, content, "取消", null, "确定", view -> doUpload()).show();
				} else {
					doUpload();
				}
			}
		}
	};

}
