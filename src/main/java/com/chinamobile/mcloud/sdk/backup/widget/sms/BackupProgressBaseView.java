/*
 * A FrameLayout header for SMS backup. It inflates a layout holding a ring progress view, a
 * percentage text with a suffix, a state label, a centred tips text, a completion tick and a mask.
 * Each display setter sets the ring's sweep from a fixed start angle of 270, and most of them
 * first undo the label translation, scale and colour that the finish animation leaves behind.
 * setFinishWithAnimate fills the ring and calls startAnimate. That animation slides the mask, then
 * lifts and enlarges the label toward the ring while the tick fades and the text darkens, and
 * calls AnimatorFinishCallback on the final frame.
 */
package com.chinamobile.mcloud.sdk.backup.widget.sms;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;

public class BackupProgressBaseView extends FrameLayout {
    private static final String TAG="BackupProgressBaseView";

    public interface AnimatorFinishCallback{
        void onFinish();
    }
    private TextView mTvState,mTvProgress,mTvProgressSuffix;
    private ViewGroup mProgressParent;
    private ImageView mIvComplete;
    private NewBackProgressView2 mProgressView;
    /**
     * Holds the last lift applied to the label and tick during the animation.
     */
    private float mTranslationY;
    /**
     * Vertical distance from the ring group's centre to the label's centre; 0 means it has not
     * been measured yet.
     */
    private float mHOffset;
    /**
     * How far the mask slides, taken from the tick's width the first time the animation runs.
     */
    private float mVOffset;
    private TextView mTvCenterTips;
    private View mMaskView;
    private AnimatorSet mAnimatorSet;
    private boolean mIsAnimating=false;
    private AnimatorFinishCallback mAnimatorFinishCallback;

    public BackupProgressBaseView(Context context) {
        this(context,null);
    }

