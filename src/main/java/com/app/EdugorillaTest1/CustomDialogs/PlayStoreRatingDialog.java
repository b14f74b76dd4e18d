/*
 * Builds a title-less Dialog from the play_store_rating_dialog layout, wires its two buttons and
 * shows it only when the context is an Activity that is not finishing. Rate now opens this app's
 * store page through the market scheme, falls back to the Play Store web page, and then closes the
 * dialog; later only closes it.
 */
package com.app.EdugorillaTest1.CustomDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.app.EdugorillaTest1.R;

/** Asks the user to rate the app and opens its Play Store page. */
public class PlayStoreRatingDialog {
    private Context context;

    public PlayStoreRatingDialog(Context context) {
        this.context = context;
    }

    /** Shows the dialog with message, or the default rating text when message is empty. */
    public void show(String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.play_store_rating_dialog);
        TextView body = dialog.findViewById(R.id.tv_rating_message);
        Button rateNow = dialog.findViewById(R.id.btn_rate_now);
        Button later = dialog.findViewById(R.id.btn_rate_later);
        // message must not be null, since isEmpty is called on it; an empty string keeps the text
        // the layout already holds.
        if (!message.isEmpty()) {
            body.setText(message);
        }

        rateNow.setOnClickListener(v -> {
            String appPackageName = context.getPackageName();
            try {
                // If no installed app handles the market scheme, startActivity throws
                // ActivityNotFoundException and the https page for the same package is opened
                // instead.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            Dialogs.dismissDialog(dialog);
        });
        later.setOnClickListener(v -> Dialogs.dismissDialog(dialog));

        // With a non-Activity context the dialog is built but never shown; a dialog needs a live
        // activity window, so a finishing activity is skipped too.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialog.show();
            }
        }
    }
}
