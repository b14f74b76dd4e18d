/*
 * Static helpers for screens: hiding the keyboard, showing snackbars, checking whether a package
 * is installed, turning a span of milliseconds into minutes, and loading images with Glide.
 */
package com.app.EdugorillaTest1.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.app.EdugorillaTest1.R;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

public class Utils {

    public static void hideSoftKeyboard(Context context) {
        // Only an Activity has a focused view to take a window token from, so any other context is
        // ignored.
        if (!(context instanceof Activity)) return;
        View view = ((Activity) context).getCurrentFocus();
        // When nothing has focus there is no keyboard window to hide.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSnackBarLong(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /** A snackbar that stays until the user dismisses it. */
    public static void showSnackBarPersistance(View view, String message) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        // The action's lambda dismisses the same snackbar it belongs to, which is the only way
        // this indefinite snackbar goes away.
        snackbar.setAction(view.getContext().getString(R.string.dismiss), v -> snackbar.dismiss());
        snackbar.show();
    }

    public static boolean appInstalledOrNot(String packageName, Context context) {
        try {
            // The lookup throws NameNotFoundException for a package that is not installed, and
            // that case is mapped to false.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Minutes between two times in milliseconds. */
    public static float getDuratinonInMin(long startTime, long endTime) {
        // Example: 90000 ms gives 1.5 minutes. The result is negative when endTime is before
        // startTime.
        return (endTime - startTime) / 60000f;
    }

    /** Loads an image (a full URL or a path on the server) into the view. */
    public static void LoadImage(Context context, ImageView imageView, String url) {
        // A null or empty url shows the placeholder drawable instead of calling Glide.
        if (url == null || url.isEmpty()) {
            imageView.setImageResource(R.drawable.ic_account_balance_black_24dp);
            return;
        }
        // Any url starting with "http", https included, is used as given. Example: "img/a.png"
        // becomes BASE_URL + "/img/a.png", and "/img/a.png" gets no extra slash.
        if (!url.startsWith("http")) {
            url = context.getString(R.string.BASE_URL) + (url.startsWith("/") ? "" : "/") + url;
        }
        Glide.with(context).load(url).into(imageView);
    }
}
