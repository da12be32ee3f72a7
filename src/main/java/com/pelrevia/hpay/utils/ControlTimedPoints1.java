package com.pelrevia.hpay.utils;

/**
 * Pair of control points c1 and c2, stored as given.
 */
public class ControlTimedPoints1 {
    public TimedPoint1 c1;
    public TimedPoint1 c2;

    public ControlTimedPoints1(TimedPoint1 c1, TimedPoint1 c2) {
        this.c1 = c1;
        this.c2 = c2;
    }
}
