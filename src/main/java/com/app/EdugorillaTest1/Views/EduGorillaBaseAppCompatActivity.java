/*
 * Shared base for logged-in screens: it redirects to exam choice or login when preferences lack an
 * exam or the login flag, clears the session on logout, and drives one ongoing progress
 * notification. Whether the notification is shown, and its last on/off flags, live in static
 * fields, so every screen derived from this class reads and changes the same state.
 * startNotificationService sets them and stopTestNotificationService clears the shown flag.
 * updateNotification refetches quiz and test counts and redraws only while that flag is set.
 */
package com.app.EdugorillaTest1.Views;

import android.app.PendingIntent;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.app.EdugorillaTest1.Application.AppController;
import com.app.EdugorillaTest1.Helpers.CommonMethods;
import com.app.EdugorillaTest1.Helpers.TestPercentageCalculator;
import com.app.EdugorillaTest1.Modals.L3;
import com.app.EdugorillaTest1.Modals.L3Obj;
import com.app.EdugorillaTest1.Modals.TestModals.TestPercentageModel;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the screens of a logged-in user: exam choice and login checks, logout, and the sticky notification
 * that shows the user's test and daily-quiz progress.
 */
public class EduGorillaBaseAppCompatActivity extends AppCompatActivity {

    /**
     * One fixed id, so each notify replaces the earlier notification and cancel removes it.
     */
    private static final int PROGRESS_NOTIFICATION_ID = 1001;

    /** What the sticky notification shows, kept so that updateNotification can count afresh. */
    private static boolean notificationShown;
    /**
     * Last flags passed to startNotificationService, reused by updateNotification; both false
     * means both lines are allowed until a caller says otherwise.
     */
    private static boolean[] notificationDisabled = {false, false};

    /** Sends the user to choose an exam when none is chosen. */
    void sendToPopularExamsIfExamIdNotSet() {
        if (CommonMethods.getExamIDBase(this) == null) {
            // Clearing the task leaves no earlier screen behind, so Back cannot return to a screen
            // that needs an exam.
            startActivity(new Intent(this, AllExamsPopularExamsForNewDesign.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }

    /** Forgets the login and starts the app afresh. */
    public void initiateLogoutProcess() {
        // Drops the login flag, both cookies and the cached name, email and mobile; only these
        // keys are removed.
        Prefs.remove("is_logged_in");
        Prefs.remove("cookie");
        Prefs.remove("test_cookie");
        Prefs.remove("full_name");
        Prefs.remove("email");
        Prefs.remove("mobile");
        // Cancelled before leaving, so the ongoing notification does not outlive the session.
        stopTestNotificationService();
        startActivity(new Intent(this, Splash.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    /** Sends a logged-out user to the login screen. */
    void redirectIfUserNotLoggedIn() {
        if (!Prefs.getBoolean("is_logged_in", false)) {
            startActivity(new Intent(this, LoginActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }

    public void startNotificationService(TestPercentageModel progress, TestPercentageModel quiz) {
        // Both flags false, so each line shows whenever its model is non-null.
        startNotificationService(progress, quiz, new boolean[]{false, false});
    }

    /**
     * Shows (or refreshes) the sticky notification; disabled[0] turns off the daily-quiz line, disabled[1] the
     * test-progress line.
     */
    public void startNotificationService(TestPercentageModel progress, TestPercentageModel quiz, boolean[] disabled) {
        // disabled must hold at least two entries; a line appears only when it is enabled and its
        // model is present.
        boolean showQuiz = !disabled[0] && quiz != null;
        boolean showProgress = !disabled[1] && progress != null;
        // A copy is stored so that later changes to the caller's array do not alter what
        // updateNotification reuses.
        notificationDisabled = disabled.clone();
        if (!showQuiz && !showProgress) {
            // With nothing to show, the notification is removed rather than posted empty.
            stopTestNotificationService();
            return;
        }
        StringBuilder text = new StringBuilder();
        if (showProgress) {
            text.append(getString(R.string.notification_test_progress, progress.getAttempted(), progress.getTotal()));
        }
        if (showQuiz) {
            // The newline goes only between lines: with both shown, the text is the test line, a
            // newline, then the quiz line.
            if (text.length() > 0) text.append("\n");
            text.append(getString(R.string.notification_quiz_progress, quiz.getAttempted(), quiz.getTotal()));
        }
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions;
        // FLAG_UPDATE_CURRENT updates the same intent on each refresh.
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainDashboard.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Ongoing keeps the user from swiping it away, and only-alert-once keeps each refresh
        // silent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, AppController.CHANNEL_ID)
                .setSmallIcon(R.drawable.gorilla_white)
                .setContentTitle(CommonMethods.getExamName(this))
                .setContentText(text.toString())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text.toString()))
                .setContentIntent(open)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        if (showProgress) {
            // The bar's maximum is the total and its value the attempted count; for example, 12 of
            // 40 fills 30%.
            builder.setProgress(progress.getTotal(), progress.getAttempted(), false);
        }
        NotificationManagerCompat.from(this).notify(PROGRESS_NOTIFICATION_ID, builder.build());
        // Set after notify so updateNotification knows there is something to refresh.
        notificationShown = true;
    }

    void stopTestNotificationService() {
        NotificationManagerCompat.from(this).cancel(PROGRESS_NOTIFICATION_ID);
        notificationShown = false;
    }

    /** Counts the progress afresh (e.g. after a test is submitted) and refreshes the notification if it is shown. */
    void updateNotification() {
        if (!notificationShown) {
            return;
        }
        int examId = CommonMethods.getExamId(this);
        // Each quiz-count emission sends a fresh package request, and each progress count computed
        // from that reply redraws the notification.
        TestPercentageCalculator.getInstance().getQuizCount(examId).observeForever(quiz ->
                ApiClient.getInstance().getClient(false).create(ApiInterface.class).getL3(examId).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                            L3Obj l3Obj = new Gson().fromJson(responseModal.getResult().getData(), L3Obj.class);
                            ArrayList<L3Obj> packages = new ArrayList<>();
                            // Only the name and url of each package are copied into new L3Obj
                            // instances for the progress calculator.
                            for (L3 item : l3Obj.getL3()) {
                                L3Obj progressModel = new L3Obj();
                                progressModel.setName(item.getName());
                                progressModel.setUrl(item.getUrl());
                                packages.add(progressModel);
                            }
                            TestPercentageCalculator.getInstance().getTestProgressCount(packages).observeForever(progress -> {
                                // Checked again because the notification may have been stopped
                                // while the request was running.
                                if (notificationShown) {
                                    startNotificationService(progress, quiz, notificationDisabled);
                                }
                            });
                        } catch (Exception e) {
                            // A missing body, result or package list throws and is only logged,
                            // leaving the notification as it was.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                    }
                }));
    }

    public boolean isActivityRunning() {
        // False once the screen is finishing or destroyed.
        return !isFinishing() && !isDestroyed();
    }
}
