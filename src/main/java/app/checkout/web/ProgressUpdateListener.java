/*
 * Animation listener that passes each frame's animated value to e on a CircularProgressView.
 * Unlike ProgressRedrawListener, it does not invalidate the view.
 */
package app.checkout.web;

import android.animation.ValueAnimator;

import com.razorpay.CircularProgressView;

// Listener to update progress value while animation continues
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public CircularProgressView progressView;

    public ProgressUpdateListener(final CircularProgressView progressView) {
        this.progressView = progressView;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
        // The animator must produce Float values, or this cast fails.
        final Float progress = (Float) valueAnimator.getAnimatedValue();
        CircularProgressView.e(progressView, progress);
    }
}
