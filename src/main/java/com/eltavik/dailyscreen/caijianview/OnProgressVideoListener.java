/*
 * Callback that receives video playback progress as a time, a maximum and a scale.
 */
package com.eltavik.dailyscreen.caijianview;

public interface OnProgressVideoListener {

    void updateProgress(int time, int max, float scale);


}
