/*
 * Truncates t, so values stay at the start until t reaches 1, then jump to the end.
 */
package com.drateto.xiangin.desktop.quote.control;

import javafx.animation.Interpolator;

/**
 * 阶梯插值器，可排除动画效果中的过度效果
 *
 */
public class StepInterpolator extends Interpolator {

    @Override
    protected double curve(double t) {
        return (int) t;
    }
}
