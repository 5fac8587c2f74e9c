/*
 * Builds styled text piece by piece into one SpannableStringBuilder and shows it in a TextView.
 * from starts a Builder with the first piece, and the Builder's fields hold the styles for the
 * current piece. append or setText closes that piece: it is appended with those styles, and the
 * styles are cleared before the next text arrives. into closes the last piece and sets the result
 * on the TextView. Each style applies to one piece only, so it must be set before the call that
 * ends its piece.
 */
package com.obnolio.xiaoxuntong.util;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.obnolio.xiaoxuntong.MSApplication;

public final class StyledText {
    public static Builder from(@NonNull CharSequence text) {
        return new Builder(text);
    }

    public static class Builder {
        /**
         * Marker meaning no colour is set. A foreground, background or quote colour equal to this
         * value is treated as unset and gets no span.
         */
        private int defaultColor = 0x12000000;

        private CharSequence text;
        /**
         * Flags for the current piece's spans, reset to SPAN_EXCLUSIVE_EXCLUSIVE after each piece,
         * so text inserted at either end of a span does not take its style.
         */
        private int spanFlags;

        @ColorInt
        private int foregroundColor;
        @ColorInt
        private int backgroundColor;
        @ColorInt
        private int quoteColor;
        /**
         * -1 means not set for both, as it does for textSize.
         */
        private float relativeSize, scaleX;
        private SpannableStringBuilder spannable;
        private boolean strikethrough;
        private boolean underline;
        private boolean superscript;
        private boolean subscript;
        private boolean bold;
        private boolean italic;
        private boolean boldItalic;
        private Layout.Alignment alignment;
        private Uri uri;
        private Bitmap bitmap;
        private Drawable drawable;
        @DrawableRes
        private int drawableRes;
        private boolean hasLeadingMargin;
        private boolean hasBullet;
        private boolean hasBitmap;
        private boolean hasDrawable;
        private boolean hasUri;
        private boolean hasDrawableRes;
        /**
         * Size in dp, converted to pixels when applied; -1 means not set.
         */
        private int textSize;
        private String typeface;
        private int bulletColor;
        private int bulletGapWidth;
        private int leadingMarginFirst;
        private int leadingMarginRest;
        private boolean hasBlur;
        private float blurRadius;
        private BlurMaskFilter.Blur blurStyle;
        private ClickableSpan clickSpan;
        private String url;

        /**
         * Every optional style starts at its not-set marker, so a piece with no setters called
         * gets no spans.
         */
        private Builder(@NonNull CharSequence text) {
            this.text = text;
            this.spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            this.foregroundColor = defaultColor;
            this.backgroundColor = defaultColor;
            this.quoteColor = defaultColor;
            this.textSize = -1;
            this.relativeSize = -1f;
            this.scaleX = -1f;
            this.spannable = new SpannableStringBuilder();
        }

        /**
         * The click span covers only the current piece; it is attached and cleared when that piece
         * is closed.
         */
        public Builder setClickSpan(@NonNull ClickableSpan clickSpan) {
            this.clickSpan = clickSpan;
            return this;
        }

        /** Starts the next piece of text; the spans set so far apply to the piece before it. */
        public Builder append(@NonNull CharSequence text) {
            return setText(text);
        }

        /**
         * For example, from("Hello ").setClickSpan(c).setText("world") closes "Hello " as
         * characters 0 to 6 with the click span, then holds "world" unstyled as the new piece.
         */
        public Builder setText(@NonNull CharSequence text) {
            applySpans();
            this.text = text;
            return this;
        }

        /**
         * Closes the current piece even when textView is null. It should be the last call on the
         * Builder, since each close appends the current text.
         */
        public void into(TextView textView) {
            applySpans();
            if (textView != null) {
                textView.setText(spannable);
            }
        }

