package com.obnolio.xiaoxuntong.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A sheet of choices with a cancel button, built with createBuilder(...)...show(). The listener
 * hears the chosen index, then the dismissal with that index, or with cancelled set when the sheet
 * closes without a choice.
 */
public class ActionSheetFragment extends DialogFragment {

    public interface ActionSheetListener {
        default void onItemClick(ActionSheetFragment actionSheet, int index) {
        }

        default void onButtonClick(ActionSheetFragment actionSheet, int index) {
        }

        default void onWillDismiss(ActionSheetFragment actionSheet, Integer index, boolean cancelled) {
        }

        default void onDismiss(ActionSheetFragment actionSheet, Integer index, boolean cancelled) {
        }
    }

    private String title;
    private String cancelTitle;
    private String[] items = new String[0];
    private int theme;
    private ActionSheetListener listener;
    private Integer clickedIndex;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = theme != 0
                ? new AlertDialog.Builder(requireContext(), theme) : new AlertDialog.Builder(requireContext());
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clickedIndex = which;
                if (listener != null) {
                    listener.onItemClick(ActionSheetFragment.this, which);
                    listener.onButtonClick(ActionSheetFragment.this, which);
                }
            }
        });
        builder.setNegativeButton(cancelTitle != null ? cancelTitle : getString(android.R.string.cancel), null);
        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        boolean cancelled = clickedIndex == null;
        if (listener != null) {
            listener.onWillDismiss(this, clickedIndex, cancelled);
        }
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, clickedIndex, cancelled);
        }
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private final ActionSheetFragment sheet = new ActionSheetFragment();
        private String tag = "actionSheet";

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setTitle(String title) {
            sheet.title = title;
            return this;
        }

        public Builder setCancelButtonTitle(String cancelTitle) {
            sheet.cancelTitle = cancelTitle;
            return this;
        }

        public Builder setCancelText(String cancelTitle) {
            return setCancelButtonTitle(cancelTitle);
        }

        public Builder setOtherButtonTitles(String... items) {
            sheet.items = items;
            return this;
        }

        public Builder setItems(String... items) {
            return setOtherButtonTitles(items);
        }

        public Builder setListener(ActionSheetListener listener) {
            sheet.listener = listener;
            return this;
        }

        public Builder setTheme(int theme) {
            sheet.theme = theme;
            return this;
        }

        public Builder setStyle(int theme) {
            return setTheme(theme);
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            sheet.setCancelable(cancelable);
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public ActionSheetFragment show() {
            sheet.show(fragmentManager, tag);
            return sheet;
        }
    }
}
