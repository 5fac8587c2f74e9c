package com.chinamobile.icloud.im.permission;

/** Stands in for the contacts-sync SDK's PermissionManage (not served): the call-back told which permissions are missing. */
public class PermissionManage {
    public interface ICheckPermission {
        void result(String[] permissions) throws Exception;
    }
}
