package com.app.EdugorillaTest1.Helpers;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.app.EdugorillaTest1.Modals.TestModals.TestPercentageModel;

/**
 * Shows the user's test progress (tests attempted out of all, as last counted by TestPercentageCalculator)
 * as a thin bar along the top of the screen; a tap on it is handed to the OnProgressClick with the progress.
 * The bar goes into the given parent, or the screen's content when the parent is null.
 */
public class Progress_Bar_Helper {

    private static final String TAG = "progress_bar_helper";

    public interface OnProgressClick {
        void onClick(Object object);
    }

    public Progress_Bar_Helper(Activity activity, ViewGroup parent, OnProgressClick onProgressClick) {
        TestPercentageModel progress = TestPercentageCalculator.getInstance().getLastTestProgress();
        if (progress == null || progress.getTotal() == 0) {
            return;
        }
        ViewGroup container = parent != null ? parent : (ViewGroup) activity.findViewById(android.R.id.content);
        ProgressBar progressBar = container.findViewWithTag(TAG);
        if (progressBar == null) {
            progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setTag(TAG);
            int height = (int) (4 * activity.getResources().getDisplayMetrics().density);
            container.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        }
        progressBar.setMax(progress.getTotal());
        progressBar.setProgress(progress.getAttempted());
        progressBar.setOnClickListener(v -> onProgressClick.onClick(progress));
    }
}
