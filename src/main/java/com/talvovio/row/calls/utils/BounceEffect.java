/*
 * Interpolates with a damped oscillation that starts at 0 and settles at 1.
 */
package com.talvovio.row.calls.utils;

import android.view.animation.Interpolator;

/**
 * Interpolator producing a damped oscillation (bounce)
 */
public class BounceEffect implements Interpolator {
    private double mAmplitude = 1.0;
    private double mFrequency = 10.0;

    public BounceEffect(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // Computes 1 - e^(-t/mAmplitude)*cos(mFrequency*t): at t=0 it gives 1 - 1*1 = 0, and a
        // larger mAmplitude slows the decay of the swings.
        return (float) (-1.0 * Math.pow(Math.E, -time/ mAmplitude) *
                Math.cos(mFrequency * time) + 1.0);
    }
}
