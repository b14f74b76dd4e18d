/*
 * start stores max and the text mode, then a one-second ValueAnimator counts current up from 0 to
 * the value and invalidates the view on each frame. onDraw reads current to draw a grey full ring,
 * a green arc clockwise from the top and the text from getText, centred in the view.
 */
package com.app.EdugorillaTest1.Helpers;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

/**
 * A ring that fills to value/max while the value counts up in its middle.
 * percent: the text is the value + suffix ("45%"); otherwise suffix "/" shows "value/max", any other suffix "value" + suffix.
 */
public class AnimationUtill extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * At most two fraction digits, so 45.678 is shown as "45.68".
     */
    private final DecimalFormat df = new DecimalFormat();

    private float current;
    private float max;
    private boolean percent;
    private String suffix = "";

    public AnimationUtill(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths and text size are given in dp and scaled by the screen density.
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6 * density);
        ringPaint.setColor(Color.parseColor("#E0E0E0"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(6 * density);
        arcPaint.setColor(Color.parseColor("#55D6A7"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
        textPaint.setColor(Color.BLACK);
        df.setMaximumFractionDigits(2);
    }

    /**
     * The value may exceed max; the arc stops at a full circle while the text keeps counting.
     */
    public void start(float value, float max, boolean percent, String suffix) {
        this.max = max;
        this.percent = percent;
        this.suffix = suffix;
        ValueAnimator animator = ValueAnimator.ofFloat(0, value);
        animator.setDuration(1000);
        animator.addUpdateListener(animation -> {
            current = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public String getText() {
        if (percent) {
            return df.format(current) + suffix;
        } else if ("/".equals(suffix)) {
            // Both numbers are rounded, so 7.6 of 10 shows "8/10".
            return Math.round(current) + "/" + Math.round(max);
        }
        return df.format(current) + suffix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by the stroke width so the stroke, which is centred on the oval's
        // edge, is not clipped by the view's bounds.
        float inset = ringPaint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // A max of 0 draws no arc; current 30 of max 40 sweeps 270 degrees.
        float sweep = max == 0 ? 0 : 360 * Math.min(current / max, 1f);
        // Starting at -90 degrees puts the start of the arc at the top of the ring.
        canvas.drawArc(oval, -90, sweep, false, arcPaint);
        // Moving the baseline down by half of (ascent + descent) puts the text's middle on the
        // view's vertical centre.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(getText(), getWidth() / 2f, y, textPaint);
    }
}
