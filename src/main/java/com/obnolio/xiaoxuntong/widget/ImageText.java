/*
 * Builds a vertical, centered pair of an icon above a text label, then applies optional styled
 * attributes to them. Construction always runs buildLayout before any attribute is read, so both
 * child views exist with their default size and color even when attrs is null. Attribute values
 * then override those defaults. Both children copy the parent's drawable state, so a pressed or
 * selected container drives state-list drawables and colors in the icon and the label.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.util.AppUtils;

public class ImageText extends LinearLayout {

	/**
	 * Created in buildLayout during construction, so it is non-null once any constructor returns.
	 */
	public ImageView imageView;
	public TextView textView;
	/**
	 * Kept so dipToPx can size the label's top margin.
	 */
	private Context context;

	public ImageText(Context context) {
		this(context, null);
	}

	public ImageText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		readAttributes(attrs);
	}

	private void buildLayout() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);

		// 图标
		imageView = new ImageView(getContext());
		LinearLayout.LayoutParams params;
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(params);
		imageView.setDuplicateParentStateEnabled(true); // 要保证imageView父控件状态的变化能直接响应
		addView(imageView);

		// 图标下方显示的文本
		textView = new TextView(getContext());
		LayoutParams textLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(textLp);
		// textLp is the same object already set on textView, so setting gravity and margin after
		// setLayoutParams still takes effect before addView. The 5 dp margin separates the label
		// from the icon.
		textLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		textLp.topMargin = AppUtils.dipToPx(context, 5.0f);
		// Defaults are 14 sp black text; the mtColor and textSize attributes may replace them
		// below.
		textView.setTextSize(14);
		textView.setTextColor(Color.BLACK);
		textView.setHighlightColor(Color.DKGRAY);
		textView.setDuplicateParentStateEnabled(true); // 要保证textView父控件状态的变化能直接响应
		addView(textView);
	}

	private void readAttributes(AttributeSet attrs) {
		buildLayout();
		if (attrs == null)
			return;
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				AppResources.Styleable.ImageText);
		Drawable drawable = null;
		if(typedArray.hasValue(AppResources.Styleable.ImageText_itSrc)){
			drawable = typedArray.getDrawable(AppResources.Styleable.ImageText_itSrc);
			imageView.setImageDrawable(drawable);
		}
		String text = null;
		if(typedArray.hasValue(AppResources.Styleable.ImageText_itText)){
			text = typedArray.getString(AppResources.Styleable.ImageText_itText);
			textView.setText(text);
		}
		
		if (typedArray.hasValue(AppResources.Styleable.ImageText_imageSize)) {
			int imageSize = typedArray.getDimensionPixelSize(AppResources.Styleable.ImageText_imageSize, 46);
			LinearLayout.LayoutParams imageLp = (LinearLayout.LayoutParams)imageView.getLayoutParams();
			// Width and height both take the same pixel size, so the icon is square.
			imageLp.width =  imageSize ;
			imageLp.height = imageSize ;
			imageView.setLayoutParams(imageLp);
			
			// With a fixed icon size, the label is limited to one line and cut with an ellipsis at
			// its end.
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			
		}
		if(typedArray.hasValue(AppResources.Styleable.ImageText_mtColor)){
			ColorStateList textColor = typedArray.getColorStateList(AppResources.Styleable.ImageText_mtColor);
			textView.setTextColor(textColor);
		}
		
		if (typedArray.hasValue(AppResources.Styleable.ImageText_textSize)) {
			// The attribute is resolved to whole pixels, so it is applied with COMPLEX_UNIT_PX and
			// is not scaled a second time as sp.
			int dimensionPixelSize = typedArray.getDimensionPixelSize(
					AppResources.Styleable.ImageText_textSize, (int)textView.getTextSize());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					dimensionPixelSize);
		}

		// Releases the TypedArray, so every read from typedArray must stay above this line.
		typedArray.recycle();
	}

	public ImageView getImageView() {
		return imageView;
	}

	public TextView getTextView() {
		return textView;
	}

	public void setText(CharSequence text) {
		textView.setText(text);
	}

}
