/*
 * Inflates a data-bound layout into a RelativeLayout to form a screen's top bar, and hands out its
 * child views through getters so callers can set text and listeners. Construction records the
 * screen width and a margin size. When the bar is attached to a window, these are combined with
 * the measured widths of the side views to cap the title's width. setMode shows or hides groups of
 * child views by an integer mode, and the remaining setters adjust text, typeface, background and
 * divider, all through the binding field.
 */
package com.obnolio.xiaoxuntong.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.obnolio.xiaoxuntong.AppResources
import com.obnolio.xiaoxuntong.databinding.WebPageAltBinding
import kotlin.math.max

class TopBar : RelativeLayout {
    /**
     * The mode values are private, so callers of setMode pass the bare integers 0 to 5.
     */
    companion object {
        private const val MODE_DEFAULT = 0 // 默认
        private var MODE_BACK = 1
        private var MODE_HOME = 2
        private var MODE_SEARCH = 3
        private var MODE_TITLE = 4
        private var MODE_TABS = 5
    }

    /**
     * Read once in initView from the display metrics; onAttachedToWindow shares this whole width
     * out, not the bar's own measured width.
     */
    var screenWidth: Int = 0
    /**
     * Pixel size of the title margin, subtracted twice, once per side, in onAttachedToWindow.
     */
    var marginDimen: Int = 0

    /**
     * Filled by initView in every constructor; the get methods use ?. and yield null if it is
     * null, while homeLayout and getExit use !! and throw instead.
     */
    var binding: WebPageAltBinding? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        screenWidth = context.resources.displayMetrics.widthPixels

