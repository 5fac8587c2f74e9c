/*
 * Holds final references to the views of the login screen: the text inputs, their clear icons and
 * containers, and the action buttons and text links. A subclass resolves the views and passes them
 * to the protected constructor. There are no bindable variables, so nothing here changes after
 * construction.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class LoginActivityBinding extends ViewDataBinding {

    @NonNull
    public final Button autoLoginBtn;
    @NonNull
    public final TextView forgetPwdTv;
    @NonNull
    public final TextView guestLoginTv;
    @NonNull
    public final ImageView headerIcon;
    @NonNull
    public final Button loginBtn;
    @NonNull
    public final TextView openWayTv;
    @NonNull
    public final ImageView phoneNumberClearIv;
    @NonNull
    public final LinearLayout phoneNumberEditLl;
    @NonNull
    public final EditText phoneNumberEditText;
    @NonNull
    public final ImageView pwdClearIv;
    @NonNull
    public final LinearLayout pwdEditLl;
    @NonNull
    public final EditText pwdEditText;
    @NonNull
    public final Button registerBtn;
    @NonNull
    public final Button verifyCodeEditBtn;
    @NonNull
    public final EditText verifyCodeEditText;
    @NonNull
    public final LinearLayout verifyCodeLl;
    /**
     * Arguments are matched by position, and this order is alphabetical by field name rather than
     * the order on screen. The subclass shown keeps its casts aligned with it.
     */
    protected LoginActivityBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , Button autoLoginBtn
        , TextView forgetPwdTv
        , TextView guestLoginTv
        , ImageView headerIcon
        , Button loginBtn
        , TextView openWayTv
        , ImageView phoneNumberClearIv
        , LinearLayout phoneNumberEditLl
        , EditText phoneNumberEditText
        , ImageView pwdClearIv
        , LinearLayout pwdEditLl
        , EditText pwdEditText
        , Button registerBtn
        , Button verifyCodeEditBtn
        , EditText verifyCodeEditText
        , LinearLayout verifyCodeLl
    ) {
        // The base class stores the root and the observed-field count before the view fields are
        // set; the subclass shown passes 0.
        super(bindingComponent, root, localFieldCount);
        this.autoLoginBtn = autoLoginBtn;
        this.forgetPwdTv = forgetPwdTv;
        this.guestLoginTv = guestLoginTv;
        this.headerIcon = headerIcon;
        this.loginBtn = loginBtn;
        this.openWayTv = openWayTv;
        this.phoneNumberClearIv = phoneNumberClearIv;
        this.phoneNumberEditLl = phoneNumberEditLl;
        this.phoneNumberEditText = phoneNumberEditText;
        this.pwdClearIv = pwdClearIv;
        this.pwdEditLl = pwdEditLl;
        this.pwdEditText = pwdEditText;
        this.registerBtn = registerBtn;
        this.verifyCodeEditBtn = verifyCodeEditBtn;
        this.verifyCodeEditText = verifyCodeEditText;
        this.verifyCodeLl = verifyCodeLl;
    }


}
