/*
 * Drives the settings screen and stores the user's notification choices in the "notification"
 * SharedPreferences file. onCreate rebuilds checkedItems from the saved comma-separated string,
 * sets the master and per-type switches from it, and adds listeners that keep checkedItems, the
 * master switch and the visibility of the two sub-rows in step. Each per-type change, and turning
 * the master switch back on when both types are off, calls getTestProgress, which loads the L3
 * list from the API, turns it into a progress model and then starts or stops the notification
 * service based on checkedItems at that moment. onPause writes checkedItems back, so the next
 * onCreate sees the same state. The screen also sends an analytics screen view and opens the
 * password, logout and language flows.
 */
package com.app.EdugorillaTest1.Views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Application.AppController;
import com.app.EdugorillaTest1.CustomDialogs.ChangePasswordDialog;
import com.app.EdugorillaTest1.CustomDialogs.LogoutDialog;
import com.app.EdugorillaTest1.Helpers.CommonMethods;
import com.app.EdugorillaTest1.Helpers.Progress_Bar_Helper;
import com.app.EdugorillaTest1.Helpers.TestPercentageCalculator;
import com.app.EdugorillaTest1.Modals.L3Obj;
import com.app.EdugorillaTest1.Modals.TestModals.TestPercentageModel;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class SettingsActivity extends EduGorillaBaseAppCompatActivity {

    @BindView(R.id.iv_close)
    ImageView close;
    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.title_page)
    TextView page_title;
    @BindView(R.id.switch_button)
    SwitchButton mode;
    @BindView(R.id.current_language)
    TextView current_language;
    @BindView(R.id.tv_change_password)
    RelativeLayout tv_change_password;
    @BindView(R.id.tv_logout)
    RelativeLayout tv_logout;
    @BindView(R.id.tv_toggle_notification)
    RelativeLayout tv_toggle_notification;
    @BindView(R.id.notification_switch)
    SwitchCompat notification_switch;
    @BindView(R.id.notification_switch_daily_quiz)
    SwitchCompat switchDailyQuiz;
    @BindView(R.id.notification_switch_progress_test)
    SwitchCompat switchProgressTest;
    @BindView(R.id.rl_daily_quiz)
    RelativeLayout rl_daily_quiz;
    @BindView(R.id.rl_progress_test)
    RelativeLayout rl_progress_test;

    private int language_choice;
    /**
     * Assigned as the last step of onCreate, so only code that runs after onCreate returns (click
     * handlers, getTestProgress, onBackPressed) can rely on it.
     */
    private Context context;

    private ProgressBar progressBar;
    private LinearLayout settingLL;
    /**
     * Editor on the same "notification" file as the onCreate reads; onPause uses it to persist
     * checkedItems.
     */
    private SharedPreferences.Editor editor;

    @BindView(R.id.ll_language)
    LinearLayout ll_language;
    /**
     * Static, so each getTestProgress response replaces the value seen by every instance of this
     * activity.
     */
    public static L3Obj l3Obj;
    /**
     * Follows the master switch: set true when notifications are on and false when they are off.
     */
    private boolean check;
    // index 0: daily quiz, index 1: progress test; true means that notification type is turned off
    boolean[] checkedItems = {false, false};

    /**
     * Set from the quiz-count observer registered in onCreate; it stays null until that LiveData
     * delivers a value, and getTestProgress passes whatever it holds at that time.
     */
    private TestPercentageModel quizModel;

    Tracker mTracker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The tracker comes from the application object, and one screen-view hit is sent each time
        // this activity is created.
        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Settings");
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        settingLL = findViewById(R.id.setting_ll);

        // The fields marked @BindView are null until this call, so any use of current_language,
        // mode or the switches must come after it.
        ButterKnife.bind(this);
        String nativeLanguageTitle = getString(R.string.current_language_text) + " " + getString(R.string.language_name);
        current_language.setText(nativeLanguageTitle);
        progressBar = findViewById(R.id.settings_progressbar);
        mode.setEnableEffect(true);

        SharedPreferences prefs = getSharedPreferences("notification", Context.MODE_PRIVATE);
        String notificationTypes = prefs.getString("notification_types", "");
        boolean notificationValue = prefs.getBoolean("notification_value", false);
        editor = prefs.edit();

        // An empty string means nothing has been saved yet, so checkedItems keeps its default and
        // the master switch uses the stored notification_value. Example: the saved "true,false,"
        // splits into ["true","false"] because String.split drops the trailing empty piece, giving
        // checkedItems {true,false}, and notificationValue becomes true because progress test is
        // still on.
        if (!notificationTypes.equals("")) {
            String[] selectedKeys = notificationTypes.split(",");
            for (int i = 0; i < selectedKeys.length; i++) {
                checkedItems[i] = Boolean.parseBoolean(selectedKeys[i]);
            }
            notificationValue = !checkedItems[0] || !checkedItems[1];
        }

        // The switches show the inverse of checkedItems, because true in the array means that type
        // is off.
        switchDailyQuiz.setChecked(!checkedItems[0]);
        switchProgressTest.setChecked(!checkedItems[1]);

        // The two per-type rows are shown only while the master switch is on.
        if (notificationValue) {
            notification_switch.setChecked(true);
            check = true;
            rl_daily_quiz.setVisibility(View.VISIBLE);
            rl_progress_test.setVisibility(View.VISIBLE);
        } else {
            check = false;
            notification_switch.setChecked(false);
            rl_daily_quiz.setVisibility(View.GONE);
            rl_progress_test.setVisibility(View.GONE);
        }

        // By the time this runs, isChecked already holds the new state. Turning the switch off
        // marks both types off, stops the service and hides the rows. Turning it on when both
        // types were off switches both back on and calls getTestProgress so the service is started
        // again.
        notification_switch.setOnClickListener(v -> {
            check = !check;
            if (!notification_switch.isChecked()) {
                stopTestNotificationService();
                checkedItems[0] = true;
                checkedItems[1] = true;
                rl_daily_quiz.setVisibility(View.GONE);
                rl_progress_test.setVisibility(View.GONE);
            } else {
                if (checkedItems[0] && checkedItems[1]) {
                    checkedItems[0] = false;
                    checkedItems[1] = false;
                    switchDailyQuiz.setChecked(true);
                    switchProgressTest.setChecked(true);
                    getTestProgress();
                }
                rl_daily_quiz.setVisibility(View.VISIBLE);
                rl_progress_test.setVisibility(View.VISIBLE);
            }
        });

        // The page background follows the master switch: white when it is off, the ll_background
        // colour when it is on.
        notification_switch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (!b) {
                settingLL.setBackgroundColor(Color.WHITE);
            } else {
                settingLL.setBackgroundColor(getResources().getColor(R.color.ll_background));
            }
        });

        // After index 0 is updated, if both types are off the rows are hidden. The master switch
        // then stays on if either type is still on. For example, turning daily quiz off while
        // progress test is on keeps the master switch on. Every change ends in getTestProgress,
        // which decides whether to start or stop from the updated array.
        switchDailyQuiz.setOnCheckedChangeListener((compoundButton, b) -> {
            checkedItems[0] = !b;
            if (checkedItems[0] && checkedItems[1]) {
                rl_daily_quiz.setVisibility(View.GONE);
                rl_progress_test.setVisibility(View.GONE);
            }
            if (!b) {
                if (!checkedItems[1]) {
                    notification_switch.setChecked(true);
                    check = true;
                } else {
                    notification_switch.setChecked(false);
                    check = false;
                }
                checkedItems[0] = true;
                switchDailyQuiz.setChecked(false);
                getTestProgress();
            } else {
                notification_switch.setChecked(true);
                check = true;
                checkedItems[0] = false;
                switchDailyQuiz.setChecked(true);
                getTestProgress();
            }
        });

        // Same as the daily quiz listener, but for index 1, with index 0 as the other type.
        switchProgressTest.setOnCheckedChangeListener((compoundButton, b) -> {
            checkedItems[1] = !b;
            if (checkedItems[0] && checkedItems[1]) {
                rl_daily_quiz.setVisibility(View.GONE);
                rl_progress_test.setVisibility(View.GONE);
            }
            if (!b) {
                if (!checkedItems[0]) {
                    notification_switch.setChecked(true);
                    check = true;
                } else {
                    notification_switch.setChecked(false);
                    check = false;
                }
                checkedItems[1] = true;
                switchProgressTest.setChecked(false);
                getTestProgress();
            } else {
                notification_switch.setChecked(true);
                check = true;
                checkedItems[1] = false;
                switchProgressTest.setChecked(true);
                getTestProgress();
            }
        });

        // The observer is tied to this activity's lifecycle, so quizModel is updated only while
        // the activity is active.
        TestPercentageCalculator.getInstance().getQuizCount(CommonMethods.getExamId(getApplicationContext())).observe(this, model -> quizModel = model);

        mode.setOnCheckedChangeListener((view, isChecked) -> {

        });

        tv_change_password.setOnClickListener(v -> new ChangePasswordDialog(SettingsActivity.this, 1, "").show(""));

        tv_logout.setOnClickListener(v -> new LogoutDialog().logoutDialog(SettingsActivity.this));

        // The context field is read when the row is clicked, which is after onCreate has assigned
        // it.
        ll_language.setOnClickListener(v -> startActivity(new Intent(context, LanguageActivity.class).putExtra("from_settings", true)));

        page_title.setText(getString(R.string.settings));

        close.setOnClickListener(v -> onBackPressed());
        context = this;
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainDashboard and finishes this screen, instead of returning to
        // whatever screen launched it.
        startActivity(new Intent(context, MainDashboard.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        new Progress_Bar_Helper(SettingsActivity.this, null, new Progress_Bar_Helper.OnProgressClick() {
            @Override
            public void onClick(Object object) {

            }
        });
    }

    /**
     * Shows the spinner and requests the L3 list for the current exam. In the callback it copies
     * each entry's name and url into new L3Obj instances and passes that list to
     * TestPercentageCalculator. When the resulting progress model arrives, it saves
     * notification_value and starts or stops the notification service.
     */
    public void getTestProgress() {
        progressBar.setVisibility(View.VISIBLE);
        // Filled inside the callback, so it is empty until a response arrives.
        ArrayList<L3Obj> l3datamodels = new ArrayList<>();
        Call<String> call = ApiClient.getInstance().getClient(false).create(ApiInterface.class).getL3(CommonMethods.getExamId(context));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressBar.setVisibility(View.GONE);
                try {
                    // A null body hides the spinner and does nothing else: no toast is shown and
                    // notification_value is not written.
                    if (response.body() != null) {
                        com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                        // Only the data part of the parsed response is decoded into L3Obj. A parse
                        // error or a null list here ends in the catch below.
                        l3Obj = new Gson().fromJson(responseModal.getResult().getData(), L3Obj.class);
                        for (int j = 0; j < l3Obj.getL3().size(); j++) {
                            L3Obj progressModel = new L3Obj();
                            progressModel.setName(l3Obj.getL3().get(j).getName());
                            progressModel.setUrl(l3Obj.getL3().get(j).getUrl());
                            l3datamodels.add(progressModel);
                        }

                        // checkedItems is read when the model is delivered, not when
                        // getTestProgress was called, so a switch toggled while the request is
                        // running affects the result. If both types are off, the service is
                        // stopped; otherwise it is started with the progress model, quizModel and
                        // the current flags.
                        TestPercentageCalculator.getInstance().getTestProgressCount(l3datamodels).observe(SettingsActivity.this, model -> {
                            SharedPreferences prefs = getSharedPreferences("notification", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            Timber.d("Settings test%s", model);
                            if (checkedItems[0] && checkedItems[1]) {
                                editor.putBoolean("notification_value", false);
                                editor.apply();
                                stopTestNotificationService();
                            } else {
                                editor.putBoolean("notification_value", true);
                                editor.apply();
                                startNotificationService(model, quizModel, checkedItems);
                            }

                        });
                    }
                } catch (Exception e) {
                    // Any exception during parsing or observing shows the generic reload message
                    // instead of crashing the activity.
                    e.printStackTrace();
                    Toast.makeText(SettingsActivity.this, getString(R.string.something_wrong_reload), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure hides the spinner and shows a toast without changing the
                // notification state.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(SettingsActivity.this, getString(R.string.network_fail_message_one), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Example: checkedItems {false,true} is saved as "false,true," with notification_value
        // true, because daily quiz is still on. onCreate reads this string back on the next
        // launch.
        StringBuilder sbNotification = new StringBuilder();
        for (boolean b : checkedItems) {
            sbNotification.append(b).append(",");
        }
        editor.putBoolean("notification_value", !checkedItems[0] || !checkedItems[1]);
        editor.putString("notification_types", sbNotification.toString());
        editor.apply();
    }
}
