/*
 * Callbacks from a RangeSeekBarView, each carrying an index and a float value, sent on creation
 * and at the start, progress and stop of a seek.
 */
package com.eltavik.dailyscreen.caijianview;

import com.eltavik.dailyscreen.views.caijianview.RangeSeekBarView;

public interface OnRangeSeekBarListener {
    void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value);

}
