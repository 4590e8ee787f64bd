package app.checkout.web;

import android.view.animation.Animation;

// Animation listener for the loader
public final class LoadingAnimationListener implements Animation.AnimationListener {
    /**
     * Loader whose progress animation starts once this animation ends.
     */
    public CheckoutLoader loader;

    public LoadingAnimationListener(final CheckoutLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Not implementation necessary in current case
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Starts the progress animation from 0 to 10 only after the entry animation has ended.
        CheckoutLoader.animateProgress(loader, 0, 10);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Not implementation necessary in current case
    }
}
