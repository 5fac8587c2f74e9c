package com.obnolio.xiaoxuntong.manager;

import com.google.gson.reflect.TypeToken;
import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.AckNoticeStaticsList;
import com.obnolio.xiaoxuntong.util.SignUtil;

import java.util.TreeMap;

/**
 * Asks the school server for the arrived/read receipts of a notice, homework or evaluation.
 */
public enum ReceiptManager {
    INSTANCE;

    public static String receiptInfoUrl = ServerConfig.HTTP_BASE + "receiptInfo";

    public void getReceiptInfo(long targetId, AckHttpCallback callback) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("targetId", String.valueOf(targetId));
        params.put("sign", SignUtil.sign(params, "SIGN_KEY_PLACEHOLDER"));
        HttpController.INSTANCE.doPost(receiptInfoUrl, params, new TypeToken<AckBase<AckNoticeStaticsList>>() {
        }.getType(), callback);
    }
}
