/*
 * Decaying fling: each update moves by velocity times elapsed seconds, then shrinks both
 * velocities by factor, reporting each move and the final completion to the listener.
 */
package com.lorsalin.framelibs.CustomControl.ImageView;

public class FlingAnimation implements Animation {

    private float factor = 0.95f;
    private FlingAnimationListener listener;
    private float velocityX, velocityY;
    private float threshold = 10;

    public FlingAnimation() {
    }

    @Override
    public boolean update(GestureImageView imageView, long deltaTime) {
        // Example: 1000 per second over a 16 ms frame moves 16, and the velocity then becomes 950.
        float deltaX = velocityX * (deltaTime / 1000f);
        float deltaY = velocityY * (deltaTime / 1000f);
        velocityX *= factor;
        velocityY *= factor;
        // Ends when either axis drops to 10 or below, so a fling with zero vertical velocity stops
        // after its first step.
        boolean complete = Math.abs(velocityX) <= threshold || Math.abs(velocityY) <= threshold;

        if (listener != null) {
            listener.onMove(deltaX, deltaY);
            if (complete) {
                listener.onComplete();
            }
        }

        return !complete;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }

}
