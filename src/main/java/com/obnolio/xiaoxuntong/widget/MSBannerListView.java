/*
 * A ListView that takes over a touch gesture only once it proves mainly vertical, leaving
 * horizontal drags to its child views. It passes touch events to an optional AdTouchListener.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

import com.obnolio.xiaoxuntong.ad.AdTouchListener;

public class MSBannerListView extends ListView {
	private GestureDetector gestureDetector;
	private AdTouchListener actionUpListener;
	public MSBannerListView(Context context) {
		this(context, null);
	}
	public MSBannerListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public MSBannerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 初始化手势识别　注意HorizontalScrollListener内部类的实现
		gestureDetector = new GestureDetector(context,new HorizontalScrollListener());
		setFadingEdgeLength(0);// 去除拉滚动条时的阴影效果
	}
	public AdTouchListener getiActionUpListener() {
		return actionUpListener;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// super still runs so the list keeps tracking the gesture, but its answer is ignored;
		// whether to intercept comes from the gesture detector alone.
		super.onInterceptTouchEvent(ev);
		if(actionUpListener != null) {
			// Every event that passes through interception is forwarded, whatever its action.
			actionUpListener.onTouch(ev);
		}
		// 把touch事件交给手势识别处理
		return gestureDetector.onTouchEvent(ev);
	} 
	
	@Override
	// 手指抬起时通知监听器
	public boolean onTouchEvent(MotionEvent ev) {
		// Only ACTION_UP is forwarded here.
		if(actionUpListener != null && ev.getAction() == MotionEvent.ACTION_UP) {
			actionUpListener.onTouch(ev);
		}
		return super.onTouchEvent(ev);
	}

	public void setiActionUpListener(AdTouchListener actionUpListener) {
		this.actionUpListener = actionUpListener;
	}
	class HorizontalScrollListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * 注意这里实现的是onScroll方法
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			boolean result = false;
			// Intercepts once vertical travel equals or exceeds horizontal travel. For example,
			// distanceX 10 and distanceY 4 returns false, so the child keeps the events, while
			// distanceX 4 and distanceY 10 lets the list scroll.
			if (Math.abs(distanceY) >= Math.abs(distanceX)) {
				result = true;
			}
			return result;
		}
	}
	
	
}
