package com.evsario.ui.user_assistant.speechrecognizer.animators;

import com.evsario.ui.user_assistant.speechrecognizer.RecognitionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls values changes for all recognition bars
 */
public class RmsAnimator implements BarParamsAnimator {

    private final List<BarRmsAnimator> barAnimators = new ArrayList<>();

    public RmsAnimator(List<RecognitionBar> recognitionBars) {
        for (RecognitionBar bar : recognitionBars) {
            barAnimators.add(new BarRmsAnimator(bar));
        }
    }

    @Override
    public void start() {
        for (BarRmsAnimator barAnimator : barAnimators) {
            barAnimator.start();
        }
    }

    @Override
    public void stop() {
        for (BarRmsAnimator barAnimator : barAnimators) {
            barAnimator.stop();
        }
    }

    @Override
    public void animate() {
        for (BarRmsAnimator barAnimator : barAnimators) {
            barAnimator.animate();
        }
    }

    public void onRmsChanged(float rmsdB) {
        for (BarRmsAnimator barAnimator : barAnimators) {
            barAnimator.onRmsChanged(rmsdB);
        }
    }
}
