package com.app.EdugorillaTest1.CustomDialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * An alert with a message and up to two buttons: button 1 on the left (e.g. "No"), button 3 on the right (e.g. "Yes").
 * A button runs only its listener; the listener dismisses the alert when it should go.
 */
public class CustomAlertDialog {

    private final AlertDialog dialog;
    private View.OnClickListener button1Listener;
    private View.OnClickListener button3Listener;

    public CustomAlertDialog(Context context) {
        dialog = new AlertDialog.Builder(context).setCancelable(false).create();
    }

    public void setBody(String body) {
        dialog.setMessage(body);
    }

    public void setButton1(String text, View.OnClickListener listener) {
        button1Listener = listener;
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, (DialogInterface.OnClickListener) null);
    }

    public void setButton3(String text, View.OnClickListener listener) {
        button3Listener = listener;
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
    }

    public void show() {
        dialog.show();
        if (button1Listener != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(button1Listener);
        }
        if (button3Listener != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(button3Listener);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
