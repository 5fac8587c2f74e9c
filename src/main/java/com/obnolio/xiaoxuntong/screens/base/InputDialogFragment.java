/*
 * Shows a title-less dialog with a digits-only text field and OK/Cancel buttons, and reports which
 * button was pressed to an InputListener set after construction. newInstance stores the title and
 * hint in plain fields, onCreateView applies them to the inflated layout, and onDismiss empties
 * the field so a reused instance starts blank.
 */
package com.obnolio.xiaoxuntong.screens.base;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.obnolio.xiaoxuntong.databinding.DialogFragmentInputBinding;

public class InputDialogFragment extends  DialogFragment {

	private DialogFragmentInputBinding binding;


	/**
	 * Hint for the input field; a non-empty value is also the condition for applying the title in
	 * onCreateView.
	 */
	private String hint;
	/**
	 * Holds the title passed to newInstance, not the input's initial content.
	 */
	private String text;


	/**
	 * May stay null, in which case both buttons do nothing; neither button dismisses the dialog
	 * itself.
	 */
	private InputListener listener;
	public InputDialogFragment() {
		
	}
	
	public static InputDialogFragment newInstance(String title, String hint) {
		InputDialogFragment f = new InputDialogFragment();			
		f.hint = hint;
		f.text = title;
		return f;
	}

	/**
	 * Must run after binding is inflated. OK passes the field's current text, which can be empty.
	 */
	private void bindListeners() {
		
		binding.btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onCancel();
				}
			}
		});
		
		binding.btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(listener != null) {
					listener.onConfirm(binding.etInput.getText().toString());
				}
				
			}
		});
		
	}

	public void setInputListener(InputListener listener) {
		this.listener = listener;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			Bundle savedInstanceState) {
		// The window feature must be requested before the dialog's content is set, which happens
		// after onCreateView returns; the transparent background removes the default window frame
		// so only the inflated layout is drawn.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		binding = DialogFragmentInputBinding.inflate(inflater,container,false);
		
		binding.etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Title and hint are applied together only when the hint is non-empty; with a null or
		// empty hint both keep the layout's values.
		if (!TextUtils.isEmpty(hint)) {
			binding.etInput.setHint(hint);
			binding.tvTitle.setText(text);
		}

		bindListeners();
	
		return binding.getRoot();
	}


	@Override
	public void onDismiss(DialogInterface dialog) {
		
		// Clears the typed value before the dialog goes away.
		binding.etInput.setText("");
		super.onDismiss(dialog);
	}

	public interface InputListener {
	
		public void onCancel();
		public void onConfirm(String inputText);
	}
}
