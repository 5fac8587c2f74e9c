package com.meizu.cloud.pushsdk.platform.message;

/** Stand-in for the Meizu push SDK's SubTagsStatus result (the receiver only logs it). */
public class SubTagsStatus {
}
