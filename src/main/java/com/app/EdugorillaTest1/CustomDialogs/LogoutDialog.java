/*
 * Shows a confirmation built on CustomAlertDialog where the no button only closes it and the
 * logout button closes it and then hands over to the activity's initiateLogoutProcess.
 */
package com.app.EdugorillaTest1.CustomDialogs;

import android.app.Activity;

import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Views.EduGorillaBaseAppCompatActivity;

/** Asks before logging out; yes clears the login and returns to the start. */
public class LogoutDialog {

    /**
     * The activity must be an EduGorillaBaseAppCompatActivity, or the cast in the logout handler
     * throws ClassCastException when the button is tapped.
     */
    public void logoutDialog(Activity activity) {
        CustomAlertDialog customAlertDialog = new CustomAlertDialog(activity);
        customAlertDialog.setBody(activity.getString(R.string.text_do_u_really_want_logout));
        customAlertDialog.setButton1(activity.getString(R.string.text_no), view -> customAlertDialog.dismiss());
        customAlertDialog.setButton3(activity.getString(R.string.text_logout), view -> {
            customAlertDialog.dismiss();
            ((EduGorillaBaseAppCompatActivity) activity).initiateLogoutProcess();
        });
        customAlertDialog.show();
    }
}
