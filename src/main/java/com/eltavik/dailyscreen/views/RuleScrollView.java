/*
 * A HorizontalScrollView that flings at half speed, forwards every scroll change to a
 * ScrollViewListener, and can run a slow, time-driven scroll through RulerScroll.
 * smoothScrollBySlow primes the scroller and invalidates. computeScroll then sets the absolute
 * scroll position from the scroller each frame and posts another invalidate until the scroller
 * finishes, optionally reporting each step to a ScrollToXLinstener. stopScroll only ends that slow
 * scroll.
 */
package com.eltavik.dailyscreen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可以监听滚动的 HorizontalScrollView
 */
public class RuleScrollView extends HorizontalScrollView{
	private ScrollViewListener scrollViewListener = null;
	private RulerScroll mScroller;

	private boolean isScrollerToX = false;//是否回调 scrollToXLinstener
	private boolean isStartAnim = false;//是否正在滚动动画

	private ScrollToXLinstener scrollToXLinstener;

	public boolean isStartAnim() {
		return isStartAnim;
	}


	public RuleScrollView(Context context) {
		this(context, null);
		mScroller = new RulerScroll(context);

	}

	public RuleScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mScroller = new RulerScroll(context);
	}

	public RuleScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new RulerScroll(context);
	}

	// 设置滑动接口的回调
	public interface ScrollViewListener {
		void onScrollChanged(HorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	/**
	 * 惯性滑动，速度减半
	 */
	@Override
	public void fling(int velocityX) {
		// Integer halving truncates toward zero: 3001 px/s becomes 1500, and -3001 becomes -1500.
		super.fling(velocityX/2);
	}

	//平滑滚动慢点
	public void smoothScrollBySlow( int dx, int dy,int duration,boolean isScrollerToX) {
		isStartAnim = true;
		this.isScrollerToX = isScrollerToX;
		mScroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
		invalidate();//这句必须加上会执行 computeScroll
	}

	//平滑滚动慢点-监听方法
	public void smoothScrollBySlow( int dx, int dy,int duration,boolean isScrollerToX,ScrollToXLinstener scrollToXLinstener) {
		isStartAnim = true;
		this.scrollToXLinstener = scrollToXLinstener;
		this.isScrollerToX = isScrollerToX;
		mScroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
		invalidate();//这句必须加上会执行 computeScroll
	}

	//scroller.startScroll()只会改变scroller的值,而不会改变View的位置,因此我们需要重写View中的computeScroll()方法,
	// 来真正实现View的移动,而View的invalidate()和postinvalidate()都可以调用computeScroll().
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {//回去滑的值
			//返回 false ：表示滑行完毕
			//返回 true ：表示滑行轨迹上的点没有走完
			if(isScrollerToX && scrollToXLinstener!=null){//这边相减会有负值，后面的地方需要 判断正负
				// The step is taken before scrollTo, as the target minus the position still shown:
				// a target of 55 against a current 40 reports 15.
				scrollToXLinstener.scrollX((int) mScroller.getCurrX() - getScrollX());
			}
			// Absolute positioning works here because HorizontalScrollView keeps its own scroll
			// offset, unlike the step-based RecyclerView version.
			scrollTo((int) mScroller.getCurrX(),  (int) mScroller.getCurrY());//改变位置
			postInvalidate();//重新的绘制
		}
		super.computeScroll();
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {

		this.scrollViewListener = scrollViewListener;
	}

	/**
	 * view滚动时会调用该方法，我们在该方法中处理想要的事件
	 */
	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	public interface ScrollToXLinstener {
		void scrollX(int x);
	}

	public void stopScroll(){
		// Unlike the RecyclerView version, this does not stop a fling in progress; it only
		// finishes the scroller, so computeScroll stops stepping.
		isStartAnim = false;
		scrollToXLinstener = null;
		mScroller.setFinish(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

	}

}
