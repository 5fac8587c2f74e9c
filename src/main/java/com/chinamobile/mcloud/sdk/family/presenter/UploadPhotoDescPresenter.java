package com.chinamobile.mcloud.sdk.family.presenter;


public class UploadPhotoDescPresenter {
}
