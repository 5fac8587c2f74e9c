/*
 * Draws a horizontal seek bar: a background track, a cached-progress bar, a current-progress bar
 * and a circular thumb, all centred vertically in the view. Attributes are read once in the
 * constructor, and the thumb mode picks between a single-colour thumb and a two-ring thumb.
 * onMeasure fixes the height, computes the range the thumb centre may take, and places the thumb
 * from the current progress the first time. onDraw paints in that mode, and touch events drag the
 * thumb within the range while a listener receives the thumb position and a progress value derived
 * from it. setProgressCurrent moves the thumb only while no drag is in progress.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.common.R;

/**
 * A simple bar.
 *
 */

public class CloudSdkSeekBar extends View {


    /**
     * Shared by the background, cache and current-progress bars; each draw resets its colour and
     * shader before drawing a bar.
     */
    private Paint mPaintProgress;


    /**
     * Used for every thumb circle; its colour is set right before each circle is drawn.
     */
    private Paint mPaintThumb;


    /**
     * the color of background
     */
    private int mColorBackground;


    /**
     * the color of thumb when not touch
     */
    private int mColorThumb;

    /**
     * the color of current progress
     */
    private int mColorProgress;

    /**
     * the color of cached progress
     */
    private int mColorCacheProgress;

    /**
     * Values of mProgressThumbColorMode that onMeasure and onDraw switch on; any other value draws
     * nothing and leaves the thumb range at zero.
     */
    private final int MODE_SINGLE_COLOR = 1;
    private final int MODE_DOUBLE_COLOR = 2;

    /**
     * progress thumb mode
     */
    private int mProgressThumbColorMode;
    /**
     * Values for mProgressColorMode; the draw methods compare with the literal 2, which turns the
     * current-progress bar into a gradient.
     */
    private final int MODE_PROGRESS_SINGLE_COLOR = 1;
    private final int MODE_PROGRESS_GRADIENT_COLOR = 2;

    /**
     * progress color mdoe
     */
    private int mProgressColorMode;
    /**
     * inner color of thumb when not touch
     */
    private int mColorThumbInner;
    /**
     * outside color of thumb when not touch
     */
    private int mColorThumbOutside;
    /**
     * inner color of thumb when drag thumb
     */
    private int mColorThumbDragInner;
    /**
     * outside color of thumb when drag thumb
     */
    private int mColorThumbDragOutside;

    /**
     * progress color start
     */
    private int mColorProgressColorStart;

    /**
     * progress color end
     */
    private int mColorProgressColorEnd;

    /**
     * total progress
     */
    private long mProgressTotal;

    /**
     * the progress cache
     */
    private long mProgressCache;

    /**
     * current progress location
     */
    private long mProgressCurrent;

    /**
     * is drawable the progress or not
     */
    private boolean mDrawable;

    /**
     * height of progress
     */
    private float mProgressHeight;

    /**
     * radius of thumb
     */
    private float mProgressThumbRadius;

    /**
     * inner radius of thumb
     */
    private float mProgressInnerRadius;

    /**
     * outside radius of thumb
     */
    private float mProgressOutsideRadius;

    /**
     * drag inner radius of thumb
     */
    private float mProgressDragInnerRadius;

    /**
     * drag outside radius of thumb
     */
    private float mProgressDragOutsideRadius;

    /**
     * corner radius of progress
     */
    private float mProgressCorner;

    /**
     * center x value of progress end
     */
    private float mThumbCenterEndX;

    /**
     * center x value of progress start
     */
    private float mThumbCenterStartX;

    /**
     * thumb center x value of current
     */
    private float mThumbCurrentCenterX = 0f;

    /**
     * is touching thumb
     */
    private boolean mIsTouchThumb;


    /**
     * touch thumb drag able
     */
    private boolean mThumbDragAble = true;


    /**
     * Notified on down, move and up/cancel; may be null, and every call site checks for that.
     */
    private OnThumbDragListener mOnThumbDragListener;

    /**
     * Raw pixels, not dp, of extra slack on each side of the thumb when deciding whether a down
     * event grabs it.
     */
    private static final int THUMB_OFFSET_X = 20;


    public CloudSdkSeekBar(Context context) {
        // Chains to the three-argument constructor with no attributes, so every value comes from
        // the defaults in init.
        this(context, null);
    }

