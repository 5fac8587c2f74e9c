/*
 * Lets the user pick a destination folder and move selected folders and files into it, and also
 * create new folders along the way. onCreate sets the root catalog ID from the user ID and loads
 * that listing; the base class then drives navigation and calls back into createCatalogExt and
 * requestMoveFile. Both methods build an XML request, send it with account and token headers to
 * the catalog endpoint, and parse the XML reply on the network callback thread. They switch to the
 * UI thread before notifying their listener. The progress shown before a move is hidden in both
 * the failure and the response callback.
 */
package com.chinamobile.mcloud.sdk.file.move;

import android.os.Bundle;
import android.os.Message;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogIDList;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentIDList;
import com.chinamobile.mcloud.sdk.base.data.createcatalogext.McsCreateCatalogExt;
import com.chinamobile.mcloud.sdk.base.data.createcatalogext.McsCreateCatalogExtReq;
import com.chinamobile.mcloud.sdk.base.data.createcatalogext.McsCreateCatalogExtRsp;
import com.chinamobile.mcloud.sdk.base.data.moveContentCatalog.McsMoveContentCatalogReq;
import com.chinamobile.mcloud.sdk.base.data.moveContentCatalog.McsMoveContentCatalogRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFileInfoModel;
import com.chinamobile.mcloud.sdk.common.file.move.CloudSdkCommMoveFileActivity;
import com.chinamobile.mcloud.sdk.common.util.OnCommValueListener;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class CloudSdkMoveFileActivity extends CloudSdkCommMoveFileActivity {
    /**
     * Created in initFileListAdapter and read by getFileListAdapter and getAdapterItem, so those
     * calls depend on initFileListAdapter having run first.
     */
    private CloudSdkMoveFileAdapter mFileListAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cloud_comm_file_move;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTranslucenceProgress();
        mNeedDiskContent = false;
        initSystemCatalog();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        // The root ID is the user ID with the root suffix constant appended, so each account gets
        // its own root catalog.
        mFilePathLayout.setRootCatalogId(userInfo.getUserid() + CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT);
        // Loads whatever catalog the path layout reports as current, so the root ID must be set on
        // the line above first.
        requestDiskList(mFilePathLayout.getCurrentCategoryId());
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    @Override
    public void createCatalogExt(final String parentcatalogID, String newcatalogName, final OnCommValueListener<McsCatalogInfo> onCommValueListener) {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsCreateCatalogExtReq createCatalogExtReq = new McsCreateCatalogExtReq();
        createCatalogExtReq.parentcatalogID = parentcatalogID;
        createCatalogExtReq.newcatalogName = newcatalogName;
        createCatalogExtReq.ownerMSISDN = userInfo.getAccount();
        McsCreateCatalogExt createCatalogExt = new McsCreateCatalogExt();
        createCatalogExt.createCatalogExtReq = createCatalogExtReq;
        String xml = XmlUtil.Object2XmlString(createCatalogExt);
        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        // OkHttp runs these callbacks on a background thread, which is why the listener below is
        // invoked through runOnUiThread.
        CloudSdkBaseNetWork.getInstance().requestXml("", "https://api.cloud.example:443/richlifeApp/devapp/ICatalog", xml, headers, new okhttp3.Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // On failure the listener is never called, so the caller gets no catalog and only
                // sees the toast.
                SystemUtil.networkErrorToast(getBaseActivity(), "创建失败，请稍后重试");
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String result = response.body().string();
                // A reply that cannot be parsed gives null, which falls through to the generic
                // failure text; only resultCode 0 hands the new catalog to the listener.
                McsCreateCatalogExtRsp createRsp = (McsCreateCatalogExtRsp) XmlUtil.xml2Object(result, McsCreateCatalogExtRsp.class);
                String achieveStr;
                if (createRsp != null && createRsp.resultCode == 0) {
                    Logger.i("MainTest", "创建文件夹成功");
                    final McsCatalogInfo catalogInfo = createRsp.catalogInfo;
                    runOnUiThread(() -> {
                        onCommValueListener.onResult(catalogInfo);
                    });
                    achieveStr = getResources().getString(R.string.create_success);
                } else if (createRsp != null && createRsp.resultCode == Constant.XML_RESULT_CODE_CATALOG_LEVEL_MAX) {
                    achieveStr = getString(R.string.catalog_level_max_tip);
                } else if (createRsp != null && createRsp.resultCode == Constant.XML_RESULT_CODE_SENSITIVE_WORDS) {
                    achieveStr = getString(R.string.cloud_sensitive_word_error_re_enter);
                } else {
                    achieveStr = getString(R.string.Create_failed_please_try_again_later);
                }
                // A toast is shown for every parsed outcome, success included.
                showToast(achieveStr);
            }
        });

    }

    @Override
    protected void initFileListAdapter() {
        mFileListAdapter = new CloudSdkMoveFileAdapter(this);
    }

    @Override
    protected CloudSdkMoveFileAdapter getFileListAdapter() {
        return mFileListAdapter;
    }

    @Override
    public CloudSdkFileInfoModel getAdapterItem(int position) {
        return (CloudSdkFileInfoModel) mFileListAdapter.getItem(position);
    }

    @Override
    public void requestMoveFile(List<String> catalogIDList, List<String> contentIDList, final String newcatalogID, final OnSuccessListener onSuccessListener) {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsMoveContentCatalogReq moveContentCatalogReq = new McsMoveContentCatalogReq();
        moveContentCatalogReq.msisdn = userInfo.getAccount();
        // The progress indicator goes up before the request is built, and the callbacks below take
        // it down.
        showGrayProgress();
        // A null list leaves the field unset, so a move of only files can pass null for catalogs.
        // The length mirrors the list size, for example three IDs give a length of 3.
        if (catalogIDList != null) {
            McsCatalogIDList idList = new McsCatalogIDList();
            idList.length = catalogIDList.size();
            idList.catalogIDList = catalogIDList;
            moveContentCatalogReq.catalogInfoList = idList;
        }
        if (contentIDList != null) {
            McsContentIDList contentIds = new McsContentIDList();
            contentIds.length = contentIDList.size();
            contentIds.contentIDList = contentIDList;
            moveContentCatalogReq.contentInfoList = contentIds;
        }
        moveContentCatalogReq.newcatalogID = newcatalogID;
        // Unlike folder creation, this request produces its own XML body instead of going through
        // XmlUtil.
        String xml = moveContentCatalogReq.getBody();
        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        CloudSdkBaseNetWork.getInstance().requestXml("", "https://api.cloud.example:443/richlifeApp/devapp/ICatalog", xml, headers, new okhttp3.Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // The failure toast is shown and progress is hidden, but onSuccessListener is not
                // called.
                SystemUtil.networkErrorToast(getBaseActivity(), "移动失败，请稍后再试");
                e.printStackTrace();
                hideProgress();

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String result = response.body().string();
                String valueStr;
                McsMoveContentCatalogRsp moveContentCatalogRsp = XmlUtil.xml2Object(result, McsMoveContentCatalogRsp.class);
                // Only resultCode 0 counts as success; the toast comes first, then the listener
                // runs on the UI thread.
                if (moveContentCatalogRsp != null && moveContentCatalogRsp.resultCode == 0) {
                    valueStr = "文件移动成功";
                    Logger.i("MainTest", "文件移动成功");
                    showToast(valueStr);
                    runOnUiThread(() -> {
                        onSuccessListener.onSuccess();
                    });
                } else {
                    // Known codes map to specific messages: source missing in the cloud, too many
                    // levels at the target, moving into itself or a subfolder, and more than 200
                    // items in one move. Any other code, or a null parse, gets the generic retry
                    // text.
                    if (moveContentCatalogRsp != null && moveContentCatalogRsp.resultCode == Constant.XML_RESULT_CODE_FILE_NOT_EXIST) {
                        valueStr = "移动失败，云端文件不存在";
                    } else if (moveContentCatalogRsp != null && moveContentCatalogRsp.resultCode == Constant.XML_RESULT_CODE_CATALOG_LEVEL_MAX) {
                        valueStr = "目标层级太多，请进行文件夹整理";
                    } else if (moveContentCatalogRsp != null && moveContentCatalogRsp.resultCode == Constant.XML_RESULT_CODE_MOVE_TO_SELF) {
                        valueStr = "不能将文件移动到自身或其子目录下";
                    } else if (moveContentCatalogRsp != null && moveContentCatalogRsp.resultCode == Constant.XML_RESULT_CODE_MOVE_LENGTH_MAXIMUM) {
                        valueStr = "单次移动内容不能超过200个";
                    } else {
                        valueStr = "移动失败，请稍后再试";
                    }
                    showToast(valueStr);
                }
                // Runs after both branches, so progress is cleared on success and on every error
                // code.
                hideProgress();
            }
        });
    }

}
