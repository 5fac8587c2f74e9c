/*
 * Shows a dialog that lists the role names passed to newInstance as radio buttons and reports the
 * position of the tapped one to an OnRoleSelectListener. The names travel in the fragment
 * arguments, are read back in onCreate and become buttons in onCreateView. Tapping any button
 * reports at once, while the layout's btn_exit button only closes the dialog.
 */
package com.obnolio.xiaoxuntong.screens.base;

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

public class RoleSelectDialogFragment extends DialogFragment {

	public interface OnRoleSelectListener {
		public void onRoleSelected(int index);
	}

	RadioGroup roleGroup;
	ArrayList<String> roles;
	OnRoleSelectListener listener;
	/**
	 * Position last reported; 0 until a selection is made.
	 */
	int selectedIndex = 0;
	
	public RoleSelectDialogFragment() {
		super();
		
	}
	
	/**
	 * The roles go into the argument bundle under "listData" so onCreate can read them back.
	 */
	public static RoleSelectDialogFragment newInstance(ArrayList<String> listData) {
		AppLog.verbose("newInstance");
		RoleSelectDialogFragment fragment = new RoleSelectDialogFragment();

		Bundle args = new Bundle();
		args.putStringArrayList("listData", listData);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * getCheckedRadioButtonId returns -1 when nothing is checked, which shows a toast instead of
	 * reporting. The index is the checked button's position among the group's children, so with
	 * only the added buttons, tapping the third role reports 2. The listener must be set before
	 * any button is tapped.
	 */
	private void confirmSelection() {
		
		int roleId = roleGroup.getCheckedRadioButtonId();
		
		if (roleId < 0) {
			
			Toast.makeText(getActivity(), AppResources.StringRes2.tip_please_select_role, Toast.LENGTH_SHORT).show();
			return;
		}
		
		selectedIndex = roleGroup.indexOfChild(roleGroup.findViewById(roleId));
		
		listener.onRoleSelected(selectedIndex);
	}
	
	public void setOnSelectRoleListener(OnRoleSelectListener listener) {
		AppLog.verbose("setOnSelectRoleListener");
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.verbose("onCreate");
		super.onCreate(savedInstanceState);

		// Null when the bundle lacks the key; onCreateView then adds no buttons.
		roles = getArguments().getStringArrayList("listData");
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppLog.verbose("onCreateView");
		// Must run before the dialog's content is set.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View view = inflater.inflate(AppResources.LayoutRes.select_xxt_role_dialog,
				container);
		
		roleGroup = (RadioGroup) view.findViewById(AppResources.IdRes2.rgp_select_role);
		
		if (roles != null) {
			// Buttons are added in list order, so each child's index matches its role's list
			// index.
			for (int i = 0; i < roles.size() ; i ++) {
				RadioButton rb = new RadioButton(getActivity());
				
				rb.setText(roles.get(i));
				roleGroup.addView(rb, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				
				// Each tap reports the selection right away, with no separate confirm step.
				rb.setOnClickListener(new  View.OnClickListener (){

					@Override
					public void onClick(View v) {
						confirmSelection();
					}
				});
				
			}
		}
		
		
		// This button only dismisses the dialog; it reports no selection.
		Button btnConfirm = (Button) view.findViewById(AppResources.IdRes2.btn_exit);
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return view;
		
	}

}