    public CloudSdkSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudSdkSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read before the paints are built; neither step knows the view size, so
        // the thumb position stays 0 until onMeasure.
        init(attrs);
        initPaints();
    }

    /**
     * initialize the attrs
     *
     * @param attrs
     */
    private void init(AttributeSet attrs) {

        // Each read below supplies its own default for when the attribute is not set.
        TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CloudSdkSeekBar);

        mColorBackground = mTypedArray.getColor(R.styleable.CloudSdkSeekBar_cloud_sdk_seek_bar_background_color, Color.parseColor("#339EACC8"));
        mColorThumb = mTypedArray.getColor(R.styleable.CloudSdkSeekBar_cloud_sdk_seek_bar_thumb_color, Color.parseColor("#5685E4"));
        mColorProgress = mTypedArray.getColor(R.styleable.CloudSdkSeekBar_cloud_sdk_seek_bar_progress_color, Color.parseColor("#5685E4"));
        mColorCacheProgress = mTypedArray.getColor(R.styleable.CloudSdkSeekBar_cloud_sdk_seek_bar_cache_progress_color, Color.parseColor("#335685E4"));

        mColorThumbInner = mTypedArray.getColor(R.styleable.CloudSdkSeekBar_cloud_sdk_seek_bar_thumb_inner_color, Color.parseColor("#5685E4"));
        mColorThumbOutside = mTypedArray.getColor(R.styleable.CloudSdkSeekBar_cloud_sdk_seek_bar_thumb_outside_color, Color.parseColor("#4D5685E4"));
        mColorThumbDragInner = mTypedArray.getColor(R.styleable.CloudSdkSeekBar_cloud_sdk_seek_bar_thumb_drag_inner_color, Color.parseColor("#5685E4"));
        mColorThumbDragOutside = mTypedArray.getColor(R.styleable.CloudSdkSeekBar_cloud_sdk_seek_bar_thumb_drag_outside_color, Color.parseColor("#995685E4"));

        mColorProgressColorStart = mTypedArray.getColor(R.styleable.CloudSdkSeekBar_cloud_sdk_seek_bar_progress_color_start, Color.parseColor("#6AC1FF"));
        mColorProgressColorEnd = mTypedArray.getColor(R.styleable.CloudSdkSeekBar_cloud_sdk_seek_bar_progress_color_end, Color.parseColor("#338CFF"));

        // Read as int and widened to long; the progress fractions elsewhere are computed in float.
        mProgressTotal = mTypedArray.getInt(R.styleable.CloudSdkSeekBar_cloud_sdk_seek_bar_progress_total, 100);
        mProgressCurrent = mTypedArray.getInt(R.styleable.CloudSdkSeekBar_cloud_sdk_seek_bar_progress_current, 0);
        // When false, onTouchEvent consumes every event without moving the thumb or calling the
        // listener.
        mDrawable = mTypedArray.getBoolean(R.styleable.CloudSdkSeekBar_cloud_sdk_seek_bar_drawable, true);

        // Dimensions come back in pixels; the defaults go through dp2Px, so they are truncated to
        // whole pixels.
        mProgressHeight = mTypedArray.getDimension(R.styleable.CloudSdkSeekBar_cloud_sdk_seek_bar_progress_height, dp2Px(2));

        mProgressThumbRadius = mTypedArray.getDimension(R.styleable.CloudSdkSeekBar_cloud_sdk_seek_bar_thumb_radius, dp2Px(5));

        mProgressInnerRadius = mTypedArray.getDimension(R.styleable.CloudSdkSeekBar_cloud_sdk_seek_bar_thumb_inner_radius, dp2Px(5));
        mProgressOutsideRadius = mTypedArray.getDimension(R.styleable.CloudSdkSeekBar_cloud_sdk_seek_bar_thumb_outside_radius, dp2Px(8));

        mProgressDragInnerRadius = mTypedArray.getDimension(R.styleable.CloudSdkSeekBar_cloud_sdk_seek_bar_thumb_drag_inner_radius, dp2Px(5));
        mProgressDragOutsideRadius = mTypedArray.getDimension(R.styleable.CloudSdkSeekBar_cloud_sdk_seek_bar_thumb_drag_outside_radius, dp2Px(8));

        // A corner of 0 gives square bar ends.
        mProgressCorner = mTypedArray.getDimension(R.styleable.CloudSdkSeekBar_cloud_sdk_seek_bar_progress_corner, 0);
        // 1 selects the single-colour thumb, 2 the two-ring thumb; both mode values default to 1.
        mProgressThumbColorMode = mTypedArray.getInt(R.styleable.CloudSdkSeekBar_cloud_sdk_seek_bar_thumb_color_mode, 1);
        mProgressColorMode = mTypedArray.getInt(R.styleable.CloudSdkSeekBar_cloud_sdk_seek_bar_progress_color_mode, 1);

        // Releases the array only after every attribute has been read.
        mTypedArray.recycle();

    }


    /**
     * initialize paints
     */
    private void initPaints() {

        // No style is set, so bars and thumbs are drawn filled.
        mPaintProgress = new Paint();
        mPaintProgress.setAntiAlias(true);
        mPaintProgress.setDither(true);

        mPaintThumb = new Paint();
        mPaintThumb.setAntiAlias(true);
        mPaintThumb.setDither(true);


    }


    protected int dp2Px(float dpValue) {
        // Truncates toward zero: 2 dp at a density of 2.625 is 5.25 px, returned as 5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getContext().getResources().getDisplayMetrics());
    }

    protected int sp2Px(float spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getContext().getResources().getDisplayMetrics());
    }

    protected int px2dip(float pxValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds by adding 0.5 before truncating: 10 px at density 3 gives 3.33 + 0.5, so 3.
        return (int) (pxValue / scale + 0.5f);
    }

    protected int px2sp(float pxValue) {
        final float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        // Same rounding as px2dip but uses the font scale, so user text-size settings change the
        // result.
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * draw progress in double color mode
     *
     * @param canvas
     */
    protected void drawProgressDoubleColorMode( Canvas canvas) {
        // draw background
        mPaintProgress.setColor(mColorBackground);
        // The shader must be cleared because the current-progress step may have left a gradient on
        // the shared paint from the previous frame.
        mPaintProgress.setShader(null);
        // Despite the name, this is the smallest of the four ring radii; it is how far the track
        // extends past each end of the thumb range. Radii 5, 8, 5, 8 give 5.
        float maxThumbRadius = Math.min(Math.min(mProgressInnerRadius, mProgressOutsideRadius), Math.min(mProgressDragInnerRadius, mProgressDragOutsideRadius));
        RectF mRectFBackground = new RectF();
        mRectFBackground.left = mThumbCenterStartX - maxThumbRadius;
        // Half the measured height (the shift halves it) minus half the bar height centres the bar
        // vertically.
        mRectFBackground.top = (getMeasuredHeight() >> 1) - mProgressHeight / 2;
        mRectFBackground.right = mThumbCenterEndX + maxThumbRadius;
        mRectFBackground.bottom = (getMeasuredHeight() >> 1) + mProgressHeight / 2;
        // Background, cache and current progress are drawn in that order, so each later bar covers
        // the earlier ones.
        canvas.drawRoundRect(mRectFBackground, mProgressCorner, mProgressCorner, mPaintProgress);

        // draw progress cache
        mPaintProgress.setColor(mColorCacheProgress);
        mPaintProgress.setShader(null);
        RectF mRecFCache = new RectF();
        mRecFCache.left = mThumbCenterStartX - maxThumbRadius;
        mRecFCache.top = (getMeasuredHeight() >> 1) - mProgressHeight / 2;
        // The cache bar scales the full track length, overhangs included, by cache/total. With
        // start 8, end 208 and overhang 5 the track runs from 3 to 213; a cache of 50 of 100 ends
        // at 3 + 210 × 0.5 = 108.
        mRecFCache.right = mThumbCenterStartX - maxThumbRadius + (mThumbCenterEndX - mThumbCenterStartX + maxThumbRadius * 2) * mProgressCache / mProgressTotal;
        mRecFCache.bottom = (getMeasuredHeight() >> 1) + mProgressHeight / 2;
        canvas.drawRoundRect(mRecFCache, mProgressCorner, mProgressCorner, mPaintProgress);

        // draw current progress
        mPaintProgress.setColor(mColorProgress);
        RectF mRectFProgress = new RectF();
        mRectFProgress.left = mThumbCenterStartX - maxThumbRadius;
        mRectFProgress.top = (getMeasuredHeight() >> 1) - mProgressHeight / 2;
        // The current bar ends at the thumb centre rather than at a fraction of the progress, so
        // it follows the thumb during a drag.
        mRectFProgress.right = mThumbCurrentCenterX;
        mRectFProgress.bottom = (getMeasuredHeight() >> 1) + mProgressHeight / 2;
        // In gradient mode the gradient spans from the bar's left edge to the thumb centre, so its
        // full colour range always fits the filled part; otherwise the plain colour set above is
        // used.
        mPaintProgress.setShader(mProgressColorMode == 2 ? new
                LinearGradient(mRectFProgress.left, mRectFProgress.top, mRectFProgress.right, mRectFProgress.top,
                mColorProgressColorStart,
                mColorProgressColorEnd,
                Shader.TileMode.MIRROR) : null);
        canvas.drawRoundRect(mRectFProgress, mProgressCorner, mProgressCorner, mPaintProgress);
    }

    /**
     * draw progress in single color mode
     *
     * @param canvas
     */
    protected void drawProgressSingleColorMode( Canvas canvas) {
        // draw background
        mPaintProgress.setColor(mColorBackground);
        mPaintProgress.setShader(null);
        RectF mRectFBackground = new RectF();
        // The same geometry as the two-ring mode, but the overhang past the thumb range is the
        // single thumb radius.
        mRectFBackground.left = mThumbCenterStartX - mProgressThumbRadius;
        mRectFBackground.top = (getMeasuredHeight() >> 1) - mProgressHeight / 2;
        mRectFBackground.right = mThumbCenterEndX + mProgressThumbRadius;
        mRectFBackground.bottom = (getMeasuredHeight() >> 1) + mProgressHeight / 2;
        canvas.drawRoundRect(mRectFBackground, mProgressCorner, mProgressCorner, mPaintProgress);

        // draw progress cache
        mPaintProgress.setColor(mColorCacheProgress);
        mPaintProgress.setShader(null);
        RectF mRecFCache = new RectF();
        mRecFCache.left = mThumbCenterStartX - mProgressThumbRadius;
        mRecFCache.top = (getMeasuredHeight() >> 1) - mProgressHeight / 2;
        // For example, start 10, end 290 and radius 10 give a track from 0 to 300; a cache of 25
        // of 100 ends at 75.
        mRecFCache.right = mThumbCenterStartX - mProgressThumbRadius + (mThumbCenterEndX - mThumbCenterStartX + mProgressThumbRadius * 2) * mProgressCache / mProgressTotal;
        mRecFCache.bottom = (getMeasuredHeight() >> 1) + mProgressHeight / 2;
        canvas.drawRoundRect(mRecFCache, mProgressCorner, mProgressCorner, mPaintProgress);

        // draw current progress
        mPaintProgress.setColor(mColorProgress);
        RectF mRectFProgress = new RectF();
        mRectFProgress.left = mThumbCenterStartX - mProgressThumbRadius;
        mRectFProgress.top = (getMeasuredHeight() >> 1) - mProgressHeight / 2;
        mRectFProgress.right = mThumbCurrentCenterX;
        mRectFProgress.bottom = (getMeasuredHeight() >> 1) + mProgressHeight / 2;
        mPaintProgress.setShader(mProgressColorMode == 2 ? new
                LinearGradient(mRectFProgress.left, mRectFProgress.top, mRectFProgress.right, mRectFProgress.top,
                mColorProgressColorStart,
                mColorProgressColorEnd,
                Shader.TileMode.MIRROR) : null);
        canvas.drawRoundRect(mRectFProgress, mProgressCorner, mProgressCorner, mPaintProgress);
    }

    /**
     * draw thumb in double color mode
     *
     * @param canvas
     */
    protected void drawThumbDoubleColorMode( Canvas canvas) {
        // While the thumb is held, the drag colours and radii replace the resting ones.
        if (mIsTouchThumb) {
            mPaintThumb.setColor(mColorThumbDragOutside);
            // The larger radius is always drawn first with the outside colour and the smaller on
            // top with the inner colour, whichever attribute holds the larger value, so a ring
            // remains visible.
            canvas.drawCircle(mThumbCurrentCenterX, getMeasuredHeight() >> 1, Math.max(mProgressDragOutsideRadius, mProgressDragInnerRadius), mPaintThumb);
            mPaintThumb.setColor(mColorThumbDragInner);
            canvas.drawCircle(mThumbCurrentCenterX, getMeasuredHeight() >> 1, Math.min(mProgressDragOutsideRadius, mProgressDragInnerRadius), mPaintThumb);
        } else {
            mPaintThumb.setColor(mColorThumbOutside);
            canvas.drawCircle(mThumbCurrentCenterX, getMeasuredHeight() >> 1, Math.max(mProgressOutsideRadius, mProgressInnerRadius), mPaintThumb);
            mPaintThumb.setColor(mColorThumbInner);
            canvas.drawCircle(mThumbCurrentCenterX, getMeasuredHeight() >> 1, Math.min(mProgressOutsideRadius, mProgressInnerRadius), mPaintThumb);
        }
    }

    /**
     * draw thumb in single color mode
     *
     * @param canvas
     */
    protected void drawThumbSingleColorMode( Canvas canvas) {
        mPaintThumb.setColor(mColorThumb);
        // A single filled circle centred on the thumb position and the view's vertical middle.
        canvas.drawCircle(mThumbCurrentCenterX, getMeasuredHeight() >> 1, mProgressThumbRadius, mPaintThumb);
    }

    public long getProgressCache() {
        // Already clamped to [0, total] by setCacheProgress.
        return mProgressCache;
    }

    public long getProgressCurrent() {
        // Reflects only setProgressCurrent or the XML value; dragging the thumb does not change
        // it.
        return mProgressCurrent;
    }

    public long getProgressTotal() {
        return mProgressTotal;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A mode other than 1 or 2 draws nothing at all.
        switch (mProgressThumbColorMode) {
            case MODE_SINGLE_COLOR:
                drawProgressSingleColorMode(canvas);
                drawThumbSingleColorMode(canvas);
                break;
            case MODE_DOUBLE_COLOR:
                drawProgressDoubleColorMode(canvas);
                drawThumbDoubleColorMode(canvas);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each side uses the larger of its start and absolute padding, whatever the layout
        // direction.
        int mPaddingLeft = Math.max(getPaddingStart(), getPaddingLeft());
        int mPaddingRight = Math.max(getPaddingEnd(), getPaddingRight());
        int mPaddingTop = getPaddingTop();
        int mPaddingBottom = getPaddingBottom();

        // The largest of the four ring radii, so the measured height fits either the resting or
        // the dragging thumb.
        float progressMaxRadius = Math.max(Math.max(mProgressInnerRadius, mProgressOutsideRadius), Math.max(mProgressDragInnerRadius, mProgressDragOutsideRadius));
        float maxRadius = mProgressThumbColorMode == 1 ? mProgressThumbRadius * 2
                : mProgressThumbColorMode == 2 ? progressMaxRadius * 2 : 0;


        // Height is forced to exactly padding plus the larger of the thumb diameter and the bar
        // height, ignoring the parent's height spec. For example, 16 px rings, a 4 px bar and 2 px
        // top and bottom padding give 4 + 32 = 36 px. Width is passed through unchanged.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(mPaddingTop + mPaddingBottom + (int) Math.max(maxRadius, mProgressHeight), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        switch (mProgressThumbColorMode) {
            case MODE_SINGLE_COLOR:
                // The thumb centre range is inset by the radius plus padding so the thumb stays
                // inside the view at either end; width 300, radius 10 and no padding give 10 to
                // 290.
                mThumbCenterStartX = mProgressThumbRadius + mPaddingLeft;
                mThumbCenterEndX = getMeasuredWidth() - mProgressThumbRadius - mPaddingRight;
                break;
            case MODE_DOUBLE_COLOR:
                mThumbCenterStartX = progressMaxRadius + mPaddingLeft;
                mThumbCenterEndX = getMeasuredWidth() - progressMaxRadius - mPaddingRight;
                break;
            default:
                break;
        }

        // Zero means the thumb has not been placed yet, so it is placed from the current progress.
        // Any other value is kept across measures.
        if (mThumbCurrentCenterX == 0f) {
            // For example, start 10, end 290 and current 25 of 100 give 10 + 280 × 25 / 100 = 80.
            mThumbCurrentCenterX = mThumbCenterStartX + (mThumbCenterEndX - mThumbCenterStartX) * (mProgressCurrent) / mProgressTotal;
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDrawable) {
            // Returning true still claims the gesture, so a disabled bar keeps the events from
            // reaching views behind it.
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Lets click listeners and accessibility services see the press.
                performClick();
                float x = event.getX();
                // The test uses mProgressThumbRadius in both modes. With centre 80 and radius 10,
                // a down at x strictly between 50 and 110 grabs the thumb.
                boolean touchStartX = x-THUMB_OFFSET_X < mThumbCurrentCenterX + mProgressThumbRadius && x+THUMB_OFFSET_X > mThumbCurrentCenterX - mProgressThumbRadius;
                // A down away from the thumb clears the drag state, so tapping the track does not
                // move the thumb.
                mIsTouchThumb = touchStartX;
                postInvalidate();
                if (mOnThumbDragListener != null) {
                    // The reported progress is derived from the thumb position and truncated to
                    // long. With centre 80, start 10, end 290 and total 100, this gives 25.
                    mOnThumbDragListener.onClickDown(mThumbCurrentCenterX, getMeasuredHeight() >> 1, (long) (mProgressTotal * (mThumbCurrentCenterX - mThumbCenterStartX) / (mThumbCenterEndX - mThumbCenterStartX)));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored unless the down grabbed the thumb. Turning dragging off
                // mid-gesture stops movement, but the thumb keeps its held colours until the
                // gesture ends.
                if (!mIsTouchThumb || !mThumbDragAble) {
                    return true;
                }
                float moveX = event.getX();
                // Keeps the thumb centre within [start, end], whatever the finger position.
                if (moveX < mThumbCenterStartX) {
                    mThumbCurrentCenterX = mThumbCenterStartX;
                } else {
                    mThumbCurrentCenterX = Math.min(moveX, mThumbCenterEndX);
                }
                postInvalidate();
                if (mOnThumbDragListener != null) {
                    mOnThumbDragListener.onClickMove(mThumbCurrentCenterX, getMeasuredHeight() >> 1, (long) (mProgressTotal * (mThumbCurrentCenterX - mThumbCenterStartX) / (mThumbCenterEndX - mThumbCenterStartX)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both end the drag and report the final derived progress.
                // mProgressCurrent is not changed here, so the caller has to set it if the value
                // should stick.
                mIsTouchThumb = false;
                postInvalidate();
                if (mOnThumbDragListener != null) {
                    mOnThumbDragListener.onClickUp(mThumbCurrentCenterX, getMeasuredHeight() >> 1, (long) (mProgressTotal * (mThumbCurrentCenterX - mThumbCenterStartX) / (mThumbCenterEndX - mThumbCenterStartX)));
                }
                break;
            default:
                break;
        }
        // Claiming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * set current progress cache
     *
     * @param mProgressCache long
     */
    public void setCacheProgress(long mProgressCache) {
        // Clamped to [0, total] using the total in effect now; a later setProgressTotal does not
        // re-clamp it.
        mProgressCache = mProgressCache < 0 ? 0 : Math.min(mProgressCache, mProgressTotal);
        this.mProgressCache = mProgressCache;
        postInvalidate();
    }

    /**
     * set OnThumbDragListener
     *
     * @param mOnThumbDragListener OnThumbDragListener
     */
    public void setOnThumbDragListener(OnThumbDragListener mOnThumbDragListener) {
        this.mOnThumbDragListener = mOnThumbDragListener;
    }

    /**
     * set current progress
     *
     * @param mProgressCurrent long
     */
    public void setProgressCurrent(long mProgressCurrent) {
        // For example, with a total of 100, -5 becomes 0 and 150 becomes 100.
        mProgressCurrent = mProgressCurrent < 0 ? 0 : Math.min(mProgressCurrent, mProgressTotal);
        this.mProgressCurrent = mProgressCurrent;
        // While a drag is in progress the thumb stays under the finger. Before the first measure,
        // start and end are both 0, so the centre becomes 0 and onMeasure then places it.
        if (!mIsTouchThumb) {
            mThumbCurrentCenterX = mThumbCenterStartX + (mThumbCenterEndX - mThumbCenterStartX) * (mProgressCurrent) / mProgressTotal;
        }
        postInvalidate();
    }

    /**
     * set thumb is drag able or not
     *
     * @param thumbDragAble is drag able or not
     */
    public void setThumbDragAble(boolean thumbDragAble) {
        // Checked only on move events; a down can still grab the thumb and report it.
        mThumbDragAble = thumbDragAble;
    }

    /**
     * set the total value of progress
     *
     * @param mProgressTotal long
     */
    public void setProgressTotal(long mProgressTotal) {
        // Not clamped and not redrawn here; the thumb does not move until the next
        // setProgressCurrent, although the cache bar uses the new total on the next draw.
        this.mProgressTotal = mProgressTotal;
    }

    /**
     * interface of OnThumbDragListener
     */
    public interface OnThumbDragListener {

        /**
         * x is the thumb centre, y is half the view height, and progress is derived from the thumb
         * position, not from mProgressCurrent.
         */
        void onClickDown(float x, float y, long progress);

        /**
         * Called only while a grabbed thumb is being dragged and dragging is allowed.
         */
        void onClickMove(float x, float y, long progress);

        /**
         * Called on both up and cancel, after the drag state has been cleared.
         */
        void onClickUp(float x, float y, long progress);
    }

}
