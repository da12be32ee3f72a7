/*
 * Collects one stroke's touch points in a sliding window of four. Each point after the third draws
 * the Bézier segment between the window's middle two points onto an offscreen bitmap and then
 * drops the oldest point. Stroke width is the max width divided by one plus a smoothed speed,
 * never below the min width, and it is interpolated along each segment from the previous width.
 * onDraw only copies the bitmap, which is created lazily at the view's size and discarded by
 * clear; getSignatureBitmap flattens it onto white.
 */
package com.pelrevia.hpay.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrevia.hpay.utils.Bezier;
import com.pelrevia.hpay.utils.ControlTimedPoints;
import com.pelrevia.hpay.utils.TimedPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The cardholder's signature pad: finger strokes become smooth Bézier curves, thinner where the finger
 * moves faster, drawn onto a bitmap the size of the view.
 */
public class SignaturePad extends View {
    /**
     * This is the weight of the newest speed in the running average; the previous speed keeps the
     * remaining 0.1.
     */
    private static final float VELOCITY_WEIGHT = 0.9f;

    private final List<TimedPoint> mPoints = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mMinWidth;
    private final float mMaxWidth;
    /**
     * mLastVelocity and mLastWidth carry over from one segment to the next within a stroke, so the
     * width changes continuously; ACTION_DOWN resets them.
     */
    private float mLastVelocity;
    private float mLastWidth;
    private boolean mIsEmpty = true;
    /**
     * drawCurve sets this flag, and ACTION_UP reads it to decide whether the stroke still needs a
     * dot.
     */
    private boolean mStrokeHasCurve;
    private Bitmap mSignatureBitmap;
    private Canvas mSignatureCanvas;

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Widths are in pixels: 2 and 6 dp become 4 and 12 px at density 2.
        mMinWidth = 2 * density;
        mMaxWidth = 6 * density;
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** True until something has been drawn since the last clear. */
    public boolean isEmpty() {
        return mIsEmpty;
    }

    public void clear() {
        mPoints.clear();
        // The bitmap is dropped rather than erased, and canvas() creates a new one at the current
        // size on the next draw.
        mSignatureBitmap = null;
        mSignatureCanvas = null;
        mIsEmpty = true;
        invalidate();
    }

    /** The signature in black on white, the size of the pad. */
    public Bitmap getSignatureBitmap() {
        // The size is at least 1×1, because createBitmap throws on a zero width or height, which
        // the view has before layout.
        Bitmap out = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        if (mSignatureBitmap != null) {
            canvas.drawBitmap(mSignatureBitmap, 0, 0, null);
        }
        return out;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        TimedPoint point = new TimedPoint(event.getX(), event.getY(), event.getEventTime());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // This stops a scrolling parent from taking over the gesture mid-stroke; it is
                // released again on ACTION_UP.
                getParent().requestDisallowInterceptTouchEvent(true);
                mPoints.clear();
                mLastVelocity = 0;
                mLastWidth = (mMinWidth + mMaxWidth) / 2;
                mStrokeHasCurve = false;
                // the first point twice, so the first curve starts where the finger went down
                mPoints.add(point);
                addPoint(point);
                break;
            case MotionEvent.ACTION_MOVE:
                // The second MOVE is the first to draw: the window [down, down, move1, move2]
                // yields the segment from down to move1.
                addPoint(point);
                break;
            case MotionEvent.ACTION_UP:
                addPoint(point);
                // With only DOWN and UP, the window holds three points and nothing has been drawn,
                // so a dot of the current width marks the tap. A segment of zero length draws
                // nothing either and also ends in a dot.
                if (!mStrokeHasCurve) {
                    // a tap or a very short stroke: a dot
                    mPaint.setStrokeWidth(mLastWidth);
                    canvas().drawPoint(point.x, point.y, mPaint);
                    mIsEmpty = false;
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mSignatureBitmap != null) {
            canvas.drawBitmap(mSignatureBitmap, 0, 0, null);
        }
    }

