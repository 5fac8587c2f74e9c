/*
 * Decides from a task's current McsStatus whether a requested McsOperation may go ahead. Each
 * listed status returns false for the operations it forbids and true for the rest; waitting allows
 * every operation, and any status without its own case falls to default and forbids all.
 */
package com.huawei.mcs.base.status;

import com.huawei.mcs.base.constant.Constant;
import com.huawei.mcs.base.constant.McsStatus;

public class OperationChecker {

    /**
     * A null status throws NullPointerException from the switch; a null operation matches no
     * comparison and so is allowed under every listed status.
     */
    static public boolean isOperationAllowed(Constant.McsOperation operation, McsStatus status) {
        switch (status) {
            case running:
                // A running task cannot be started or initialised again; pause, cancel, exception
                // and hungup pass.
                if (operation == Constant.McsOperation.start ||
                        operation == Constant.McsOperation.init)
                    return false;
                else
                    return true;
            case pendding:
                if (operation == Constant.McsOperation.hungup)
                    return false;
                else
                    return true;
            case succeed:
                // A succeeded task accepts only init and exception.
                if (operation == Constant.McsOperation.start ||
                        operation == Constant.McsOperation.pause ||
                        operation == Constant.McsOperation.cancel
                        || operation == Constant.McsOperation.hungup)
                    return false;
                else
                    return true;
            // A canceled task accepts only start, init and exception.
            case canceled:
                if (operation == Constant.McsOperation.pause ||
                        operation == Constant.McsOperation.cancel ||
                        operation == Constant.McsOperation.hungup)
                    return false;
                else
                    return true;
            // failed and paused share one rule: everything except pause and hungup is allowed.
            case failed:
            case paused:
                if (operation == Constant.McsOperation.pause
                        || operation == Constant.McsOperation.hungup)
                    return false;
                else
                    return true;
            case waitting:
                return true;
            default:
                return false;
        }
    }

}
