/*
 * Extends RecyclerView with a slow, time-driven scroll and with callbacks on scroll changes and
 * when scrolling settles. smoothScrollBySlow primes a RulerScroll and invalidates. Each
 * computeScroll then moves the list by the scroller's step with scrollBy and posts another
 * invalidate until the scroller is done, optionally passing each horizontal step to a
 * ScrollToXLinstener. stopScroll ends both this scroll and RecyclerView's own. When the scroll
 * state turns idle, the first and last visible adapter positions are worked out for the layout
 * manager's type and may go to a RuleScrollListener.
 */
package com.eltavik.dailyscreen.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

/**
 * RecyclerView
 */
public class RuleRecyclerView extends RecyclerView{
	private RuleRecyclerLintener ruleRecyclerLintener = null;

	/**
	 * Time-based position source for smoothScrollBySlow; the scroller never moves the view, so
	 * computeScroll reads it and applies the change itself.
	 */
	private RulerScroll mScroller;
	//是否回调 scrollToXLinstener
	private boolean isScrollerToX = false;
	//是否正在滚动动画
	private boolean isStartAnim = false;
	private RuleScrollListener ruleScrollListener;//滚动监听

	/**
	 * Receives each frame's horizontal step during a slow scroll. Only stopScroll clears it, so
	 * the four-argument smoothScrollBySlow reuses whatever listener an earlier call set.
	 */
	private ScrollToXLinstener scrollToXLinstener;

	/**
	 * True from the start of any slow scroll until stopScroll; reaching the end of the scroll does
	 * not reset it.
	 */
	public boolean isStartAnim() {
		return isStartAnim;
	}

	public void setRuleScrollListener(RuleScrollListener ruleScrollListener) {
		this.ruleScrollListener = ruleScrollListener;
	}

	public RuleRecyclerView(Context context) {
		super(context);
		mScroller = new RulerScroll(context);
	}

	public RuleRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		mScroller = new RulerScroll(context);
	}

	public RuleRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new RulerScroll(context);
	}

	//平滑滚动慢点
	public void smoothScrollBySlow(int dx, int dy, int duration,boolean isScrollerToX) {
		isStartAnim = true;
		this.isScrollerToX = isScrollerToX;
		mScroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
		invalidate();//这句必须加上会执行 computeScroll
	}

	//平滑滚动慢点-监听方法
	public void smoothScrollBySlow(int dx, int dy, int duration,boolean isScrollerToX,ScrollToXLinstener scrollToXLinstener) {
		isStartAnim = true;
		this.scrollToXLinstener = scrollToXLinstener;
		this.isScrollerToX = isScrollerToX;
		mScroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
		invalidate();//这句必须加上会执行 computeScroll
	}

	//scroller.startScroll()只会改变scroller的值,而不会改变View的位置,因此我们需要重写View中的computeScroll()方法,
	// 来真正实现View的移动,而View的invalidate()和postInvalidate()都可以调用computeScroll().
	@Override
	public void computeScroll() {
		// A RecyclerView keeps no absolute scroll position (scrollTo does nothing), so each frame
		// scrolls by the step from the scroller's previous point.
		long lastX = mScroller.getCurrX(), lastY = mScroller.getCurrY();
		// Each call advances the scroller to the current time. The call that reaches the end still
		// returns true, so the last step is applied; the next call returns false and the redraw
		// chain stops.
		if (mScroller.computeScrollOffset()) {//回去滑的值
			//返回 false ：表示滑行完毕
			//返回 true ：表示滑行轨迹上的点没有走完
			if(isScrollerToX && scrollToXLinstener!=null){//这边相减会有负值，后面的地方需要 判断正负
				// This frame's step, not the total. E.g. previous 40 and current 55 give 15; the
				// step is negative when moving left.
				scrollToXLinstener.scrollX((int) (mScroller.getCurrX() - lastX));
			}
			scrollBy((int) (mScroller.getCurrX() - lastX), (int) (mScroller.getCurrY() - lastY));//改变位置
			postInvalidate();//重新的绘制
		}
		super.computeScroll();
	}

	@Override
	public void stopScroll() {
		// Marking the scroller finished makes the next computeScroll skip its step, and
		// super.stopScroll halts RecyclerView's own fling or smooth scroll.
		isStartAnim = false;
		scrollToXLinstener = null;
		mScroller.setFinish(true);
		super.stopScroll();
	}

	public void setRuleRecyclerLintener(RuleRecyclerLintener ruleRecyclerLintener) {
		this.ruleRecyclerLintener = ruleRecyclerLintener;
	}

	public interface RuleRecyclerLintener {
		void onScrollChanged(RuleRecyclerView rulerView, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
	}

	public interface RuleScrollListener {
		void onStopScroll(int first, int last);
	}

	@Override
	protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
		if (ruleRecyclerLintener != null) {
			ruleRecyclerLintener.onScrollChanged(this, scrollX, scrollY, oldScrollX, oldScrollY);
		}
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		// 空闲状态 滚动停止
		if (state == SCROLL_STATE_IDLE) {

			LayoutManager layoutManager = getLayoutManager();
			int[] range;
			if (layoutManager instanceof LinearLayoutManager) {//线性布局
				range = findRangeLinear((LinearLayoutManager) layoutManager);
			} else if (layoutManager instanceof GridLayoutManager) {//网格布局
				range = findRangeGrid((GridLayoutManager) layoutManager);
			} else if (layoutManager instanceof StaggeredGridLayoutManager) {// 瀑布流布局
				range = findRangeStaggeredGrid((StaggeredGridLayoutManager) layoutManager);
			} else {
				range = new int[]{0, 0};
			}

			// Reports only when either position is above 16: a visible range of 3 to 12 sends
			// nothing, while 10 to 20 is reported. The {0, 0} fallback never reports.
			if (range[0] > 16 || range[1] > 16) {
				if (ruleScrollListener != null) {
					ruleScrollListener.onStopScroll(range[0], range[1]);
				}
			}
		}
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);

	}

	/**
	 * 线性布局
	 */
	private int[] findRangeLinear(LinearLayoutManager layoutManager) {
		return new int[]{layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition()};
	}

	/**
	 * 网格布局
	 */

	private int[] findRangeGrid(GridLayoutManager layoutManager) {
		return new int[]{layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition()};
	}

	/**
	 * 瀑布流布局
	 */
	private int[] findRangeStaggeredGrid(StaggeredGridLayoutManager layoutManager) {

		// Sized to the span count because the staggered manager writes one position per span into
		// each array.
		int[] firstPositions = new int[layoutManager.getSpanCount()];
		int[] lastPositions = new int[layoutManager.getSpanCount()];

		// 角标
		layoutManager.findFirstVisibleItemPositions(firstPositions);
		layoutManager.findLastVisibleItemPositions(lastPositions);

		return findRange(firstPositions,lastPositions);
	}

	/**
	 * 遍历查询
	 */

	private int[] findRange(int[] starts, int[] ends) {
		// Takes the smallest first and the largest last over all spans: starts {4, 2, 5} and ends
		// {9, 11, 10} give {2, 11}. Both arrays need at least one entry.
		int start = starts[0];
		int end = ends[0];
		for (int index = 1; index < starts.length; index++) {
			start = Math.min(start, starts[index]);
		}
		for (int index = 1; index < ends.length; index++) {
			end = Math.max(end, ends[index]);
		}
		return new int[]{start, end};
	}

	public interface ScrollToXLinstener {
		void scrollX(int x);
	}
}
