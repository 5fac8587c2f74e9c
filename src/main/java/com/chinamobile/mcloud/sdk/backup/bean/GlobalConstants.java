package com.chinamobile.mcloud.sdk.backup.bean;

/** The backup module's constants. */
public class GlobalConstants {

    /** Default server addresses, used when the mcs_server_cfg_hidden preferences hold none. */
    public static class Common {
        public static final String AAS_URL_HTTP = "http://aas.cloud.example";
        public static final String AAS_URL_HTTPS = "https://aas.cloud.example";
        public static final String OSE_URL = "http://ose.cloud.example";
        public static final String OSE_URL_HTTPS = "https://ose.cloud.example:443";
        /** Asset holding the server certificate, read through AssetCryptUtil. */
        public static final String AAS_CERT_PEM = "aas_cert.pem";
    }
}
