/*
 * Turns taps on keyboard grid cells into listener calls. Cell 11 deletes, cell 9 (the blank key)
 * does nothing, and any other cell passes its label from the keys array.
 */
package com.cmcc.sso.sdk.securitycode;

import android.view.View;
import android.widget.AdapterView;

class KeyItemClickListener implements AdapterView.OnItemClickListener {
    final VirtualKeyboard keyboard;

    KeyItemClickListener(VirtualKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener set, taps are ignored.
        if (keyboard.keyListener == null) {
            return;
        }
        if (position == 11) {
            keyboard.keyListener.onDeleteClick();
        } else if (position != 9) {
            keyboard.keyListener.onKeyClick(VirtualKeyboard.keys[position]);
        }
    }
}
