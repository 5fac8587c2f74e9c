package com.chinamobile.mcloud.sdk.common.event;


public class CreateFamilyCatalogExtEvent {
}
