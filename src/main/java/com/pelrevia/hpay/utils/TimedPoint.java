package com.pelrevia.hpay.utils;

/**
 * A point of a signature stroke and the time it was touched (ms), with the speed from an earlier point.
 */
public class TimedPoint {
    public float x;
    public float y;
    public long timestamp;

    public TimedPoint(float x, float y, long timestamp) {
        this.x = x;
        this.y = y;
        this.timestamp = timestamp;
    }

    public float distanceTo(TimedPoint point) {
        return (float) Math.hypot(point.x - x, point.y - y);
    }

    /** Pixels per ms since start; 0 when no time has passed. */
    public float velocityFrom(TimedPoint start) {
        long diff = timestamp - start.timestamp;
        return diff <= 0 ? 0 : distanceTo(start) / diff;
    }
}
