package com.chinamobile.mcloud.sdk.backup.logic;

import android.content.Context;
import android.os.Handler;

/** A backup logic: made once per interface by LogicBuilder, it reports to the handlers added. */
public interface ILogic {

    void init(Context context);

    void addHandler(Handler handler);

    void removeHandler(Handler handler);
}
