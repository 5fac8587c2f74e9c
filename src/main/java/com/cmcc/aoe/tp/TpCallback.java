/*
 * Push integrations implement this; TpManager.createCallback instantiates them reflectively.
 */
package com.cmcc.aoe.tp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public interface TpCallback {
    void initWithContext(Context context);
    void initWithActivity(Activity activity , Bundle bundle);

}
