/*
 * Shows one radio button per role label and reports the tapped button's position to a listener.
 * newInstance stores the labels in the fragment arguments under "listData", and onCreate reads
 * them back, so they survive recreation. The listener lives only in a field set by a setter.
 * onCreateView adds the buttons and makes each tap confirm at once. The separate cancel button
 * only dismisses.
 */
package com.obnolio.xiaoxuntong.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.util.AppLog;

import java.util.ArrayList;

/**
 * 【选择角色】选择孩子角色的选项框
 */
public class SelectChildRoleDialog extends DialogFragment implements View.OnClickListener {
    ArrayList<String> roles;
    int selectedIndex = 0;
    OnRoleSelectListener listener;
    RadioGroup roleGroup;
    private Button cancelButton;

    public static SelectChildRoleDialog newInstance(ArrayList<String> roles) {
        AppLog.verbose("SelectChildRoleDialog=newInstance");
        SelectChildRoleDialog f = new SelectChildRoleDialog();

        Bundle args = new Bundle();
        args.putStringArrayList("listData", roles);

        f.setArguments(args);

        return f;
    }

    /**
     * Both setter names store the same single listener field; a later call replaces the earlier
     * one.
     */
    public void setOnSelectRolister(OnRoleSelectListener listener) {
        AppLog.verbose("SelectChildRoleDialog=setOnSelectRolister");
        this.listener = listener;
    }

    public void setOnSelectRoleListener(OnRoleSelectListener listener) {
        setOnSelectRolister(listener);
    }

    private void bindCancelListener() {
        cancelButton.setOnClickListener(this);
    }

    private void confirmSelection() {
        // RadioGroup returns -1 when nothing is checked, which leads to the toast. It assigns
        // generated ids to buttons added without one, so the code-created buttons have valid ids
        // here.
        int selectedId = roleGroup.getCheckedRadioButtonId();
        if (selectedId < 0) {
            Toast.makeText(getActivity(), AppResources.StringRes2.tip_please_select_role, Toast.LENGTH_SHORT)
                .show();
        } else {
            View selectedChecker = roleGroup.findViewById(selectedId);
            // Position among the group's children; it equals the index into roles when the
            // inflated group starts with no children of its own.
            int index = roleGroup.indexOfChild(selectedChecker);
            selectedIndex = index;
            // The listener is called without a null check, and the dialog stays open, so the
            // caller decides whether to dismiss.
            listener.onRoleSelected(index);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the cancel button is routed here; the role buttons use their own listeners.
        if (view == cancelButton) {
            dismiss();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.verbose("SelectChildRoleDialog=onCreate");
        super.onCreate(savedInstanceState);
        // Assumes creation through newInstance, since the arguments bundle is read without a null
        // check.
        roles = getArguments().getStringArrayList("listData");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLog.verbose("SelectChildRoleDialog=onCreateView");
        // Drops the title bar before the fragment's view is attached to the dialog window.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = inflater.inflate(AppResources.LayoutRes.select_child_role_dialog, container);
        roleGroup = (RadioGroup) contentView.findViewById(AppResources.IdRes2.rgp_select_role);
        if (roles != null) {
            for (int i = 0; i < roles.size(); i++) {
                RadioButton button = new RadioButton(getActivity());
                button.setText(roles.get(i));
                roleGroup.addView(button, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each tap confirms immediately, so no separate OK step exists.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmSelection();
                    }
                });
            }

        }

        cancelButton = (Button) contentView.findViewById(AppResources.IdRes2.btn_cancel);
        bindCancelListener();

        return contentView;
    }

    public interface OnRoleSelectListener {
        /**
         * 选择角色后的回调
         *
         * @param selectedIndex 选中位置
         */
        void onRoleSelected(int selectedIndex);
    }

}
