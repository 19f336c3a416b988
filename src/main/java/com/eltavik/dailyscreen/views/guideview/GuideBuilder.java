package com.eltavik.dailyscreen.views.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what a coach mark needs: the view it points at, how the mask and the hole around the
 * target look, and the components shown next to it.
 */
public class GuideBuilder {

    View targetView;
    int alpha = 150;
    int corner;
    int padding;
    int graphStyle;
    boolean overlayTarget;
    boolean outsideTouchable;
    final List<Component> components = new ArrayList<>();

    public GuideBuilder setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    /**
     * The mask's opacity, 0 to 255.
     */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /**
     * The corner radius of the hole, in dp.
     */
    public GuideBuilder setHighTargetCorner(int corner) {
        this.corner = corner;
        return this;
    }

    /**
     * The space between the target and the edge of the hole, in dp.
     */
    public GuideBuilder setHighTargetPadding(int padding) {
        this.padding = padding;
        return this;
    }

    /**
     * Whether the mask also covers the target, leaving no hole.
     */
    public GuideBuilder setOverlayTarget(boolean overlayTarget) {
        this.overlayTarget = overlayTarget;
        return this;
    }

    /**
     * Whether a touch outside the target passes through to the screen and closes the guide;
     * otherwise a touch anywhere only closes the guide.
     */
    public GuideBuilder setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    /**
     * The hole's shape: 0 a rounded rectangle, 1 a circle.
     */
    public GuideBuilder setHighTargetGraphStyle(int style) {
        this.graphStyle = style;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        components.add(component);
        return this;
    }

    public Guide createGuide() {
        return new Guide(this);
    }
}
