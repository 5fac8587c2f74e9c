/*
 * Vertical letter index strip. The view's height is split into equal slots, one per letter, and
 * the touched slot's letter is sent to a listener and drawn in white bold. The whole strip darkens
 * while a finger is down. dispatchTouchEvent consumes every event and sets touchIndex, which
 * onDraw reads.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obnolio.xiaoxuntong.AppResources;

import java.util.Vector;

public class MyLetterListView extends View {

	public interface OnLetterChangedListener {
		void onLetterChanged(String s);
	}

	OnLetterChangedListener listener;

	String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
			"Y", "Z" };

	/**
	 * Slot under the finger, or -1 when there is none; stops repeated moves inside one slot from
	 * firing the listener again.
	 */
	int touchIndex = -1;

	Paint paint = new Paint();
	boolean touching = false;

	public MyLetterListView(Context context) {
		this(context, null);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTextSize();
	}

	int textSize = 20;

	private void initTextSize() {
		textSize = getResources().getDimensionPixelSize(AppResources.DimenRes.letter_alpha_dimen);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		final int action = event.getAction();
		final float y = event.getY();
		final int oldIndex = touchIndex;
		final OnLetterChangedListener listener = this.listener;
		final int alphaLen = letters.length;
		// Example: height 520 and 26 letters, y 130 gives 130 / 520 * 26 = 6.5, truncated to 6,
		// the letter G; y outside the view gives an index that the range checks below ignore.
		final int newIndex = (int) (y / getHeight() * alphaLen);

		switch (action) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			touching = false;
			touchIndex = -1;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// With no listener the index never updates, so no letter is highlighted.
			if (oldIndex == newIndex || listener == null) {
				return true;
			}
			if (newIndex >= 0 && newIndex < letters.length) {
				listener.onLetterChanged(letters[newIndex]);
				touchIndex = newIndex;
				invalidate();
			}

			break;

		case MotionEvent.ACTION_DOWN:
			touching = true;
			if (oldIndex == newIndex || listener == null) {
				return true;
			}
			if (newIndex >= 0 && newIndex < letters.length) {
				listener.onLetterChanged(letters[newIndex]);
				touchIndex = newIndex;
				invalidate();
			}

			break;

		default:
			return true;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (touching) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		if (letters.length == 0)
			return;
		int i = 0;
		int height = getHeight();
		int width = getWidth();
		int singleHeight = height / letters.length;

		for (i = 0; i < letters.length; i++) {

			paint.setColor(Color.parseColor("#a0a0a0"));
			paint.setAntiAlias(true);
			if (i == touchIndex) {
				paint.setColor(Color.WHITE);
				paint.setFakeBoldText(true);
			}
			paint.setTextSize(textSize);

			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// Baseline sits at the slot bottom minus half the gap between slot height and the
			// letter's measured width; e.g. slot 20 and width 10 give 20 - 5 = 15 for the first
			// letter.
			float yPos = singleHeight * (i + 1) - (singleHeight - paint.measureText(letters[i])) / 2;

			canvas.drawText(letters[i], xPos, yPos, paint);
			// reset clears color, bold and size, so each letter starts again from the same grey
			// style.
			paint.reset();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void setLetter(Vector<String> letter) {
		if (letter == null || letter.size() < 0) {
			return;
		}
		// Copies the entries into a new array without invalidating, so the new letters show on the
		// next redraw; an empty vector leaves no slots.
		letters = new String[letter.size()];
		for (int i = 0; i < letters.length; i++) {
			letters[i] = letter.get(i);
		}
	}

	public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener) {
		this.listener = listener;
	}
}
