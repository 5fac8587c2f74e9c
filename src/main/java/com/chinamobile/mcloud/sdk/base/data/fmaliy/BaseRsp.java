package com.chinamobile.mcloud.sdk.base.data.fmaliy;

import com.chinamobile.mcloud.sdk.base.data.McsNetRespone;

/** Base of the family album (andAlbum) replies. */
public class BaseRsp extends McsNetRespone {
}
