package com.chinamobile.mcloud.sdk.backup.logic;

import android.os.Handler;

/** Hands out the logic that implements an interface, one instance each. */
public abstract class BaseLogicBuilder {

    public abstract ILogic getLogicByInterfaceClass(Class<?> interfaceClass);

    public abstract void addHandlerToAllLogics(Handler handler);

    public abstract void removeHandlerToAllLogics(Handler handler);
}
