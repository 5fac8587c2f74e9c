package com.chinamobile.mcloud.sdk.backup.imagebackup.manager;

/** The calendar backup logic, reached through LogicBuilder (the module has none). */
public interface ICalendarLogic {

    void cancel();

    void reqFromTask(boolean isAuto);

    void resume();
}
