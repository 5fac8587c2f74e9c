package com.cmcc.sso.sdk.common;

/** Settings of the sign-in SDK: the environment it runs against. */
public class Config {

    public enum ENV {
        DEBUG, DEVELOP, TEST, RELEASE
    }
}
