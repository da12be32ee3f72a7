/*
 * Holds the four points of one cubic Bézier segment and evaluates it per axis, with length()
 * sampling point() as t runs from 0 to 1.
 */
package com.pelrevia.hpay.utils;

public class Bezier {
    public TimedPoint startPoint;
    public TimedPoint control1;
    public TimedPoint control2;
    public TimedPoint endPoint;

    public Bezier(TimedPoint startPoint, TimedPoint control1,
                  TimedPoint control2, TimedPoint endPoint) {
        this.startPoint = startPoint;
        this.control1 = control1;
        this.control2 = control2;
        this.endPoint = endPoint;
    }

    /**
     * Approximates arc length with 10 straight chords between 11 samples, keeping each chord's
     * fraction: ten chords of 1.9 sum to 19.
     */
    public float length() {
        // Chords never exceed the arc, so the result is at most the true length. A straight
        // segment (0,0),(10,0),(20,0),(30,0) gives ten chords of 3, exactly 30.
        int steps = 10;
        float length = 0;
        double px = 0;
        double py = 0;
        for (int i = 0; i <= steps; i++) {
            float t = (float) i / steps;
            double cx = point(t, startPoint.x, control1.x, control2.x, endPoint.x);
            double cy = point(t, startPoint.y, control1.y, control2.y, endPoint.y);
            // The first sample only seeds px and py, so their zero start values never enter the
            // sum.
            if (i > 0) {
                double xDiff = cx - px;
                double yDiff = cy - py;
                length += Math.sqrt(xDiff * xDiff + yDiff * yDiff);
            }
            px = cx;
            py = cy;
        }
        return length;
    }

    /**
     * Convert start, control1, control2 and end points into bezier coordinates.
     */
    public double point(float t, float start, float control1, float control2, float end) {
        // At t = 0.5 the weights are 0.125, 0.375, 0.375 and 0.125, so start 0, controls 0 and 10
        // and end 10 give 3.75 + 1.25 = 5.
        return (start * (1.0 - t) * (1.0 - t) * (1.0 - t))
                + (3.0 * control1 * (1.0 - t) * (1.0 - t) * t)
                + (3.0 * control2 * (1.0 - t) * t * t)
                + (end * t * t * t);
    }
}
