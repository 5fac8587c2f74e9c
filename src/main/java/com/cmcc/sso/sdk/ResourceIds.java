package com.cmcc.sso.sdk;

import com.obnolio.xiaoxuntong.R;

/**
 * The resources of the sign-in SDK's screens, which ship with the app (its R).
 */
public class ResourceIds {

    public static class LayoutIds {
        public static final int sso_layout_sec_code_manager = R.layout.sso_layout_sec_code_manager;
        public static final int sso_layout_nums_keyboard = R.layout.sso_layout_nums_keyboard;
        public static final int sso_item_grid_keyboard_key = R.layout.sso_item_grid_keyboard_key;
        public static final int sso_item_grid_keyboard_delete = R.layout.sso_item_grid_keyboard_delete;
        public static final int sso_layout_toast = R.layout.sso_layout_toast;
    }

    public static class ViewIds {
        public static final int sso_edt_seccode_input = R.id.sso_edt_seccode_input;
        public static final int sso_nums_keyboard = R.id.sso_nums_keyboard;
        public static final int sso_iv_seccode_close_icon = R.id.sso_iv_seccode_close_icon;
        public static final int sso_tv_forget_pwd = R.id.sso_tv_forget_pwd;
        public static final int sso_tv_safecode_login_user = R.id.sso_tv_safecode_login_user;
        public static final int sso_tv_set_securitycode_tips = R.id.sso_tv_set_securitycode_tips;
        public static final int sso_tv_secur_code_title = R.id.sso_tv_secur_code_title;
        public static final int sso_gv_keyboard = R.id.sso_gv_keyboard;
        public static final int sso_tv_keyboard_keys = R.id.sso_tv_keyboard_keys;
        public static final int iv_sso_toast = R.id.iv_sso_toast;
        public static final int tv_sso_toast = R.id.tv_sso_toast;
    }

    public static class StringIds {
        public static final int sso_string_set_seccode_title = R.string.sso_string_set_seccode_title;
        public static final int sso_string_input_seccode_title = R.string.sso_string_input_seccode_title;
        public static final int sso_string_seccode_set_success = R.string.sso_string_seccode_set_success;
        public static final int sso_string_seccode_valify_success = R.string.sso_string_seccode_valify_success;
        public static final int sso_string_net_system_exception = R.string.sso_string_net_system_exception;
        public static final int sso_string_operator_limited = R.string.sso_string_operator_limited;
        public static final int sso_string_seccode_error = R.string.sso_string_seccode_error;
        public static final int sso_string_service_exception_retry = R.string.sso_string_service_exception_retry;
    }

    public static class StyleIds {
        public static final int sso_style_dialog = R.style.sso_style_dialog;
    }

    public static class DrawableIds {
        public static final int sso_toast_ok_icon = R.drawable.sso_toast_ok_icon;
        public static final int sso_toast_err_icon = R.drawable.sso_toast_err_icon;
        public static final int sso_toast_warn_icon = R.drawable.sso_toast_warn_icon;
    }
}
