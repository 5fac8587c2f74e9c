/*
 * An EditText that replaces invalid XML characters in typed text with a placeholder, and hands
 * paste actions to a listener instead of pasting.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.XmlStringSanitizer;

public class MSEditText extends EditText {

	private PasteListener pasteListener;

	public MSEditText(Context context) {
		this(context, null);
	}

	public MSEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MSEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onTextChanged(CharSequence text, int start,int lengthBefore, int lengthAfter) {
		// Replacing the text calls setText, which re-enters onTextChanged; the new text has no
		// invalid characters, so the second pass goes straight to super.
		if (XmlStringSanitizer.containsInvalidXmlChar(text.toString())) {
			String sText = XmlStringSanitizer.replaceInvalidXmlChars(
					text.toString(), "[表情]");
			this.setText(sText);
			try {
				// The cursor is moved to the end because setText resets it; if that fails, the
				// failure is logged and the replaced text remains.
				this.setSelection(sText.length()); // 将光标置于文本最后
			} catch (Exception e) {
				AppLog.info("MSEditText", "MSEditText setSelection error.");
			}
		}
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
			if (pasteListener != null) {
				pasteListener.onPaste();
			}
			// Returning true consumes the paste, so the system paste never runs, and with no
			// listener set a paste does nothing.
			return true;
		}
		return super.onTextContextMenuItem(id);
	}

	public void setListener(PasteListener listener) {
		this.pasteListener = listener;
	}

	public interface PasteListener {

		public void onPaste();
	}

}
