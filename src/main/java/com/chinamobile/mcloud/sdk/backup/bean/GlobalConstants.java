package com.chinamobile.mcloud.sdk.backup.bean;

import com.huawei.mcs.ServerConfig;

/** The backup module's constants. */
public class GlobalConstants {

    /** Default server addresses (ServerConfig's), used when the mcs_server_cfg_hidden preferences hold none. */
    public static class Common {
        public static final String AAS_URL_HTTP = ServerConfig.aasHttpUrl;
        public static final String AAS_URL_HTTPS = ServerConfig.aasHttpsUrl;
        public static final String OSE_URL = ServerConfig.oseHttpUrl;
        public static final String OSE_URL_HTTPS = ServerConfig.oseHttpsUrl;
        /** Asset holding the server certificate, read through AssetCryptUtil. */
        public static final String AAS_CERT_PEM = "aas_cert.pem";
    }

    /** Local folders of the transfer lists. */
    public static class DisplayConstants {
        /** Where cloud files are downloaded. */
        public static final String CLOUD_FILE_DOWNLOAD_PATH = com.chinamobile.mcloud.sdk.backup.wechat.DisplayConstants.MCLOUD_PATH + "download/";
        public static final String TEMP_COMPRESS_IMAGE = com.chinamobile.mcloud.sdk.backup.wechat.DisplayConstants.TEMP_COMPRESS_IMAGE;
    }
}
