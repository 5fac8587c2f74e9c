package com.huawei.mcs.base.constant;

/** The kind of error an MCS request or operation ends with. */
public enum McsError {
    McsError, HttpError, NoResponse, SocketError, Timeout, IllegalInputParam, IllegalOutputParam,
    stateError, sdkInnerError, notConfiged, xmlParseError, FsChanged, FsNotFound, SyncTokenNotChanged
}
