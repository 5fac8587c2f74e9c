/*
 * Installs two input filters on an EditText: a length cap that trims an insertion to the room
 * left, shows a toast and moves the cursor to the end, and a pattern filter that drops any
 * inserted chunk containing a forbidden character. The length filter runs first, so the pattern
 * check only sees text that already fits.
 */
package com.chinamobile.mcloud.sdk.base.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditUtil {

    public static class MyLengthFilter implements InputFilter {
        private Context context;
        private int maxLength;
        private MaxLengthListener maxLengthListener;

        MyLengthFilter(Context context, int maxLength, MaxLengthListener maxLengthListener) {
            this.context = context;
            this.maxLength = maxLength;
            this.maxLengthListener = maxLengthListener;
        }

        interface MaxLengthListener {
            void onMaxLength();
        }

        private void showReachTheLimitTip() {
            Toast.makeText(context, "输入字数超过限制", Toast.LENGTH_SHORT).show();
            if (maxLengthListener != null) {
                maxLengthListener.onMaxLength();
            }
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // keep is the room left after the replaced range is removed; with maxLength 10 and 8
            // chars already present, inserting 5 gives keep 2, so only the first 2 are kept, and
            // replacing 3 selected chars gives keep 5, so all 5 pass.
            int keep = maxLength - (dest.length() - (dend - dstart));
            if (keep <= 0) {
                showReachTheLimitTip();
                return "";
            } else if (keep >= end - start) {
                // Returning null tells the framework to accept the source unchanged.
                return null;
            } else {
                showReachTheLimitTip();
                int newNextOffset = start + keep;
                // 不截断代理对
                if (Character.isHighSurrogate(source.charAt(newNextOffset - 1))) {
                    --newNextOffset;
                    if (newNextOffset == start) {
                        return "";
                    }
                }
                return source.subSequence(start, newNextOffset);
            }
        }

        public int getMax() {
            return maxLength;
        }
    }

    //利用一个函数完成对输入框限制，包括长度大小判断和非法字符过滤
    public static void limitInputText(final Context context, final EditText editText, final int maxLength,
                                      String filterStr, final LimitInputTextWatcher limitInputTextWatcher) {
        // The default pattern matches any ASCII or full-width form of the listed punctuation
        // characters.
        if (TextUtils.isEmpty(filterStr)) {
            filterStr = "[|:\\\\<>/?｜：？／＼〈〉＜＞]";
        }
        final String currentFilterStr = filterStr;
        editText.setFilters(new InputFilter[]{
                new MyLengthFilter(context, maxLength, () -> editText.setSelection(editText.getText().length())),
                (source, start, end, dest, dstart, dend) -> {
                    // The pattern is compiled on every edit, and a single match rejects the whole
                    // inserted chunk, so a paste with one forbidden character inserts nothing.
                    Pattern p = Pattern.compile(currentFilterStr);
                    Matcher m = p.matcher(source.toString());
                    if (m.find()) {
                        if (limitInputTextWatcher != null) {
                            limitInputTextWatcher.onTextChanged();
                        }
                        return "";
                    } else {
                        return null;
                    }
                }
        });
    }

    public interface LimitInputTextWatcher {
        void onTextChanged();
    }
}
