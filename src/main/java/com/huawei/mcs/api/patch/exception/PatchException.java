/*
 * Checked exception with no fields and only the default constructor.
 */
package com.huawei.mcs.api.patch.exception;

public class PatchException extends Exception {
    private static final long serialVersionUID = 2776706592079641112L;
}
