/*
 * Checks folder paths one at a time against the preset folder IDs held in configuration, and for
 * each preset whose catalog ID is not yet in the local preset table it fetches the catalog info
 * from the server and stores it there. resolve() queues the paths and starts on the first one.
 * resolvePath() either sends a catalog request and waits, or calls advance() at once.
 * mcsCallback() resumes the chain when a request returns, and the completion callback fires when
 * the queue is empty.
 */
package com.huawei.mcs.cloud.file.operation;

import android.text.TextUtils;

import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.base.request.McsRequest;
import com.huawei.mcs.cloud.file.cache2.FolderPresetDb;
import com.huawei.mcs.cloud.file.catalog.MultiGetCatalogInfosTask;
import com.huawei.mcs.cloud.file.content.CatalogInfo;
import com.huawei.mcs.cloud.file.content.multiget.MultiGetCatalogFileInfosInput;
import com.huawei.tep.utils.LogUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * currentPath and pendingPaths are shared between the synchronous steps and the asynchronous
 * request callback, and a sent request stops the chain until it reports back, so one instance
 * serves one resolve() run.
 */
public class FolderPresetResolver implements McsCallback {
	// 需要检查的文件夹
	private List<String> pendingPaths = new ArrayList<String>();

	/**
	 * Set by resolve() before any path is handled, so an empty input can complete at once.
	 */
	private ResolveCallback completion;
	// 查询预置目录信息的请求
	private MultiGetCatalogInfosTask catalogRequest;
	// 当前操作的文件夹
	private String currentPath;

	/**
	 * Only relative paths with a trailing slash are candidates, e.g. "abc/" becomes "abc" while
	 * "/abc/" and "abc" are skipped; the preset match is a substring test on the configured ID
	 * string, so a short path can match inside a longer ID.
	 */
	private void resolvePath(String path) {
		currentPath = path;
		// An empty entry is replaced with rootDir plus a slash before the checks below.
		if ("".equals(currentPath)) {
			currentPath = rootDir + "/";
		}

		if (currentPath.startsWith("/") || !currentPath.endsWith("/")) {
			advance();
			return;
		}

		// 取掉“/”
		currentPath = currentPath.substring(0, currentPath.length() - 1);

		// 如果在预置列表中
		if (!TextUtils.isEmpty(McsConfig.getString("hiCloud_Folder_Preset_ID"))
				&& McsConfig.getString("hiCloud_Folder_Preset_ID").contains(currentPath)) {
			LogUtil2.i("SetFolderPreset", "in McsConfig.HICLOUD_FOLDER_PRESET_ID");
			String catalogId = FolderPresetDb.queryCatalogIdByPresetId(McsContextHolder.getContext(), currentPath);
			LogUtil2.i("SetFolderPreset", "queryCatalogIdByPresetId from db, catalogId = " + catalogId);
			// 数据库没有
			if (TextUtils.isEmpty(catalogId)) {
				String account = McsConfig.getString("user_account");
				String[] ctlgIds = new String[] { currentPath };
				String[] fileIds = new String[] {};
				MultiGetCatalogFileInfosInput in = new MultiGetCatalogFileInfosInput();
				in.account = account;
				in.ctlgIdList = ctlgIds;
				in.fileIdList = fileIds;
				catalogRequest = new MultiGetCatalogInfosTask(this, this);
				catalogRequest.input = in;
				catalogRequest.send();
				// Returns without advancing: mcsCallback() advances once the request reports back,
				// so the head of the queue stays in place while the request is in flight.
				return;
			}
		}

		// Reached when the path is not a preset or its catalog ID is already cached; this recurses
		// synchronously into the next path.
		advance();
	}

	private static String rootDir = "";

	public void resolve(String[] pathArray, ResolveCallback completion) {

		this.completion = completion;

		// 判断是否有资源预设置文件夹
		if (null != pathArray && pathArray.length > 0) {
			for (String path : pathArray) {
				pendingPaths.add(path);
			}

			resolvePath(pendingPaths.get(0));
		} else {
			advance();
		}
	}

	/**
	 * Removes the path just handled, always at index 0, then resolves the next one; with an empty
	 * queue, including when resolve() got no paths, it goes straight to completion.
	 */
	private void advance() {
		// 移除已完成的目录解析项
		if (pendingPaths.size() > 0) {
			pendingPaths.remove(0);
			if (pendingPaths.size() != 0) {
				resolvePath(pendingPaths.get(0));
				return;
			}
		}

		completion.onResolved();
	}

	/**
	 * Only a success for the current request stores the first returned catalog info under
	 * currentPath, but every event advances the queue, so a failed lookup does not stall it.
	 */
	@Override
	public int mcsCallback(Object sender, McsRequest request, McsEvent evt, BatchInfo info) {
		// 查询成功，更新本地缓存
		if (evt == McsEvent.success) {
			if (request == catalogRequest) {
				CatalogInfo[] catalogInfos = ((MultiGetCatalogInfosTask) request).output.multiGetCatalogInfosRes.catalogInfoList;
				if (null != catalogInfos && catalogInfos.length > 0) {
					LogUtil2.i("SetFolderPreset", "infos.length = " + catalogInfos.length + ", infos[0] = "
							+ catalogInfos[0].catalogId);
					FolderPresetDb.insertFolderPreset(McsContextHolder.getContext(), catalogInfos[0], currentPath);
				}
			}
		}
		advance();
		return 0;
	}

	public interface ResolveCallback {
		void onResolved();
	}
}
