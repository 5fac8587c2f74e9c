package com.obnolio.xiaoxuntong;

/**
 * Ids of the bindable properties of the app's layouts. clickHandler is the property the bindings
 * notify as IntConstants.FIRST.
 */
public class BR {
    public static final int _all = 0;
    public static final int clickHandler = IntConstants.FIRST;
    public static final int callback = 2;
    public static final int editable = 3;
    public static final int leaveInfo = 4;
}
