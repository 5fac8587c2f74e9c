/*
 * Shows a modal dialog with a message and a single confirm button, which closes the dialog and
 * then calls the listener. The constructor builds the whole view, so nothing waits for onCreate.
 */
package com.obnolio.xiaoxuntong.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;

public class ConfirmDialog3 extends Dialog{
	private OnConfirmListener listener;
	public interface OnConfirmListener {
		void onConfirm();
	}
	public ConfirmDialog3(Context context, CharSequence message,
			OnConfirmListener listener) {
		super(context, AppResources.StyleRes2.ConfirmDialog);
		this.listener = listener;
		setMessage(message);
	}

	private void setMessage(CharSequence message) {
		View view = LayoutInflater.from(getContext()).inflate(
				AppResources.LayoutRes.dialog_confirm, null);
		// Back presses and outside touches cannot close it, so the confirm button is the only way
		// out.
		setCancelable(false);
		view.findViewById(AppResources.IdRes2.btn_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Dismisses first, so the callback runs with the dialog already closing.
						dismiss();
						listener.onConfirm();
					}
				});
		((TextView) view.findViewById(AppResources.IdRes2.tv_content))
				.setText(message);
		super.setContentView(view);
	}
}
