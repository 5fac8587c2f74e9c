/*
 * Draws a vertical index of 27 labels, the letters A to Z followed by "#", and turns touches on it
 * into letter callbacks. draw splits the measured height into equal slots and stores the slot
 * height and leftover pixels in singleHeight and top. onTouchEvent reuses those two fields to map
 * a touch's Y position to a slot, so the mapping depends on a draw having run first. The touched
 * slot is kept in touch, which draw paints in the highlight colour. Each touch event invalidates
 * the view so the highlight follows the finger, and each event reports to the listener given
 * through setOnTouchLeterChangeListener.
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

public class TouchView extends View {
    // 触摸事件
    private OnTouchLeterChangeListener onTouchLeterChangeListener;
    // 索引字母
    private String[] indexLetters = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z","#"};

    /**
     * One Paint is shared by all letters; it is reset after each letter so one letter's settings,
     * such as fake bold, do not carry over to the next.
     */
    private Paint paint = new Paint();
    // 当前选中的index,-1表示未选中
    private int touch = -1;
    /**
     * Pixel height of one letter slot, written by draw and read by onTouchEvent; it stays zero
     * until the first draw.
     */
    int singleHeight;
    /**
     * Pixels left over after the height is divided into equal slots; half of them go above the
     * first letter so the column is centred.
     */
    private int top;

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        // 设置透明背景
        canvas.drawColor(Color.parseColor("#00000000"));

        // 获取控件高度,宽度
        int height = getMeasuredHeight();
        int width = getWidth();

        // 计算文字的平均高度
        top = height % indexLetters.length;
        // Example: a height of 560 with 27 labels gives singleHeight 20 and top 20, so there are
        // 20-pixel slots shifted down by 10.
        singleHeight = height / indexLetters.length;

        for (int i = 0; i < indexLetters.length; i++) {
            // 设置文字样式
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            // Text size is 80% of the slot, e.g. 16 for a 20-pixel slot, which leaves a gap
            // between rows.
            paint.setTextSize((int) (0.8 * singleHeight));

            // 如果被触摸了,加深颜色
            if (i == touch) {
                paint.setColor(Color.parseColor("#3399ff"));
                paint.setFakeBoldText(true);
            } else {
                paint.setColor(Color.parseColor("#c8c8c8"));
            }

            // 计算出X坐标
            int posX = width / 2 - (int) paint.measureText(indexLetters[i])
                    / 2;
            // The baseline is the bottom of slot i plus half the leftover; with singleHeight 20
            // and top 20, "B" (i = 1) is drawn at 20 + 20 + 10 = 50.
            int posY = singleHeight * i + singleHeight + top / 2;
            canvas.drawText(indexLetters[i], posX, posY, paint);
            // The style is set again inside the loop because reset clears the typeface, colour and
            // fake bold after each letter.
            paint.reset();
        }
        super.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 获取焦点ID
        final int action = event.getAction();

        // 减去顶部偏移后的Y坐标
        final double y = event.getY() - top / 2.0;
        // This reverses draw's layout. With top 20 and singleHeight 20, a touch at y = 55 gives
        // (55 - 10) / 20 = 2, which is "C". An index of 27 or more means the touch is below the
        // last slot and is ignored.
        final int oldIndex = (int) (y / singleHeight);

        // 计算Index
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 在TouchView内
                if ((int) y >= 0 && oldIndex < indexLetters.length) {
                    // 开始
                    onTouchLeterChangeListener.onTouchLeterStart(indexLetters[oldIndex]);
                    touch = oldIndex;
                } else {
                    // A press outside the letters is consumed without changing the highlight or
                    // redrawing.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // 在TouchView内
                if ((int) y >= 0 && oldIndex < indexLetters.length) {
                    // 表示抬起
                    onTouchLeterChangeListener.onTouchLeterEnd(indexLetters[oldIndex]);
                }
                // 消除按压效果
                touch = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // 在TouchView内
                if ((int) y >= 0 && oldIndex < indexLetters.length) {
                    // 表示移动
                    onTouchLeterChangeListener.onTouchLeterMove(indexLetters[oldIndex]);
                    touch = oldIndex;
                } else {
                    return true;
                }
                break;
            default:
                // On cancel, the end is reported with the last highlighted letter, because the
                // cancel position may not fall on a letter. Any other action only clears the
                // highlight.
                if (action == MotionEvent.ACTION_CANCEL && touch >= 0) {
                    onTouchLeterChangeListener.onTouchLeterEnd(indexLetters[touch]);
                }
                touch = -1;
                break;
        }
        // 改变Touch颜色可以使用直接刷新Canvas
        invalidate();
        // Returning true for every event, including the press, keeps the following move and up
        // events coming to this view.
        return true;
    }

    public void setOnTouchLeterChangeListener(
            OnTouchLeterChangeListener onTouchLeterChangeListener) {
        this.onTouchLeterChangeListener = onTouchLeterChangeListener;
    }

    /**
     * 按下
     * 抬起
     * 移动
     *
     */
    public interface OnTouchLeterChangeListener {
        /**
         * Called on press with the label under the finger.
         */
        void onTouchLeterStart(String letter);

        void onTouchLeterEnd(String letter);

        /**
         * Called for each move that stays over a label; the same label can be reported many times.
         */
        void onTouchLeterMove(String letter);
    }

}
