/*
 * Animation listener for a CircularProgressView. On every frame it passes the animated value to d,
 * then invalidates the view to request a redraw.
 */
package app.checkout.web;

import android.animation.ValueAnimator;

import com.razorpay.CircularProgressView;

// Listener to update progress value and redraw screen while animation continues
public final class ProgressRedrawListener implements ValueAnimator.AnimatorUpdateListener {
    public CircularProgressView progressView;

    public ProgressRedrawListener(final CircularProgressView progressView) {
        this.progressView = progressView;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
        // The cast assumes a float-valued animator and throws otherwise.
        final Float progress = (Float) valueAnimator.getAnimatedValue();

        CircularProgressView.d(progressView, progress);
        progressView.invalidate();
    }
}
