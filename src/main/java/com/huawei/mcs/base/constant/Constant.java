/*
 * Holds the McsOperation enum of task operations that OperationChecker tests against each status.
 */
package com.huawei.mcs.base.constant;

public class Constant
{

    public static enum McsOperation
    {
        start,
        pause,
        cancel,
        init,
        exception,
        hungup
    }

}
