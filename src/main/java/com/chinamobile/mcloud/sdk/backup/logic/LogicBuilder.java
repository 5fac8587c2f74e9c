package com.chinamobile.mcloud.sdk.backup.logic;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * The backup module's logic registry: each logic interface maps to the class that implements it,
 * made on first request and initialised with the application context.
 */
public class LogicBuilder extends BaseLogicBuilder {
    private static final String B = "com.chinamobile.mcloud.sdk.backup.";
    private static final String[][] LOGICS = {
            {B + "comm.sms.IBackupLogic", B + "bean.BackupLogic"},
            {B + "contacts.IContactsLogic", B + "contacts.ContactsLogic"},
            {B + "imagebackup.manager.ITasksManagerLogic", B + "imagebackup.image.logic.TasksManagerLogic"},
            {B + "contacts.logic.manager.ITasksManagerLogic", B + "contacts.logic.manager.TasksManagerLogic"},
            {B + "imagebackup.manager.IImageBackupLogic", B + "imagebackup.image.logic.ImageBackupLogic"},
            {B + "imagebackup.image.logic.autosync.IAutoSyncLogic", B + "imagebackup.image.logic.autosync.AutoSyncLogic"},
            {B + "comm.fileManager.IFileManagerLogic", B + "comm.fileManager.FileManagerLogic"},
    };
    private static LogicBuilder instance;

    private final Context context;
    private final Map<Class<?>, ILogic> logics = new HashMap<>();

    private LogicBuilder(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized LogicBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new LogicBuilder(context);
        }
        return instance;
    }

    public Context getGlobalContext() {
        return context;
    }

    /** The logic implementing the interface, or null when the module has none. */
    @Override
    public synchronized ILogic getLogicByInterfaceClass(Class<?> interfaceClass) {
        ILogic logic = logics.get(interfaceClass);
        if (logic != null) {
            return logic;
        }
        for (String[] entry : LOGICS) {
            if (entry[0].equals(interfaceClass.getName())) {
                try {
                    Class<?> type = Class.forName(entry[1]);
                    try {
                        logic = (ILogic) type.getDeclaredConstructor().newInstance();
                    } catch (NoSuchMethodException e) {
                        // a logic such as ContactsLogic is made with the context it works in
                        logic = (ILogic) type.getDeclaredConstructor(Context.class).newInstance(context);
                    }
                } catch (ReflectiveOperationException e) {
                    return null;
                }
                logic.init(context);
                logics.put(interfaceClass, logic);
                return logic;
            }
        }
        return null;
    }

    /** The handler gets the messages of every logic and of the module's shared bus (the WeChat backup reports there). */
    @Override
    public synchronized void addHandlerToAllLogics(Handler handler) {
        for (ILogic logic : logics.values()) {
            logic.addHandler(handler);
        }
        MessageCenter.getInstance().addHandler(handler);
    }

    @Override
    public synchronized void removeHandlerToAllLogics(Handler handler) {
        for (ILogic logic : logics.values()) {
            logic.removeHandler(handler);
        }
        MessageCenter.getInstance().removeHandler(handler);
    }
}