        private void applySpans() {
            // The piece occupies start up to end in spannable. After "Hello " (6 characters), a
            // 5-character piece gets start 6 and end 11.
            int start = spannable.length();
            spannable.append(text);
            int end = spannable.length();
            if (foregroundColor != defaultColor) {
                spannable.setSpan(new ForegroundColorSpan(foregroundColor), start, end, spanFlags);
                // Resetting each applied style keeps it from carrying over to the next piece.
                foregroundColor = defaultColor;
            }
            if (backgroundColor != defaultColor) {
                spannable.setSpan(new BackgroundColorSpan(backgroundColor), start, end, spanFlags);
                backgroundColor = defaultColor;
            }
            if (hasLeadingMargin) {
                spannable.setSpan(new LeadingMarginSpan.Standard(leadingMarginFirst, leadingMarginRest), start, end, spanFlags);
                hasLeadingMargin = false;
            }
            if (quoteColor != defaultColor) {
                spannable.setSpan(new QuoteSpan(quoteColor), start, end, 0);
                quoteColor = defaultColor;
            }
            if (hasBullet) {
                spannable.setSpan(new BulletSpan(bulletGapWidth, bulletColor), start, end, 0);
                hasBullet = false;
            }
            if (textSize != -1) {
                // textSize is in dp, so 14 becomes ScreenUtils.dpToPx(14) pixels, which is 28 at
                // density 2.
                spannable.setSpan(new AbsoluteSizeSpan(ScreenUtils.dpToPx(textSize)), start, end, spanFlags);
                textSize = -1;
            }
            if (relativeSize != -1f) {
                spannable.setSpan(new RelativeSizeSpan(relativeSize), start, end, spanFlags);
                relativeSize = -1f;
            }
            if (scaleX != -1f) {
                spannable.setSpan(new ScaleXSpan(scaleX), start, end, spanFlags);
                scaleX = -1f;
            }
            if (strikethrough) {
                spannable.setSpan(new StrikethroughSpan(), start, end, spanFlags);
                strikethrough = false;
            }
            if (underline) {
                spannable.setSpan(new UnderlineSpan(), start, end, spanFlags);
                underline = false;
            }
            if (superscript) {
                spannable.setSpan(new SuperscriptSpan(), start, end, spanFlags);
                superscript = false;
            }
            if (subscript) {
                spannable.setSpan(new SubscriptSpan(), start, end, spanFlags);
                subscript = false;
            }
            if (bold) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, spanFlags);
                bold = false;
            }
            if (italic) {
                spannable.setSpan(new StyleSpan(Typeface.ITALIC), start, end, spanFlags);
                italic = false;
            }
            if (boldItalic) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, spanFlags);
                boldItalic = false;
            }
            // typeface is a font family name passed to TypefaceSpan, for example monospace.
            if (typeface != null) {
                spannable.setSpan(new TypefaceSpan(typeface), start, end, spanFlags);
                typeface = null;
            }
            if (alignment != null) {
                spannable.setSpan(new AlignmentSpan.Standard(alignment), start, end, spanFlags);
                alignment = null;
            }
            // Only one image span is applied per piece, chosen in the order bitmap, drawable, URI,
            // resource id. Only the chosen source's flag is cleared, so another image set for this
            // piece moves on to the next piece.
            if (hasBitmap || hasDrawable || hasUri || hasDrawableRes) {
                if (hasBitmap) {
                    spannable.setSpan(new ImageSpan(MSApplication.getInstance(), bitmap), start, end, spanFlags);
                    bitmap = null;
                    hasBitmap = false;
                } else if (hasDrawable) {
                    spannable.setSpan(new ImageSpan(drawable), start, end, spanFlags);
                    drawable = null;
                    hasDrawable = false;
                } else if (hasUri) {
                    spannable.setSpan(new ImageSpan(MSApplication.getInstance(), uri), start, end, spanFlags);
                    uri = null;
                    hasUri = false;
                } else {
                    spannable.setSpan(new ImageSpan(MSApplication.getInstance(), drawableRes), start, end, spanFlags);
                    drawableRes = 0;
                    hasDrawableRes = false;
                }
            }

            if (clickSpan != null) {
                spannable.setSpan(clickSpan, start, end, spanFlags);
                clickSpan = null;
            }

            // The url becomes a URLSpan over the piece, alongside any click span set for it.
            if (url != null) {
                spannable.setSpan(new URLSpan(url), start, end, spanFlags);
                url = null;
            }

            if (hasBlur) {
                // Uses blurRadius and blurStyle, which must be set along with hasBlur.
                spannable.setSpan(new MaskFilterSpan(new BlurMaskFilter(blurRadius, blurStyle)), start, end, spanFlags);
                hasBlur = false;
            }
            // reset the flags
            spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        }
    }
}
