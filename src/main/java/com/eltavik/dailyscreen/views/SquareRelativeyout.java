/*
 * A RelativeLayout whose width is forced to a tenth of ScreenSizeUtils.width divided by 1.5, while
 * the height follows the parent's spec.
 */
package com.eltavik.dailyscreen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.eltavik.dailyscreen.utils.ScreenSizeUtils;

/**
 * RelativeLayout
 */
public class SquareRelativeyout extends RelativeLayout {

	public SquareRelativeyout(Context context) {
		super(context);
	}

	public SquareRelativeyout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareRelativeyout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * EXACTLY mode replaces whatever width the parent offered, so layout params cannot widen or
	 * narrow it.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A fixed width: a screen width of 1080 gives round(108 / 1.5) = 72.
		super.onMeasure(MeasureSpec.makeMeasureSpec((int)Math.round((0.1* ScreenSizeUtils.width) /1.5), MeasureSpec.EXACTLY), heightMeasureSpec);
	}
}
