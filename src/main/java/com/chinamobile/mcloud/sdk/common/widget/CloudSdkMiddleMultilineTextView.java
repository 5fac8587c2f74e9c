/*
 * A TextView that shortens long text in the middle and can color a search keyword red. By default
 * it is single-line and uses the platform middle ellipsis. With setMaxEnable(true) and more than
 * one max line, onMeasure counts how many characters fit and replaces the middle with SYMBOL
 * itself. Otherwise, if a keyword set through setTextWithKeyword appears in the text, onMeasure
 * puts a red span over it.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * 中间省略号控件
 */
public class CloudSdkMiddleMultilineTextView extends AppCompatTextView {
    public static final String TAG = CloudSdkMiddleMultilineTextView.class.getSimpleName();
    private String SYMBOL = " ... ";
    private final int SYMBOL_LENGTH = SYMBOL.length();
    private String mKeyword = "";
    private boolean maxEnable = false;
    private boolean ellipsizeMiddleEnable = true;
    private boolean singleLineEnable = true;
    private int maxLines = 1;

    public CloudSdkMiddleMultilineTextView(Context context) {
        super(context);
        init();
    }

    public CloudSdkMiddleMultilineTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CloudSdkMiddleMultilineTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private int getVisibleLength() {
        int start = getLayout().getLineStart(0);
        // Counts characters from the start of the first line to the end of the last shown line,
        // capped by maxLines; with maxLines 3 and a two-line layout, line index 1 is used. It
        // needs getLayout(), so it is called only after super.onMeasure.
        int line = Math.min(getLineCount() - 1, maxLines - 1);
        int end = getLayout().getLineEnd(line);
        String s = getText().toString().substring(start, end);
        return s.length();
    }

    private void handleSpan(String text) {
        Layout layout = getLayout();
        int ellipsisStart = layout.getEllipsisStart(0);
        // This match ignores case, although onMeasure calls this only after contains() has found
        // the exact-case keyword.
        int keywordIndex = text.toLowerCase().indexOf(mKeyword.toLowerCase());
        int ellipsisCount = layout.getEllipsisCount(0);
        int start = keywordIndex;
        if (ellipsisCount > 0 && keywordIndex <= ellipsisStart + ellipsisCount) {
            start = Math.min(ellipsisStart, keywordIndex);
        }
        int end = keywordIndex + mKeyword.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(builder);
    }

    /**
     * 将字符串中间部分替换为省略符号，使其长度接近指定长度
     * eg:[a][b][c] => [a] ... [c]
     *
     * @param content 需要处理的字符串
     * @param length  需要达到的字符串长度
     * @return 返回处理后的字符串
     */
    private String smartTrim(String content, int length) {
        if (content == null) {
            return null;
        }

        if (length < 1) {
            return content;
        }

        if (content.length() <= length) {
            return content;
        }

        // With only one character of room, the platform single-line middle ellipsis is used
        // instead of SYMBOL.
        if (length == 1) {
            setSingleLine();
            setEllipsize(TextUtils.TruncateAt.MIDDLE);
            return content;
        }

        // For example, with 20 characters and length 10: begin is 10, end is 10 and endHalf is 5.
        // Characters 0–4 and 15–19 stay around the 5-character SYMBOL, giving 15 characters, which
        // is length plus SYMBOL_LENGTH.
        int begin = (int) Math.ceil(content.length() / 2);
        int end = content.length() - length;
        int endHalf = (int) Math.ceil(end / 2);

        String result = content.substring(0, Math.min(begin - endHalf, content.length()))
                + SYMBOL +
                content.substring(Math.min(begin + end - endHalf, content.length()));
        Log.i(TAG, "smartTrim: " + result);
        return result;
    }

    public void init() {
        // The constructors call this before any setter can run, so both flags are still true
        // there; the setters take effect only if init() is called again.
        if (ellipsizeMiddleEnable) {
            setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }
        if (singleLineEnable) {
            setSingleLine(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so that getLayout() and getLineCount() reflect the current
        // text and width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            String text = getText().toString();
            if (maxEnable && maxLines > 1) {
                int width = getText().length();
                int showLength = getVisibleLength();
                if (width > showLength) {
                    // Subtracts SYMBOL_LENGTH so that the kept characters plus the symbol add up
                    // to the visible length.
                    text = smartTrim(getText().toString(), showLength - SYMBOL_LENGTH);
                    setText(text);
                }
            } else if (!TextUtils.isEmpty(mKeyword) && text.contains(mKeyword)) {
                handleSpan(text);
            }
        } catch (Exception e) {
            // Any exception while measuring falls back to one line with the platform middle
            // ellipsis, and the text is set again.
            setSingleLine();
            setEllipsize(TextUtils.TruncateAt.MIDDLE);
            setText(getText());
        }
    }

    public void setEllipsizeMiddleEnable(boolean ellipsizeMiddleEnable) {
        this.ellipsizeMiddleEnable = ellipsizeMiddleEnable;
    }

    public void setMaxEnable(boolean maxEnable) {
        this.maxEnable = maxEnable;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        // Kept locally because getVisibleLength and onMeasure read it.
        this.maxLines = maxLines;
    }

    public void setSingleLineEnable(boolean singleLineEnable) {
        this.singleLineEnable = singleLineEnable;
    }

    public void setTextWithKeyword(String keyword, String text) {
        // The keyword is stored before setText so that the measure pass after the text change can
        // color it.
        this.mKeyword = keyword;
        setText(text);
    }

}
