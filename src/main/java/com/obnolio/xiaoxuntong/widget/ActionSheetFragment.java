package com.obnolio.xiaoxuntong.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A sheet of buttons at the bottom of the screen: an optional title, one button per item and a
 * cancel button. The listener hears which item was chosen (index) or that it was cancelled.
 */
public class ActionSheetFragment extends DialogFragment {

	public interface ActionSheetListener {
		void onItemClick(ActionSheetFragment actionSheet, int index);

		void onWillDismiss(ActionSheetFragment actionSheet, Integer index, boolean isCancel);

		void onDismiss(ActionSheetFragment actionSheet, Integer index, boolean isCancel);
	}

	private String title;
	private String cancelTitle;
	private String[] items = new String[0];
	private int theme;
	private boolean cancelableOnTouchOutside = true;
	private ActionSheetListener listener;
	private Integer chosenIndex;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = requireActivity();
		Dialog dialog = theme != 0 ? new Dialog(context, theme) : new Dialog(context);
		LinearLayout sheet = new LinearLayout(context);
		sheet.setOrientation(LinearLayout.VERTICAL);
		if (title != null) {
			sheet.addView(button(context, title, null));
		}
		for (int i = 0; i < items.length; i++) {
			final int index = i;
			sheet.addView(button(context, items[i], new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chosenIndex = index;
					if (listener != null) {
						listener.onItemClick(ActionSheetFragment.this, index);
					}
					dismiss();
				}
			}));
		}
		sheet.addView(button(context, cancelTitle, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		}));
		dialog.setContentView(sheet);
		dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setGravity(Gravity.BOTTOM);
		}
		return dialog;
	}

	private TextView button(Context context, String text, View.OnClickListener onClick) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		if (onClick != null) {
			view.setOnClickListener(onClick);
		}
		return view;
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		if (listener != null) {
			boolean isCancel = chosenIndex == null;
			listener.onWillDismiss(this, chosenIndex, isCancel);
			listener.onDismiss(this, chosenIndex, isCancel);
		}
	}

	public static class Builder {
		private final FragmentManager fragmentManager;
		private final ActionSheetFragment sheet = new ActionSheetFragment();

		Builder(Context context, FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
			sheet.cancelTitle = context.getString(android.R.string.cancel);
		}

		public Builder setTitle(String title) {
			sheet.title = title;
			return this;
		}

		public Builder setCancelButtonTitle(String title) {
			sheet.cancelTitle = title;
			return this;
		}

		public Builder setCancelText(String title) {
			return setCancelButtonTitle(title);
		}

		public Builder setOtherButtonTitles(String... titles) {
			sheet.items = titles;
			return this;
		}

		public Builder setItems(String... titles) {
			return setOtherButtonTitles(titles);
		}

		public Builder setTheme(int theme) {
			sheet.theme = theme;
			return this;
		}

		public Builder setStyle(int theme) {
			return setTheme(theme);
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			sheet.cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			sheet.listener = listener;
			return this;
		}

		public ActionSheetFragment show() {
			sheet.show(fragmentManager, "action_sheet");
			return sheet;
		}
	}
}
