package com.chinamobile.mcloud.sdk.backup.comm.fileManager.file.observer;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.imagebackup.api.BaseFileOperation;
import com.huawei.mcs.cloud.file.catalog.CreateCatalogTask;
import com.huawei.mcs.cloud.file.content.create.CreateCatalogInput;

/**
 * Creates a catalog under a parent catalog through CreateCatalogTask; the callback gets the task
 * (its output holds the new catalog) or the server's code.
 */
public class CreateCatalogOperation extends BaseFileOperation {
    private final String msisdn;
    private final String parentCatalogId;
    private final String catalogName;
    private final int manualRename;
    private final int catalogType;
    private final String path;

    public CreateCatalogOperation(Context context, String msisdn, String parentCatalogId, String catalogName,
                                  int manualRename, int catalogType, String path, BaseFileCallBack callback) {
        super(context);
        this.msisdn = msisdn;
        this.parentCatalogId = parentCatalogId;
        this.catalogName = catalogName;
        this.manualRename = manualRename;
        this.catalogType = catalogType;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void doRequest() {
        CreateCatalogTask task = new CreateCatalogTask("", this);
        task.input = new CreateCatalogInput();
        task.input.ownerMsisdn = msisdn;
        task.input.parentCatalogId = parentCatalogId;
        task.input.newCatalogName = catalogName;
        task.input.manualRename = manualRename;
        task.input.catalogType = catalogType;
        task.input.path = path;
        task.send();
    }
}
