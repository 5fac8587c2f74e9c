/*
 * Draws a vertical column of short labels from a caller-supplied list and reports which label a
 * finger is over. draw() divides the measured height into fixed slots, centres each label
 * horizontally in its slot, and stores the slot height and leftover pixels in fields. onTouchEvent
 * reuses those same fields to turn a y coordinate back into a list index, so it relies on values
 * from the last draw. Down and move events report the label through onTouchLeterMove, while up and
 * cancel report it through onTouchLeterEnd.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class ConfigurableLetterBar extends View {
    int singleHeight;
    private int top;

    private ArrayList<String> words;
    /**
     * The height is always split into 27 slots, however many words are set.
     */
    private int MAX_WORDS_LENGTH = 27;

    /**
     * A word equal to this one-character string is drawn as "#" instead of itself.
     */
    char HASH_KEY = '[';
    private Paint paint = new Paint();
    private TouchView.OnTouchLeterChangeListener onTouchLeterChangeListener;

    /**
     * Index of the word under the finger, highlighted in draw(); -1 when nothing is pressed.
     */
    private int touch = -1;
    private Context mContext;

    public ConfigurableLetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setOnTouchLeterChangeListener(TouchView.OnTouchLeterChangeListener onTouchLeterChangeListener) {
        this.onTouchLeterChangeListener = onTouchLeterChangeListener;
    }

    public void setWords(ArrayList<String> words) {
        this.words = words;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(Color.parseColor("#00000000"));
        int height = getMeasuredHeight();
        int width = getWidth();
        // Example: a height of 550 gives top = 550 % 27 = 10 and singleHeight = 20, so row 0 has
        // its baseline at 20 + 0 + 5 = 25.
        top = height % MAX_WORDS_LENGTH;
        singleHeight = height / MAX_WORDS_LENGTH;
        if (null != words && words.size() > 0) {
            for (int i = 0; i < words.size(); i++) {
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setAntiAlias(true);
                // 12sp converted to pixels with the user's font scale, rounded to the nearest
                // pixel.
                int size = (int) (12 *mContext.getResources().getDisplayMetrics().scaledDensity + 0.5f);
                paint.setTextSize(size);

                if (i == touch) {
                    paint.setColor(Color.parseColor("#1F73E9"));
                    paint.setFakeBoldText(true);
                } else {
                    paint.setColor(Color.parseColor("#1F73E9"));
                }
                int yy = singleHeight + i * singleHeight + (top /2);
                int xx=0;
                String sHeight=null;
                if (words.get(i).equals(HASH_KEY + "")) {
                    xx = width / 2 - (int) paint.measureText("#") / 2;
                    sHeight="#";
                } else {
                    xx = width / 2 - (int) paint.measureText(words.get(i)) / 2;
                    sHeight=words.get(i);
                }
                canvas.drawText(sHeight, xx, yy, paint);
                // Clears fake-bold and the other settings so they don't carry into the next row;
                // the loop sets them again at its start.
                paint.reset();// 重置画笔
            }
        }
        super.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        double y = event.getY();
        // Removes the half-leftover offset used in draw(). With the numbers above, y = 65 gives y1
        // = 60 and index 3.
        double y1 = y - top / 2.0;
        int index = (int) (y1 / singleHeight);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A touch above the first slot or past the last word returns early without
                // invalidating, so touch keeps its previous value.
                if ((int) y1 >= 0 && words != null && index < words.size()) {
                    onTouchLeterChangeListener.onTouchLeterMove(words.get(index));
                    touch = index;
                } else {
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if ((int) y1 >= 0 && words != null && index < words.size()) {
                    onTouchLeterChangeListener.onTouchLeterEnd(words.get(index));
                    touch = -1;
                } else {
                    touch = -1;
                }
                break;
            default:
                // On a cancel after a letter was pressed, the last pressed letter is still
                // reported as the end.
                if (action == MotionEvent.ACTION_CANCEL && touch >= 0) {
                    onTouchLeterChangeListener.onTouchLeterEnd(words.get(touch));
                }
                touch = -1;
                break;
        }
        invalidate();
        return true;
    }
}
