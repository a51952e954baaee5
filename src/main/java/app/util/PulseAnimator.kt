/*
 * Pulses a list of image views in a staggered wave: each view fades to half opacity and shrinks to
 * 70% size, then reverses, looping forever. startAnimation builds one AnimatorSet holding three
 * animators per view and offsets each view's start by an even share of the duration.
 */
package app.util

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView

class PulseAnimator(private val imageViews: List<ImageView>, private val animDuration: Int) {

    /**
     * Null until startAnimation runs; each call replaces it with a new set.
     */
    private var animatorSet: AnimatorSet? = null

    fun startAnimation() {
        animatorSet = AnimatorSet()
        var delay = 0

        for (i in imageViews.indices) {
            val imageView = imageViews[i]
            val alphaAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 1f, 0.5f)
            val scaleXAnimator = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 0.7f)
            val scaleYAnimator = ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 0.7f)

            alphaAnimator.duration = animDuration.toLong()
            alphaAnimator.interpolator = AccelerateDecelerateInterpolator()
            alphaAnimator.repeatMode = ValueAnimator.REVERSE
            alphaAnimator.repeatCount = ValueAnimator.INFINITE

            scaleXAnimator.duration = animDuration.toLong()
            scaleXAnimator.interpolator = AccelerateDecelerateInterpolator()
            scaleXAnimator.repeatMode = ValueAnimator.REVERSE
            scaleXAnimator.repeatCount = ValueAnimator.INFINITE

            scaleYAnimator.duration = animDuration.toLong()
            scaleYAnimator.interpolator = AccelerateDecelerateInterpolator()
            scaleYAnimator.repeatMode = ValueAnimator.REVERSE
            scaleYAnimator.repeatCount = ValueAnimator.INFINITE

            // after(delay) staggers views: with 3 views and animDuration 600, they start at 0, 300
            // and 600 ms.
            animatorSet!!.play(alphaAnimator).after(delay.toLong())
            // Both scale animators are tied to the alpha animator, so all three start together.
            animatorSet!!.play(scaleXAnimator).with(alphaAnimator)
            animatorSet!!.play(scaleYAnimator).with(alphaAnimator)

            // Holds back the whole set by 500 ms before the per-view delays apply.
            animatorSet!!.startDelay = 500

            // stagger the start of each view across the animation duration
            if (imageViews.size > 1) delay += animDuration / (imageViews.size - 1)
        }

        animatorSet!!.start()
    }
}
