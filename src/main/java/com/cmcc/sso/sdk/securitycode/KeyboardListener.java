/*
 * Forwards keyboard taps to the activity's code input: digit keys append their label and the
 * delete key removes a digit.
 */
package com.cmcc.sso.sdk.securitycode;

class KeyboardListener implements VirtualKeyboard.OnClickKeyboardListener {
    final SsoSecurityCodeActivity activity;

    KeyboardListener(SsoSecurityCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeleteClick() {
        activity.inputEditText.deleteDigit();
    }

    @Override
    public void onKeyClick(String num) {
        activity.inputEditText.addDigit(num);
    }
}
