package com.evsario.ui.user_assistant.speechrecognizer;

import android.graphics.RectF;

/**
 * One bar of the speech level meter: a rounded bar centred on (x, y) with the given radius. Its
 * height runs from the starting height up to maxHeight; update() recomputes the rect to draw.
 */
public class RecognitionBar {

    private final int x;
    private final int y;
    private final int radius;
    private final int maxHeight;
    private int height;
    private final RectF rect;

    public RecognitionBar(int x, int y, int height, int maxHeight, int radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.maxHeight = maxHeight;
        this.height = height;
        this.rect = new RectF();
        update();
    }

    public void update() {
        rect.set(x - radius, y - height / 2f, x + radius, y + height / 2f);
    }

    public int getRadius() {
        return radius;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public RectF getRect() {
        return rect;
    }
}
