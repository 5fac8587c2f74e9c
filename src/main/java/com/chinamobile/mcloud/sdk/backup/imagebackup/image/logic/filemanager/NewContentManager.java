/*
 * Records new cloud content ids per parent catalog and later fetches their details. One instance
 * per phone number is kept: asking for a different number replaces it. Writes and reads go through
 * NewContentsDao on ThreadRunner threads, so the public methods return before the database work is
 * done. refreshCatalog loads the stored file ids for a catalog and passes them to a
 * MultiGetCloudInfosOperation, whose callback reports back through sendMessage.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.filemanager;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.bean.CloudFileInfoModel;
import com.chinamobile.mcloud.sdk.backup.bean.INewContentManager;
import com.chinamobile.mcloud.sdk.backup.db.NewContentsDao;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.ThreadRunner;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.NetLogic;

import java.util.List;

public class NewContentManager extends NetLogic implements INewContentManager{

    private Context mContext;
    private String mMsisdn;

    private static NewContentManager manager;

    private NewContentManager(Context context, String msisdn) {
        this.mContext = context;
        this.mMsisdn = msisdn;
    }

    /**
     * Builds a new instance when none exists or the number differs; for the same number the first
     * Context is kept and later ones are ignored. A null msisdn throws NullPointerException at
     * equals.
     */
    public static synchronized INewContentManager getInstance(Context context, String msisdn){
        if (manager == null || !msisdn.equals(manager.mMsisdn)) {
            manager = new NewContentManager(context, msisdn);
        }
        return manager;
    }

    @Override
    public void addNewContent(final String fileId, final String parentCatalogId) {
        ThreadRunner.runInThread(new Runnable() {
            @Override
            public void run() {
                NewContentsDao.getInstance(mContext, mMsisdn).addNewContent(fileId,
                        parentCatalogId);
            }
        });
    }

    @Override
    @Deprecated
    public void addNewContents(final String[] fileIds, final String parentCatalogId) {
        ThreadRunner.runInThread(new Runnable() {
            @Override
            public void run() {
                NewContentsDao.getInstance(mContext, mMsisdn).addNewContents(fileIds,
                        parentCatalogId);
            }
        });
    }

    @Override
    public void notifyCompleted(String parentCatalogId) {
        refreshCatalog(parentCatalogId);
    }

    @Override
    public void refreshCatalog(final String parentCatalogId) {
        ThreadRunner.runInThread(new Runnable() {
            @Override
            public void run() {
                // The returned list goes straight to the operation, which drains it as it sends
                // requests, so it must be a modifiable list.
                List<String> fileIds = NewContentsDao.getInstance(mContext,
                        mMsisdn).getNewContents(parentCatalogId);
                if (fileIds != null && fileIds.size() > 0) {

                    MultiGetCloudInfosOperation.SucessCallback sucessCallback = new MultiGetCloudInfosOperation.SucessCallback() {
                        @Override
                        public void onRequestSucess(String catalogId, List<CloudFileInfoModel>
                                fileInfoModels) {

                        }

                        @Override
                        public void onWriteDbSucess(String catalogId) {
                            // Forwards the catalog id with a fixed message code through the
                            // NetLogic messaging.
                            sendMessage(318767175, catalogId);
                        }
                    };

                    // Only file ids are passed; the catalog id list is null, so trimSub sends no
                    // catalog ids.
                    new MultiGetCloudInfosOperation(mContext, mMsisdn, parentCatalogId,
                            fileIds, null,
                            sucessCallback).doRequest();
                }
            }
        });
    }

    @Override
    public void stop(boolean cleanMsisdnData) {
        // Clears only the stored content for this number; the singleton itself is not reset.
        if (cleanMsisdnData) {
            NewContentsDao.getInstance(mContext, mMsisdn).clearAll();
        }
    }

}
