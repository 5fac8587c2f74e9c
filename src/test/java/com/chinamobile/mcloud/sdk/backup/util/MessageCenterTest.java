package com.chinamobile.mcloud.sdk.backup.util;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageCenterTest {

    @Test
    public void messagesReachTheRegisteredHandlersUntilRemoved() {
        List<String> got = new ArrayList<>();
        Handler first = new Handler(Looper.getMainLooper(), msg -> got.add("first " + msg.what + " " + msg.obj));
        Handler second = new Handler(Looper.getMainLooper(), msg -> got.add("second " + msg.what));
        MessageCenter center = MessageCenter.getInstance();
        center.addHandler(first);
        center.addHandler(second);

        center.sendMessage(2011, "wechat");
        center.sendEmptyMessageDelayed(7, 500);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("first 2011 wechat", "second 2011"), got);

        center.removeHandler(second);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(List.of("first 2011 wechat", "second 2011", "first 7 null"), got);
        center.removeHandler(first);
    }
}
