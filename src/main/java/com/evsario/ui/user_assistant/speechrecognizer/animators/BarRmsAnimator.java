package com.evsario.ui.user_assistant.speechrecognizer.animators;

import com.evsario.ui.user_assistant.speechrecognizer.RecognitionBar;

/**
 * Makes one bar follow the input level: onRmsChanged sets a target height from the RMS dB value,
 * and each animate() step moves the bar a third of the way toward it.
 */
public class BarRmsAnimator implements BarParamsAnimator {

    // RecognitionListener.onRmsChanged reports roughly -2 dB (silence) to 10 dB (loud speech).
    private static final float MIN_RMS_DB = -2f;
    private static final float MAX_RMS_DB = 10f;

    private final RecognitionBar bar;
    private final int fromHeight;
    private int targetHeight;
    private boolean isPlaying;

    public BarRmsAnimator(RecognitionBar bar) {
        this.bar = bar;
        this.fromHeight = bar.getHeight();
        this.targetHeight = fromHeight;
    }

    @Override
    public void start() {
        isPlaying = true;
    }

    @Override
    public void stop() {
        isPlaying = false;
        targetHeight = fromHeight;
        bar.setHeight(fromHeight);
        bar.update();
    }

    @Override
    public void animate() {
        if (!isPlaying) return;
        int height = bar.getHeight();
        int step = (targetHeight - height) / 3;
        if (step == 0) step = Integer.signum(targetHeight - height);
        bar.setHeight(height + step);
        bar.update();
    }

    public void onRmsChanged(float rmsdB) {
        float ratio = (rmsdB - MIN_RMS_DB) / (MAX_RMS_DB - MIN_RMS_DB);
        ratio = Math.max(0f, Math.min(1f, ratio));
        targetHeight = fromHeight + Math.round(ratio * (bar.getMaxHeight() - fromHeight));
    }
}
