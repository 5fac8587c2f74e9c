/*
 * Collects the server base URLs and fixed catalog ID strings used for cloud requests. It also
 * builds an OkHttp interceptor that can send requests to one server set by a system property.
 * Several URLs are plain static fields that can be reassigned, while the FINAL_ ones keep their
 * coded values.
 */
package com.chinamobile.mcloud.sdk.base.config;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;

/**
 * @Description 应用配置常量
 */
public class CloudSdkBaseUrlConfig {

    public static final String BASE_URL_PSBO = "https://photo.storage.example";
    public static final String BASE_URL_OSE = "http://ose.storage.example:80/";
    public static final String BASE_URL_OSE_1 = "https://ose.storage.example:443/";
    public static final String BASE_URL_AAS = "https://aas.storage.example:443/";

    public static final String BASE_URL_ACTIVITIES = "http://huodong.storage.example:7070";

    public static final String MCS_FILE_CATALOG_ROOT = "00019700101000000001";
    public static final String MCS_FILE_APP_COLLECTION = "00019700101000000071";

    public static final String MCS_FILE_CATALOG_CLEAN = "00019700101000000054";
    public static final String MCS_FILE_CATALOG_PHOTO = "00019700101000000043";
    public static final String MCS_FILE_CATALOG_VIDEO = "00019700101000000044";
    public static final String BASE_URL_FILE_UPLOAD = "";

    public static String ADVERT_SERVERL = "http://mcmm.storage.example/";
    public static String ADVERT_SERVERL_TEST = "http://wap1.storage.example/" ;
    public static final String MCS_FILE_CATALOG_GROUP_ROOT = "00019700101000000216";
    public static String MEMBER_DEFAULT_LINK_URL = "https://tv.storage.example/vip/auth?sourceid=10002&account=#account#&token=#token#";

    /**
     * Joins the root and group root catalog IDs with slashes and ends with one, giving
     * 00019700101000000001/00019700101000000216/.
     */
    public static String getGroupRootCatalog(){
        return MCS_FILE_CATALOG_ROOT+"/"+MCS_FILE_CATALOG_GROUP_ROOT+"/";
    }

    public static String BASE_URL_ISBO = "https://ose1.storage.example:8542";
    public static String DSDP_ISBO_SERVER = "https://ose1.storage.example:8542";
    /**
     * Being final, this keeps the coded host even if DSDP_ISBO_SERVER is reassigned;
     * FINAL_VSBO_SERVERL does the same for VSBO_SERVERL.
     */
    public static final String FINAL_DSDP_ISBO_SERVER = "https://ose1.storage.example:8542";
    public static String VSBO_SERVERL = "https://cmmedia.storage.example:443";
    public static final String FINAL_VSBO_SERVERL = "https://cmmedia.storage.example:443";
    public static String FAMILY_ALBUM_PATH = "00019700101000000001/00019700101000000085/";
    public static String FAMILY_ROOT_PHOTO_CATALOG_ID = "00019700101000000071/00019700101000000085/";

    /**
     * The one setting for every cloud host: the system property mcloud.server (scheme://host:port).
     * When it is set, the two HTTP clients (CloudSdkBaseNetWork and TransferUtil) send every
     * request to that server, keeping the path and query. Unset, the coded hosts stay.
     */
    public static String CLOUD_SERVER = System.getProperty("mcloud.server");

    public static Interceptor cloudServerInterceptor() {
        return chain -> {
            // CLOUD_SERVER is read on each request, so a later assignment takes effect at once. A
            // null value, or one that HttpUrl.parse rejects, leaves the request as it is.
            HttpUrl target = CLOUD_SERVER == null ? null : HttpUrl.parse(CLOUD_SERVER);
            if (target == null) {
                return chain.proceed(chain.request());
            }
            HttpUrl url = chain.request().url().newBuilder()
                    .scheme(target.scheme()).host(target.host()).port(target.port()).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        };
    }
}
