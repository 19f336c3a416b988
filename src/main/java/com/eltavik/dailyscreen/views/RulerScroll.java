/*
 * Computes a straight-line, time-based scroll path like a minimal Scroller. startScroll records
 * the start, distance, duration and uptime clock, and each computeScrollOffset places the current
 * point in proportion to the time elapsed. Callers read getCurrX and getCurrY after each call, and
 * setFinish(true) ends the path early.
 */
package com.eltavik.dailyscreen.views;

import android.content.Context;
import android.os.SystemClock;

/**
 * 平滑滚动分控制
 */

public class RulerScroll {

    private int startX, startY;
    private long currentX, currentY;
    private int distanceX, distanceY;
    private int duration;

    private long startTime;
    private boolean isFinish;

    public RulerScroll(Context context) {

    }

    public long getCurrX() {
        return currentX;
    }

    public long getCurrY() {
        return currentY;
    }

    //开始移动
    public void startScroll(int startX, int startY, int distanceX, int distanceY, int duration) {
        this.startX = startX;
        this.startY = startY;
        this.distanceX = distanceX;
        this.distanceY = distanceY;
        this.duration = duration;
        currentX = startX;
        currentY = startY;
        startTime = SystemClock.uptimeMillis();//开机后(去除深度休眠时间)的毫秒数
        isFinish = false;
    }

    //计算移动方向和位置，方向 是我们值想象的方向*我们提前定义  滚动距离是接近X 、Y 渐增的过程
    public boolean computeScrollOffset() {
        if (isFinish) {
            return false;
        }

        // For example, start 100, distance 300, duration 600 ms and 200 ms elapsed give 100 + 300
        // * 200 / 600 = 200. The product is a long, and a zero duration goes straight to the end
        // without dividing.
        long passTime = SystemClock.uptimeMillis() - startTime;

        if (passTime < duration) {
            currentX = startX + distanceX * passTime / duration;
            currentY = startY + distanceY * passTime / duration;
        } else {
            currentX = startX + distanceX;
            currentY = startY + distanceY;
            isFinish = true;
        }
        return true;
    }

    //如果滚动 要中断。那么我们将isFinish 设置为true 表示 滚动结束
    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    public boolean isFinish() {
        return isFinish;
    }
}
