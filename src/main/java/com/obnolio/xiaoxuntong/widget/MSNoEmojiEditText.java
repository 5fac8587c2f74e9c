/*
 * Strips characters that XmlStringSanitizer reports as invalid in XML from the text as it changes,
 * and replaces the stock paste action with a callback to a PasteListener.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.XmlStringSanitizer;

public class MSNoEmojiEditText extends EditText {

    public MSNoEmojiEditText(Context context) {
        this(context, null);
    }

    public MSNoEmojiEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MSNoEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // setText with the filtered string triggers onTextChanged again with that string. The
        // cursor then moves to its end, and any exception from setSelection is only logged.
        if (XmlStringSanitizer.containsInvalidXmlChar(text.toString())) {
            String filtered = XmlStringSanitizer.replaceInvalidXmlChars(text.toString(), "");
            setText(filtered);

            try {
                setSelection(filtered.length());
            } catch (Exception e) {
                AppLog.info("MSNoEmojiEditText", "MSNoEmojiEditText setSelection error.");
            }
        }

        // Runs with the original arguments even after setText has replaced the text.
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            if (pasteListener != null) {
                pasteListener.onPaste();
            }
            // Paste is consumed here, and this view inserts nothing from the clipboard. The
            // listener, if set, decides what to do.
            return true;
        }
        return super.onTextContextMenuItem(id);
    }

    private PasteListener pasteListener;

    public void setListener(PasteListener pasteListener) {
        this.pasteListener = pasteListener;
    }

    public interface PasteListener {
        void onPaste();
    }
}
