/*
 * Records the content ids of newly downloaded items per catalog in a per-account database store,
 * and when a catalog finishes downloading it reads those ids back and fetches their cloud file
 * info. Once that info is written to the database, it posts a message carrying the catalog id. One
 * shared instance is kept, and a new one replaces it whenever a different msisdn is requested. All
 * database work and requests run through ThreadRunner, so every public method returns before the
 * work is done.
 */
package com.chinamobile.mcloud.sdk.backup.manager;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.bean.CloudFileInfoModel;
import com.chinamobile.mcloud.sdk.backup.bean.INewContentManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.filemanager.MultiGetCloudInfosOperation;
import com.chinamobile.mcloud.sdk.backup.db.NewContentsDao;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.NetLogic;
import com.chinamobile.mcloud.sdk.backup.widget.sms.ThreadRunner;

import java.util.List;

/**
 * 新内容管理类
 */
public class NewContentManager extends NetLogic implements INewContentManager
{
	private String mMsisdn;
	private Context mContext;
	
	/**
	 * The shared instance. A call with a different msisdn replaces it, so callers still holding
	 * the old object keep its old account.
	 */
	private static NewContentManager manager;
	
	private NewContentManager(Context context,String msisdn)
	{
		this.mContext = context;
		this.mMsisdn = msisdn;
	}
	
	/**
	 * When an instance already exists, msisdn must be non-null or equals throws. A later call with
	 * the same msisdn returns the existing object and ignores its context argument.
	 */
	public static synchronized INewContentManager getInstance(Context context,String msisdn)
	{
		if(null == manager || !msisdn.equals(manager.mMsisdn))
		{
			manager = new NewContentManager(context,msisdn);
		}
		return manager;
	}
	
	/**
	 * 添加下载入库的新内容
	 * @param contentId 文件Id
	 * @param catalogId 文件上级目录id
	 */
	public void addNewContent(final String contentId,final String catalogId)
	{
		// The insert runs on a background thread, so the row may not be stored yet when this
		// method returns.
		ThreadRunner.runInThread(new Runnable()
			{
			    @Override
			    public void run()
			    {
			        NewContentsDao.getInstance(mContext, mMsisdn).addNewContent(contentId,catalogId);
			    }
			});
	}
	
	/**
	 * 添加下载入库的新内容
	 * @param contentIds 文件Id
	 * @param catalogId 文件上级目录id
	 */
	@Deprecated
	public void addNewContents(final String[] contentIds,final String catalogId)
	{
		ThreadRunner.runInThread(new Runnable()
			{
			    @Override
			    public void run()
			    {
			        NewContentsDao.getInstance(mContext, mMsisdn).addNewContents(contentIds,catalogId);
			    }
			});
	}
	
	/**
	 * 下载结束的通知回调
	 * @param catalogId 文件上级目录id
	 */
	public void notifyCompleted(String catalogId)
	{
        // Completion is handled the same way as an explicit refreshCatalog call.
        refreshCatalog(catalogId);
	}
	
	@Override
	 public void refreshCatalog(final String catalogId)
	{
	    ThreadRunner.runInThread(new Runnable()
        {
            @Override
            public void run()
            {
                List<String> dbNewContents = NewContentsDao.getInstance(mContext, mMsisdn).getNewContents(catalogId);
                // A null or empty list means nothing was recorded for this catalog, so no request
                // is made and no message is sent.
                if(dbNewContents != null && dbNewContents.size() > 0){
                    MultiGetCloudInfosOperation.SucessCallback callback = new MultiGetCloudInfosOperation.SucessCallback()
                    {
                        @Override
                        public void onWriteDbSucess(String catalogId)
                        {
                            // Listeners are told only after the fetched info is written to the
                            // database, not when the request itself succeeds.
                            sendMessage(318767175, catalogId);
                        }
            
                        @Override
                        public void onRequestSucess(String catalogId, List<CloudFileInfoModel> allInfos)
                        {
                        }
                    };
        
                    // Runs on the ThreadRunner thread with the ids read just above.
                    MultiGetCloudInfosOperation op = new MultiGetCloudInfosOperation(mContext, mMsisdn, catalogId, dbNewContents, null,
                            callback);
                    op.doRequest();
                }
            }
        });
	}

	@Override
	public void stop(boolean forceCanceled)
	{
		// Without forceCanceled, stop leaves the stored new-content entries in place.
		if(forceCanceled)
		{
		    NewContentsDao.getInstance(mContext, mMsisdn).clearAll();
		}
	}

}
