/*
 * Adjusts the upload request that PutFileOperation builds, for nodes of type weChatUpload. After
 * the base class fills the request, a PcUploadFileRequestInput gets the node's remotePath as
 * autoCreatePath and a fixed parentCatalogID if none was set.
 */
package com.huawei.mcs.cloud.trans.helper;

import com.huawei.mcs.base.request.McsPackable;
import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.uploadrequest.PcUploadFileRequestInput;
import com.huawei.tep.utils.StringUtils;

public class WeChatUploadTask extends PutFileOperation {

    public WeChatUploadTask(Object caller, TransCallback callback, TransNode node, TransNode.Oper oper) {
        super(caller, callback, node, oper);
    }


    @Override
    protected void organizeRequestInput(McsPackable req, TransNode node, TransNode.Oper oper) {
        // The base class runs first, so the values assigned below replace whatever it put in these
        // fields.
        super.organizeRequestInput(req, node, oper);
        // Other request classes and node types are sent exactly as the base class built them.
        if (req instanceof PcUploadFileRequestInput &&
                node.type == TransNode.Type.weChatUpload) {
            PcUploadFileRequestInput input = (PcUploadFileRequestInput) req;
            input.autoCreatePath = node.remotePath;
            // default catalog ID when none is set
            if (StringUtils.isEmpty(input.parentCatalogID)) {
                input.parentCatalogID = "00019700101000000001";
            }
        }
    }
}
