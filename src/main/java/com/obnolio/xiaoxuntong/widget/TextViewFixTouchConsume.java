package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView with clickable spans (names in comments and likes) that consumes a touch only when
 * it hits a span, so a touch elsewhere still reaches the list row under it.
 */
public class TextViewFixTouchConsume extends AppCompatTextView {
	boolean linkHit;

	public TextViewFixTouchConsume(Context context) {
		super(context);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		linkHit = false;
		boolean handled = super.onTouchEvent(event);
		return getMovementMethod() instanceof TouchMovementMethod ? linkHit : handled;
	}

	/** Runs the span under the finger and tells the view that a span was hit. */
	public static class TouchMovementMethod extends LinkMovementMethod {
		private static TouchMovementMethod instance;

		public static TouchMovementMethod getInstance() {
			if (instance == null)
				instance = new TouchMovementMethod();
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
				int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
				Layout layout = widget.getLayout();
				int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
				ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
				if (links.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						links[0].onClick(widget);
					} else {
						Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
					}
					if (widget instanceof TextViewFixTouchConsume) {
						((TextViewFixTouchConsume) widget).linkHit = true;
					}
					return true;
				}
				Selection.removeSelection(buffer);
			}
			return Touch.onTouchEvent(widget, buffer, event);
		}
	}

	/** The same movement method under the name the like lists use. */
	public static class FixLinkMovementMethod extends TouchMovementMethod {
		private static FixLinkMovementMethod instance;

		public static FixLinkMovementMethod getInstance() {
			if (instance == null)
				instance = new FixLinkMovementMethod();
			return instance;
		}
	}
}
