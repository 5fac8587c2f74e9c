/*
 * Custom RelativeLayout showing the logged-in user's masked account, avatar, and personal and
 * family storage usage. Construction inflates the layout, binds the child views and sets the
 * account text. It then fires three independent requests built from the same account and token: an
 * XML user-info query for the avatar, an XML disk query for personal space, and a JSON request for
 * family space. Each callback parses the reply, checks its result code, and uses post() to apply
 * view changes on the view's UI thread. Failures are only logged, so the views keep their layout
 * defaults.
 */
package com.chinamobile.mcloud.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chinamobile.mcloud.community.R;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ServiceDiskInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.getuserinfo.GetUserInfoReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.getuserinfo.GetUserInfoRsp;
import com.chinamobile.mcloud.sdk.base.data.getdiskinfo.McsDiskInfo;
import com.chinamobile.mcloud.sdk.base.data.getdiskinfo.McsGetDiskInfoReq;
import com.chinamobile.mcloud.sdk.base.data.getdiskinfo.McsGetDiskInfoRsp;
import com.chinamobile.mcloud.sdk.base.data.qryUserExternInfoReq.McsQryUserExternInfoReq;
import com.chinamobile.mcloud.sdk.base.data.qryUserExternInfoReq.McsQryUserExternInfoResObject;
import com.chinamobile.mcloud.sdk.base.data.qryUserExternInfoReq.McsQryUserExternInfoRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCircleImageView;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkSeekBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public class CloudSdkMineDialogView extends RelativeLayout {

	private ImageView mImgClose;
	CloudSdkCircleImageView mImgHeader;
	private TextView mTvAccount;
	TextView mTvPersonalCount;
	TextView mTvFamilyCount;
	CloudSdkSeekBar mSeekBarPersonal;
	CloudSdkSeekBar mSeekBarFamily;

	public CloudSdkMineDialogView(Context context) {
		this(context, null);
	}

	public CloudSdkMineDialogView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * init must run before the requests, because their callbacks write into the views it looks up.
	 * The three requests are not chained, so the avatar and the two bars may update in any order.
	 */
	public CloudSdkMineDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init();
		requestHeader();
		requestDiskInfo();
		queryFamilyDiskInfo();
	}

	private void init() {
		inflate(getContext(), R.layout.widget_mine_dialog_view, this);
		mImgClose = findViewById(R.id.imgClose);
		mImgHeader = findViewById(R.id.imgHeader);
		mTvAccount = findViewById(R.id.tvAccount);
		mTvPersonalCount = findViewById(R.id.tvPersonalCount);
		mTvFamilyCount = findViewById(R.id.tvFamilyCount);
		mSeekBarPersonal = findViewById(R.id.seekBarPersonal);
		mSeekBarFamily = findViewById(R.id.seekBarFamily);
		// The displayed text is the account after StringUtil.to464, while every request below
		// sends the raw account from the same getUserInfo() source.
		mTvAccount.setText(StringUtil.to464(CloudSdkAccountManager.getUserInfo().getAccount()));
	}

	/**
	 * Sends a single account entry with accountType "1" in a JSON body. Sizes in the reply are
	 * multiplied by 1024*1024 before formatSize, so they are treated as megabytes.
	 */
	private void queryFamilyDiskInfo() {
		UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
		String phone = userInfo.getAccount();
		CommonAccountInfo commonAccountInfo = new CommonAccountInfo();
		commonAccountInfo.account = phone;
		commonAccountInfo.accountType = "1";
		List<CommonAccountInfo> list = new ArrayList<>();
		list.add(commonAccountInfo);
		GetUserInfoReq getUserInfoReq = new GetUserInfoReq();
		getUserInfoReq.commonAccountInfoList = list;
		String strEntity = JsonUtil.object2JsonString(getUserInfoReq);
		Map<String, String> map = NetworkUtil.constructXMLHeaderWithID(phone, userInfo.getToken());
		CloudSdkBaseNetWork.getInstance().requestJson("", "https://photo.storage.example/andAlbum/openApi/getUserInfo", strEntity, map, new Callback() {
			@Override
			public void onFailure(@NotNull Call call, @NotNull IOException e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(@NotNull Call call, @NotNull Response response) {
				GetUserInfoRsp getUserInfoRsp = JsonUtil.parseObject(response, GetUserInfoRsp.class);
				// Updates only when every level of the reply is present and the result code equals
				// the string "0". Otherwise the family bar and text stay unchanged.
				if (getUserInfoRsp != null &&
						getUserInfoRsp.result != null &&
						"0".equals(getUserInfoRsp.result.getResultCode()) &&
						getUserInfoRsp.serviceDiskInfo != null) {
					final ServiceDiskInfo diskInfo = getUserInfoRsp.serviceDiskInfo;

					String totalDiskSizeFormat = SystemUtil.formatSize(diskInfo.totalSize * 1024 * 1024);

					String usedDiskSizeFormat = SystemUtil.formatSize(diskInfo.usedSize * 1024 * 1024);
					// Percentage with a zero-size guard. With usedSize 300 and totalSize 1024, the
					// result is 100*0.293 = 29 after truncation; a total of 0 divides by 1
					// instead, so used 0 still gives 0.
					long progressCurrent = (long) (100 * (diskInfo.usedSize / (float) (diskInfo.totalSize == 0 ? 1 : diskInfo.totalSize)));
					// Show at least 1% once any space is used
					post(() -> {
						// For example, usedSize 5 of 1024 computes 0 (0.488 truncated) and is
						// raised to 1 here.
						mSeekBarFamily.setProgressCurrent(progressCurrent < 1 && diskInfo.usedSize > 0 ? 1 : progressCurrent);
						mTvFamilyCount.setText(String.format("%1$s/%2$s", usedDiskSizeFormat, totalDiskSizeFormat));
					});
				}

			}
		});
	}

	/**
	 * Personal space request. The XML body carries only msisdn; the reply gives total and free
	 * size, and used space is derived as their difference.
	 */
	private void requestDiskInfo() {
		McsGetDiskInfoReq req = new McsGetDiskInfoReq();
		UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
		req.msisdn = userInfo.getAccount();

		Map<String, String> map = NetworkUtil.constructXMLHeaderWithID(req.msisdn, userInfo.getToken());
		CloudSdkBaseNetWork.getInstance().requestXml("", "https://ose.storage.example:443/richlifeApp/devapp/IUser", XmlUtil.Object2XmlString(req), map, new Callback() {
			@Override
			public void onFailure(@NotNull Call call, @NotNull IOException e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
				ResponseBody responseBody = response.body();
				// A missing body ends the callback silently and leaves the personal views
				// untouched.
				if (responseBody == null) return;

				McsGetDiskInfoRsp getDiskInfoRsp = XmlUtil.xml2Object(responseBody.string(), McsGetDiskInfoRsp.class);

				// resultCode is compared as a number here, unlike the string check in the family
				// query.
				if (getDiskInfoRsp != null && getDiskInfoRsp.resultCode == 0 &&
						getDiskInfoRsp.diskInfo != null) {
					final McsDiskInfo diskInfo = getDiskInfoRsp.diskInfo;
					String totalDiskSizeFormat = SystemUtil.formatSize(diskInfo.diskSize * 1024 * 1024);
					// For example, diskSize 2048 and freeDiskSize 1536 give 512 used, formatted
					// from 512*1024*1024 bytes, with progress 100*(512/2048) = 25.
					long userSize = diskInfo.diskSize - diskInfo.freeDiskSize;
					String usedDiskSizeFormat = SystemUtil.formatSize(userSize * 1024 * 1024);
					long progressCurrent = (long) (100 * (userSize / (float) (diskInfo.diskSize == 0 ? 1 : diskInfo.diskSize)));
					// Show at least 1% once any space is used
					post(() -> {
						mSeekBarPersonal.setProgressCurrent(progressCurrent < 1 && userSize > 0 ? 1 : progressCurrent);
						mTvPersonalCount.setText(String.format("%1$s/%2$s", usedDiskSizeFormat, totalDiskSizeFormat));
					});
				}
			}
		});
	}

	/**
	 * Avatar request. The XML body comes from req.getBody() rather than XmlUtil, and only
	 * portraitUrl is used from the reply.
	 */
	private void requestHeader() {
		UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
		McsQryUserExternInfoReq req = new McsQryUserExternInfoReq();
		req.account = userInfo.getAccount();
		String param = req.getBody();
		Map<String, String> map = NetworkUtil.constructXMLHeaderWithID(req.account, userInfo.getToken());
		CloudSdkBaseNetWork.getInstance().requestXml("", "https://ose.storage.example:443//richlifeApp/devapp/saes_user.IUser",
				param, map, new Callback() {
					@Override
					public void onFailure(@NotNull Call call, @NotNull IOException e) {
						e.printStackTrace();
					}

					@Override
					public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
						ResponseBody responseBody = response.body();
						if (responseBody == null) return;
						McsQryUserExternInfoRsp rsp = XmlUtil.xml2Object(responseBody.string(), McsQryUserExternInfoRsp.class);
						if (rsp != null && rsp.resultCode == 0 && rsp.qryUserExternInfoRsp != null) {
							McsQryUserExternInfoResObject object = rsp.qryUserExternInfoRsp;
							// Glide loads the portrait center-cropped into the header image. The
							// default user icon shows both while loading and if the load fails.
							post(() -> (((Glide.with(getContext()).load(object.portraitUrl).transform(new CenterCrop())).placeholder(com.chinamobile.mcloud.sdk.common.R.mipmap.icon_share_group_mycentre_user)).error(com.chinamobile.mcloud.sdk.common.R.mipmap.icon_share_group_mycentre_user)).into(mImgHeader));
						}
					}
				});
	}

	/**
	 * Only the close icon is exposed, and the view has no dismissal logic of its own, so the
	 * caller decides what a click does.
	 */
	public void setImgCloseClickListener(OnClickListener listener) {
		mImgClose.setOnClickListener(listener);
	}
}
