package com.meizu.cloud.pushsdk.notification;

/** Stand-in for the Meizu push SDK's notification builder (the receiver only gets it handed). */
public class PushNotificationBuilder {
}