    public BackupProgressBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.backup_common_header, null);
        mTvProgress = view.findViewById(R.id.opration_progress);
        mTvState = view.findViewById(R.id.tvState);
        mProgressView = view.findViewById(R.id.opration_progress_view);
        mTvProgressSuffix = view.findViewById(R.id.tv_mini_text);
        mProgressParent = view.findViewById(R.id.progressParent);
        mIvComplete = view.findViewById(R.id.iv_complete);
        mMaskView = view.findViewById(R.id.maskView);
        mTvCenterTips = view.findViewById(R.id.tvCenterState);
        // The 5dp default is used only when XML attributes are present but ring_radiu is not set;
        // a view built from code keeps the ring view's own radius.
        int defaultRingRadius= SystemUtil.dip2px(context, 5);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BackupProgressBaseView);
            float ringRadius = typedArray.getDimension(R.styleable.BackupProgressBaseView_ring_radiu, defaultRingRadius);
            typedArray.recycle();
            mProgressView.setRingRadius((int) ringRadius);
        }

        // The centres are measured after layout because positions and heights are 0 before it. For
        // example, a ring group at y=100 with height 200 centres at 200, and a label at y=320 with
        // height 40 centres at 340, so mHOffset is 140 and the label is later lifted 140px onto
        // the ring.
        mTvState.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                mProgressParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                float progressY = mProgressParent.getY() +mProgressParent.getHeight()/ 2;
                float tipsY = mTvState.getY()+ mTvState.getHeight() / 2;
                mHOffset = tipsY - progressY;
            }
        });
        addView(view);
    }


    public AnimatorFinishCallback getmAnimatorFinishCallback() {
        return mAnimatorFinishCallback;
    }

    public boolean isIsAnimating() {
        return mIsAnimating;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops further frames for a detached view. The flag is cleared directly
        // because the final frame that normally clears it may never run.
        if(mAnimatorSet!=null){
            mAnimatorSet.cancel();
        }
        mIsAnimating=false;
    }

    /**
     * Last accepted integer progress, used to drop backward updates that keep the same state text.
     */
    int prePregress;

    public void setFinishWithAnimate(String finishTips){
        // The ring group is hidden and the label reset to its resting look before startAnimate.
        // The label must be visible there because the animation moves and scales it.
        mProgressParent.setVisibility(View.INVISIBLE);
        mTvState.setVisibility(VISIBLE);
        mTvState.setTranslationY(0);
        mTvState.setScaleX(1);
        mTvState.setScaleY(1);
        mTvState.setTextColor(ContextCompat.getColor(getContext(), R.color.main_black_text_color_70));
        mTvState.setText(finishTips);

        float startAngle = 270;
        float sweep = 360;
        mProgressView.setParams(startAngle,sweep);
        mProgressView.invalidate();
        startAnimate();
    }

    public void setFinishWithStatus(String progress, String state, String mini_text) {
        mProgressParent.setVisibility(View.VISIBLE);
        mTvState.setVisibility(VISIBLE);
        mTvCenterTips.setVisibility(GONE);
        mTvState.setText(state);
        mTvState.setTranslationY(0);
        mTvState.setScaleX(1);
        mTvState.setScaleY(1);
        mTvState.setTextColor(ContextCompat.getColor(getContext(), R.color.main_black_text_color_70));

        mTvProgress.setText(progress);
        mTvProgressSuffix.setText(mini_text);
        // Identical to the three-argument setProgressAndState except that the ring is drawn full.
        float startAngle = 270;
        float sweep = 360;
        mProgressView.setParams(startAngle,sweep);
        mProgressView.invalidate();
    }

    /**
     * 展示进度条+状态词
     */
    public void setProgressAndState(String progress, String state,String mini_text) {
        mProgressParent.setVisibility(View.VISIBLE);
        mTvState.setVisibility(VISIBLE);
        mTvCenterTips.setVisibility(GONE);
        mTvState.setText(state);
        mTvState.setTranslationY(0);
        mTvState.setScaleX(1);
        mTvState.setScaleY(1);
        mTvState.setTextColor(ContextCompat.getColor(getContext(), R.color.main_black_text_color_70));

        mTvProgress.setText(progress);
        mTvProgressSuffix.setText(mini_text);
        float startAngle = 270;
        // The ring stays empty whatever the progress string says, because text progress is not
        // converted into a sweep.
        float sweep = 0;
        mProgressView.setParams(startAngle,sweep);
        mProgressView.invalidate();
    }

    public void setProgressFinish(String tips){
        // The ring group and the label are both hidden, leaving only the centred tips at 22sp over
        // a full ring.
        mProgressParent.setVisibility(View.INVISIBLE);
        mTvState.setVisibility(View.INVISIBLE);
        mTvState.setTranslationY(0);
        mTvState.setScaleX(1);
        mTvState.setScaleY(1);
        mTvCenterTips.setVisibility(View.VISIBLE);
        mTvCenterTips.setText(tips);
        mTvCenterTips.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
        mTvCenterTips.setTextColor(ContextCompat.getColor(getContext(), R.color.main_black_text_color));

        float startAngle = 270;
        float sweep = 360;
        mProgressView.setParams(startAngle,sweep);
        mProgressView.invalidate();
    }

    /**
     * 进度0 状态词
     */
    public void setZeroAndState(String state){
        mProgressParent.setVisibility(View.VISIBLE);
        mTvState.setVisibility(VISIBLE);
        mTvCenterTips.setVisibility(GONE);
        mTvState.setText(state);
        mTvState.setTranslationY(0);
        mTvState.setScaleX(1);
        mTvState.setScaleY(1);
        mTvState.setTextColor(ContextCompat.getColor(getContext(), R.color.main_black_text_color_70));

        mTvProgress.setText("0");
        mTvProgressSuffix.setText("%");
        float startAngle = 270;
        float sweep = 0;
        mProgressView.setParams(startAngle,sweep);
        mProgressView.invalidate();
    }
    public void setProgressAndState(int progress, String state) {
        // A lower value with the same state text is ignored. For example, "backing up" at 40
        // followed by 35 is dropped, while a new state text at 35 is accepted and resets the
        // stored value.
        if(TextUtils.equals(mTvState.getText().toString(),state)&&progress<prePregress){
            return;
        }
        prePregress=progress;
        mProgressParent.setVisibility(View.VISIBLE);
        mTvState.setVisibility(VISIBLE);
        mTvCenterTips.setVisibility(GONE);
        mTvState.setText(state);
        mTvState.setTranslationY(0);
        mTvState.setScaleX(1);
        mTvState.setScaleY(1);
        mTvState.setTextColor(ContextCompat.getColor(getContext(), R.color.main_black_text_color_70));


        // Integer arithmetic maps percent to degrees: 25 gives 90 and 33 gives 118. Values over
        // 100 are capped below, so 150 gives 540, drawn as 360.
        int v = progress * 360 / 100;

        mTvProgress.setText(String.valueOf(progress));
        mTvProgressSuffix.setText("%");
        float startAngle = 270;
        float sweep = Math.min(360, v);
        mProgressView.setParams(startAngle,sweep);
        mProgressView.invalidate();
    }

    public void setState(String state) {
        // Only the label and the tips change here; the ring sweep and the progress text keep their
        // last values.
        mTvCenterTips.setVisibility(GONE);
        mTvState.setTranslationY(0);
        mTvState.setScaleX(1);
        mTvState.setScaleY(1);
        mTvState.setTextColor(ContextCompat.getColor(getContext(), R.color.main_black_text_color_70));
        mTvState.setText(state);
        mTvState.setVisibility(VISIBLE);
        mProgressView.invalidate();
    }

    public void setProgressAndState(String progress, String state) {
        // Supplies a fixed suffix text in place of the percent sign.
        setProgressAndState(progress,state,"张");
    }

    public void setOnlyState(String state) {
        setOnlyState(state,22,R.color.main_black_text_color);
    }

    public void setOnlyState(String state,float fontSize,@ColorRes int fontColor) {
        // Clears the progress texts and the label but leaves the ring group's visibility and sweep
        // as they were.
        mTvProgress.setText("");
        mTvProgressSuffix.setText("");
        mTvState.setText("");
        mTvCenterTips.setVisibility(View.VISIBLE);
        mTvCenterTips.setText(state);
        mTvCenterTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        mTvCenterTips.setTextColor(ContextCompat.getColor(getContext(), fontColor));
    }


    public void setmAnimatorFinishCallback(AnimatorFinishCallback mAnimatorFinishCallback) {
        this.mAnimatorFinishCallback = mAnimatorFinishCallback;
    }

    public void startAnimate() {
        mProgressParent.setVisibility(INVISIBLE);
        mIvComplete.setVisibility(View.VISIBLE);
        mMaskView.setVisibility(View.VISIBLE);
        mTvCenterTips.setVisibility(View.GONE);
        // Falls back to measuring here when the layout listener has not set the offset. An offset
        // that really is 0 is measured again on each call.
        if(mHOffset==0) {
            float progressY = mProgressParent.getY() + mProgressParent.getHeight() / 2;
            float tipsY = mTvState.getY() + mTvState.getHeight() / 2;
            mHOffset = tipsY - progressY;
        }
        if(mVOffset==0) {
            // Uses the tick's width as the slide distance; this stays 0, and the mask does not
            // move, while the tick has not been laid out.
            mVOffset = mIvComplete.getWidth();
        }

        // A new set is built on each call, and only the latest one is kept for
        // onDetachedFromWindow to cancel.
        mAnimatorSet = new AnimatorSet();
        ValueAnimator maskValueAnimator = ValueAnimator.ofFloat(0, 1);
        maskValueAnimator.setDuration(500);
        maskValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                // The mask moves right in proportion to the animated value. A 60px tick at 0.5
                // gives 30px; at 1 the mask returns to 0 and is hidden.
                float v1 = mVOffset * currentValue;
                mMaskView.setTranslationX(v1);
                mIsAnimating=true;
                if(currentValue ==1){
                    mMaskView.setTranslationX(0);
                    mMaskView.setVisibility(INVISIBLE);
                }
            }
        });


        ValueAnimator translatValueAnimator = ValueAnimator.ofFloat(0, 1);
        translatValueAnimator.setDuration(500);
        translatValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {


            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                // Scale grows from 1 to 1.5 while the label and tick rise by the same amount, up
                // to mHOffset. The tick's alpha falls from 1 to 0 over the same 500ms.
                float v = mHOffset * currentValue;
                mTranslationY = v;
                mTvState.setScaleX((float) (1+currentValue*0.5));
                mTvState.setScaleY((float) (1+currentValue*0.5));
                mTvState.setTranslationY(-mTranslationY);
                mIvComplete.setTranslationY(-mTranslationY);

                float cAlpha = 1 - currentValue;
                Log.i(TAG, "onAnimationUpdate currentValue: "+currentValue+" alpha:" + cAlpha);
                mIvComplete.setAlpha(cAlpha);
                // mIsAnimating is cleared here or on detach; the callback runs only on this
                // animator's final frame, after the tick is reset and hidden.
                if(currentValue ==1){
                    mIsAnimating=false;
                    mIvComplete.setAlpha(1);
                    mIvComplete.setTranslationY(0);
                    mIvComplete.setVisibility(INVISIBLE);
                    if(mAnimatorFinishCallback!=null){
                        mAnimatorFinishCallback.onFinish();
                    }
                }

            }
        });

        // The label colour moves from the 70% text colour to the full text colour, ending on the
        // colour the finished state keeps.
        Integer starColor = ContextCompat.getColor(getContext(),R.color.main_black_text_color_70);
        Integer endColor = ContextCompat.getColor(getContext(),R.color.main_black_text_color);
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),starColor,endColor);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTvState.setTextColor((Integer) animation.getAnimatedValue());
            }
        });
        valueAnimator.setDuration(500);

        // Lift and colour start together once the 500ms mask slide ends, so the whole sequence
        // takes about 1000ms.
        mAnimatorSet.play(translatValueAnimator).with(valueAnimator).after(maskValueAnimator);
        mAnimatorSet.start();
    }


}
