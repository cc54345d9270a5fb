package com.vellevia.qurandrive;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height from a start value to an end value.
 */
public class ExpandAnimation extends Animation
{
    private final int mStartHeight;
    private final int mDeltaHeight;
    View mv;

    /**
     * Initialize the animation
     * @param v The layout we want to animate
     * @param startHeight The height of the layout when the animation begins
     * @param endHeight The height of the layout when the animation ends
     */
    public ExpandAnimation(int startHeight, int endHeight, View v) {
        mStartHeight = startHeight;
        // The delta is stored, so a smaller endHeight gives a collapsing animation.
        mDeltaHeight = endHeight - startHeight;
        mv = v;
    }

    /**
     * Called every frame of the animation
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams lp = mv.getLayoutParams();
        // Example: from 100 to 300 at interpolatedTime 0.5 gives 100 + 200 * 0.5 = 200.
        lp.height = (int) (mStartHeight + mDeltaHeight * interpolatedTime);
        mv.setLayoutParams(lp);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
