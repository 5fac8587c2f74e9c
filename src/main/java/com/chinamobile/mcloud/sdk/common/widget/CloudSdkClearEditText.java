/*
 * Wraps an inflated text field and a clear icon in a LinearLayout. Tapping the icon empties the
 * field, and a text watcher hides the icon whenever the text becomes empty and shows it otherwise.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.common.R;

/**
 * 带清除按钮的输入框
 */
public class CloudSdkClearEditText extends LinearLayout {

	private EditText mEtGroupName;
	private ImageView mClearInputIv;

	public CloudSdkClearEditText(Context context) {
		super(context);
		init(context);
	}

	public CloudSdkClearEditText(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public CloudSdkClearEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public void init(Context context) {
		// Every constructor calls this; the views come from inflating the layout into this layout
		// itself, and the context argument goes unused in favor of getContext().
		inflate(getContext(), R.layout.widget_clear_edittext, this);
		mEtGroupName = findViewById(R.id.et_group_name);
		mClearInputIv = findViewById(R.id.iv_clear_content_input);
		mClearInputIv.setOnClickListener(v -> {
			if(mEtGroupName != null) {
				// Setting empty text fires the watcher, which then hides this icon.
				mEtGroupName.setText("");
			}
		});
		mEtGroupName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The watcher reacts only to changes, so the icon's visibility before the first
				// edit comes from the layout.
				if (s.length() == 0) {
					mClearInputIv.setVisibility(GONE);
				} else {
					mClearInputIv.setVisibility(VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}
}
