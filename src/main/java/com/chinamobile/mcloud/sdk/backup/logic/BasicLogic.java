package com.chinamobile.mcloud.sdk.backup.logic;

/** The name part of the logics extend; the same base as BaseLogic. */
public class BasicLogic extends BaseLogic {
}
