package com.evsario.ui.user_assistant.speechrecognizer.animators;

/**
 * Contract for object that controls value changes for the recognition bar
 */
public interface BarParamsAnimator {

    /**
     * Start animation
     */
    void start();

    /**
     * Stop animation
     */
    void stop();

    /**
     * Trigger animation for a step forward
     */
    void animate();
}
