/*
 * Shows a non-cancelable dialog with the new version and its feature text and two ways out, each
 * of which dismisses it and finishes the activity. Update opens the app's store page; later starts
 * the screen given by LanguageActivity.nextScreen.
 */
package com.app.EdugorillaTest1.CustomDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Views.LanguageActivity;

/** Tells that a newer version is out: update (store page) or go on into the app. */
public class AppUpdateAvailableDialog {
    private final Activity activity;

    public AppUpdateAvailableDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(String version, String features) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back or a tap outside cannot skip the choice.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.app_update_available_dialog);
        TextView tv_version = dialog.findViewById(R.id.tv_update_version);
        TextView tv_features = dialog.findViewById(R.id.tv_update_features);
        Button update = dialog.findViewById(R.id.btn_update_now);
        Button later = dialog.findViewById(R.id.btn_update_later);

        tv_version.setText(activity.getString(R.string.new_version_available, version));
        tv_features.setText(features);

        update.setOnClickListener(view -> {
            String packageName = activity.getPackageName();
            try {
                // The market scheme opens a store app; if none handles it,
                // ActivityNotFoundException sends the same package id to the web page instead.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
            Dialogs.dismissDialog(dialog);
            // Finishing after the store opens leaves no way back into this screen from the store.
            activity.finish();
        });

        later.setOnClickListener(view -> {
            Dialogs.dismissDialog(dialog);
            activity.startActivity(LanguageActivity.nextScreen(activity));
            activity.finish();
        });

        // Showing a dialog for a finishing activity can throw, so the dialog is skipped then.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
}