    /** With four points, draws the curve between the middle two, its width following the speed. */
    private void addPoint(TimedPoint point) {
        mPoints.add(point);
        // Fewer than four points cannot give both tangents of a segment, so nothing is drawn yet.
        if (mPoints.size() < 4) {
            return;
        }
        TimedPoint p0 = mPoints.get(0), p1 = mPoints.get(1), p2 = mPoints.get(2), p3 = mPoints.get(3);
        // The segment runs from p1 to p2. Its first control point comes from the triple centred on
        // p1, and its second from the triple centred on p2. Both control points of a triple lie on
        // one line through its centre, so consecutive segments meet with the same tangent.
        Bezier curve = new Bezier(p1, controlPoints(p0, p1, p2).c2, controlPoints(p1, p2, p3).c1, p2);
        // Speed is in px per ms. With a previous speed of 1.0 and a new one of 2.0, the average is
        // 0.9·2.0 + 0.1·1.0 = 1.9.
        float velocity = VELOCITY_WEIGHT * p2.velocityFrom(p1) + (1 - VELOCITY_WEIGHT) * mLastVelocity;
        // At speed 1.9 with a max of 12 px, the width is 12 / 2.9 ≈ 4.14 px, just above a min of 4
        // px; a speed of 0 gives the full max.
        float width = Math.max(mMaxWidth / (velocity + 1), mMinWidth);
        drawCurve(curve, mLastWidth, width);
        mLastVelocity = velocity;
        mLastWidth = width;
        // Dropping the oldest point leaves three in the window, so the next point draws the
        // following segment.
        mPoints.remove(0);
    }

    private void drawCurve(Bezier curve, float startWidth, float endWidth) {
        Canvas canvas = canvas();
        // Bezier.length sums 10 chords, and one dot is drawn per pixel of that length, so the dots
        // overlap into a line. A segment of zero length has zero steps and draws nothing.
        float steps = (float) Math.ceil(curve.length());
        for (int i = 0; i < steps; i++) {
            float t = i / steps;
            // The width is interpolated linearly in t: going from 6 to 4 px, it is 5 px halfway.
            mPaint.setStrokeWidth(startWidth + t * (endWidth - startWidth));
            canvas.drawPoint(
                    (float) curve.point(t, curve.startPoint.x, curve.control1.x, curve.control2.x, curve.endPoint.x),
                    (float) curve.point(t, curve.startPoint.y, curve.control1.y, curve.control2.y, curve.endPoint.y),
                    mPaint);
            // These are set inside the loop, so they change only when at least one dot was drawn.
            mIsEmpty = false;
            mStrokeHasCurve = true;
        }
    }

    /** Control points around s2 that make the curve through s1, s2, s3 smooth. */
    private static ControlTimedPoints controlPoints(TimedPoint s1, TimedPoint s2, TimedPoint s3) {
        // m1 and m2 are the midpoints of s1–s2 and s2–s3.
        float m1x = (s1.x + s2.x) / 2, m1y = (s1.y + s2.y) / 2;
        float m2x = (s2.x + s3.x) / 2, m2y = (s2.y + s3.y) / 2;
        float l1 = s1.distanceTo(s2), l2 = s2.distanceTo(s3);
        // k splits m1–m2 in the ratio of the two distances. With l1 = 30 and l2 = 10, k = 0.25,
        // and the split point lies a quarter of the way from m2 to m1. When all three points
        // coincide, k is 0, which avoids a division by zero.
        float k = l1 + l2 == 0 ? 0 : l2 / (l1 + l2);
        // t shifts both midpoints so that the split point lands on s2. The control point on the
        // longer side therefore ends up farther from s2.
        float tx = s2.x - (m2x + (m1x - m2x) * k), ty = s2.y - (m2y + (m1y - m2y) * k);
        // The control points take s2's time; drawing uses only their positions.
        return new ControlTimedPoints(new TimedPoint(m1x + tx, m1y + ty, s2.timestamp),
                new TimedPoint(m2x + tx, m2y + ty, s2.timestamp));
    }

    private Canvas canvas() {
        if (mSignatureCanvas == null) {
            // The bitmap is sized to the view when first needed. A later size change does not
            // resize it until clear discards it.
            mSignatureBitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            mSignatureCanvas = new Canvas(mSignatureBitmap);
        }
        return mSignatureCanvas;
    }
}
