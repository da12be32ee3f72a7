/*
 * Pairs two TimedPoint values, c1 and c2, exactly as the constructor receives them.
 */
package com.pelrevia.hpay.utils;

public class ControlTimedPoints {
    public TimedPoint c1;
    public TimedPoint c2;

    public ControlTimedPoints(TimedPoint c1, TimedPoint c2) {
        this.c1 = c1;
        this.c2 = c2;
    }
}
