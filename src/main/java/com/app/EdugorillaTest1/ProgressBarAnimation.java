package com.app.EdugorillaTest1;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Animates a ProgressBar and its label. With "/" the bar fills to from/to and the label reads "from/to";
 * otherwise the value runs from -> to (out of 100) and the label reads value + suffix. type "int" shows whole numbers.
 */
public class ProgressBarAnimation extends Animation {
    private final ProgressBar progressBar;
    private final TextView textView;
    private final String type;
    private final String suffix;
    private final float from;
    private final float to;

    public ProgressBarAnimation(Context context, ProgressBar progressBar, TextView textView, String type, String suffix, float from, float to) {
        this.progressBar = progressBar;
        this.textView = textView;
        this.type = type;
        this.suffix = suffix;
        this.from = from;
        this.to = to;
        progressBar.setMax(100);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if ("/".equals(suffix)) {
            float value = from * interpolatedTime;
            progressBar.setProgress(to == 0 ? 0 : (int) (value * 100 / to));
            textView.setText(format(value) + suffix + format(to));
        } else {
            float value = from + (to - from) * interpolatedTime;
            progressBar.setProgress((int) value);
            textView.setText(format(value) + suffix);
        }
    }

    private String format(float value) {
        if ("int".equals(type)) {
            return String.valueOf(Math.round(value));
        }
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        return df.format(value);
    }
}
