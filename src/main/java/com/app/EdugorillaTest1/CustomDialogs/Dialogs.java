package com.app.EdugorillaTest1.CustomDialogs;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.app.EdugorillaTest1.R;

/**
 * Small helpers for showing and closing dialogs.
 */
public class Dialogs {

    public Dialogs(Context context) {
    }

    /** An error message with an OK button. */
    public static void showErrorDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.alert))
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.text_ok), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /** Dismisses the dialog if it is showing (its window may already be gone with its activity). */
    public static void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows the dialog unless its activity is gone. */
    public static void showDialogWithExceptionHandling(Dialog dialog) {
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