        marginDimen = context.resources.getDimensionPixelSize(AppResources.DimenRes.top_bar_margin)

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot true adds the inflated layout as a child of this TopBar, so the views shown
        // in the bar are the binding's views.
        binding = DataBindingUtil.inflate(
            inflater,
            AppResources.LayoutRes.topkt,
            this,
            true
        )
    }

    fun getLeftLayout(): RelativeLayout? {
        return binding?.leftButtonLayout
    }

    fun getLeftBtn(): ImageView? {
        return binding?.leftButton
    }

    fun getTitle(): TextView? {
        return binding?.titleText
    }

    fun getSubjectTypeSpinner(): Spinner? {
        return binding?.subjectTypeChooseSpinner
    }

    fun getSubjectTypeSpinnerArrow(): ImageView? {
        return binding?.subjectTypeChooseArrow
    }

    fun getRightLayout(): RelativeLayout? {
        return binding?.rightButtonLayout
    }

    fun getRightBtn(): ImageView? {
        return binding?.rightButton
    }

    fun getRighTextView(): TextView? {
        return binding?.tipMessageText
    }

    fun getLeftTextView(): TextView? {
        return binding?.tipCancelText
    }

    fun getAllContact(): TextView? {
        return binding?.selectedGroupNameText
    }

    val homeLayout: RelativeLayout
        get() = binding?.rootLayout!!

    fun getExit(): TextView {
        return binding?.exitText!!
    }

    fun getPageTabCbLeft(): CheckBox? {
        return binding?.pageTabCheckBox1
    }

    fun getPageTabCbRight(): CheckBox? {
        return binding?.pageTabCheckBox2
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        try {
            // A measure spec of 0 means UNSPECIFIED with size 0, so each view reports its natural
            // width whatever the bar's constraints.
            binding?.leftButtonLayout?.measure(0, 0)
            binding?.webBackLayout?.measure(0, 0)
            binding?.additionalTitleText?.measure(0, 0)
            binding?.rightButtonLayout?.measure(0, 0)

            val webBackWidth = binding?.webBackLayout!!.measuredWidth
            // widestSideWidth below is the widest of the three side views, so it can exceed the right side's
            // own width.
            val leftSideWidth = max(webBackWidth, binding?.leftButtonLayout!!.measuredWidth)

            val widestSideWidth = max(leftSideWidth, binding?.rightButtonLayout!!.measuredWidth)

            // Worked example: screen 1080, webBack 120, left 100, right 150 gives leftSideWidth 120 and
            // widestSideWidth 150, so 1080 - 120 - 150 = 810.
            val centreWidth = screenWidth - leftSideWidth - widestSideWidth
            // Continuing the example, an additional title of 90 and a margin of 16 give 810 - 90 -
            // 32 = 688 pixels. Nothing clamps the result, so wide side views can make it zero or
            // negative.
            val titleMaxWidth = centreWidth - binding?.additionalTitleText!!.measuredWidth - marginDimen * 2
            binding?.titleText!!.maxWidth = titleMaxWidth
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 设置不同模式下的基本行为
     * 这几行控制布局
     */
    fun setMode(mode: Int) {
        // Hidden first so that only MODE_TABS shows it; a mode outside 0 to 5 changes nothing
        // beyond this line.
        binding?.exitText?.visibility = View.GONE

        // Each branch sets only some views, and the rest keep the visibility an earlier call or
        // the layout gave them. For example, MODE_SEARCH leaves actionListButton and webBackLayout
        // as they were, so the result depends on the order of calls.
        if (mode == MODE_DEFAULT) {
            binding?.actionListButton?.visibility = VISIBLE
            binding?.leftButton?.visibility = GONE
            binding?.rightButton?.visibility = GONE
            binding?.webBackLayout?.visibility = GONE
        } else if (mode == MODE_BACK) {
            binding?.actionListButton?.visibility = GONE
            binding?.leftButton?.visibility = VISIBLE
            binding?.rightButton?.visibility = VISIBLE
            binding?.webBackLayout?.visibility = GONE
            binding?.titleLayout?.visibility = VISIBLE
            binding?.middlePageTabLayout?.visibility = GONE
        } else if (mode == MODE_HOME) {
            binding?.actionListButton?.visibility = GONE
            binding?.leftButton?.visibility = GONE
            binding?.rightButton?.visibility = GONE
            binding?.webBackLayout?.visibility = VISIBLE
        } else if (mode == MODE_SEARCH) {
            binding?.titleLayout?.visibility = GONE
            binding?.middlePageTabLayout?.visibility = VISIBLE
            binding?.leftButton?.visibility = VISIBLE
            binding?.rightButton?.visibility = VISIBLE
        } else if (mode == MODE_TITLE) {
            binding?.titleLayout?.visibility = GONE
            binding?.albumBrowserLayout?.visibility = VISIBLE
            binding?.leftButton?.visibility = VISIBLE
        } else if (mode == MODE_TABS) {
            binding?.actionListButton?.visibility = GONE
            binding?.leftButton?.visibility = VISIBLE
            binding?.rightButton?.visibility = VISIBLE
            binding?.webBackLayout?.visibility = GONE
            binding?.titleLayout?.visibility = VISIBLE
            binding?.middlePageTabLayout?.visibility = GONE
            binding?.exitText?.visibility = VISIBLE
        }
    }

    fun setRightTextViewContent(content: String) {
        // TextUtils.isEmpty treats "" as empty, so an empty string hides tipMessageText and leaves
        // its old text in place.
        if (!TextUtils.isEmpty(content)) {
            binding?.tipMessageText?.visibility = VISIBLE
            binding?.tipMessageText?.text = content
        } else {
            binding?.tipMessageText?.visibility = GONE
        }
    }

    fun setTitleBold(bold: Boolean) {
        // Either branch replaces any typeface the layout set on titleText.
        binding?.titleText?.typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }

    fun setTransparentMode(transparent: Boolean) {
        if (transparent) {
            binding?.rootLayout?.setBackgroundColor(Color.TRANSPARENT)
        } else {
            // Takes the background from a resource rather than a color value, replacing the
            // transparent color set by the other branch.
            binding?.rootLayout?.setBackgroundResource(AppResources.ColorRes2.top_bar_background)
        }
    }

    fun setDividerVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden divider takes no space in the layout.
        binding?.dividerLine?.visibility = if (visible) VISIBLE else GONE
    }

}
