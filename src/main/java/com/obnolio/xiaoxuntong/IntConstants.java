/*
 * Two shared int constants, FIRST equal to 1 and SECOND equal to 2.
 */
package com.obnolio.xiaoxuntong;

public class IntConstants {
    public static final int FIRST = 1;

    public static final int SECOND = 2;
}
