/*
 * Runs one timed test attempt on screen. A background task looks up the test data by a sync code
 * from the intent and keeps only the answer sections the test defines. A start call to the server
 * must then succeed before the section pager, question grid and countdown are built. Each section
 * is a TestEngineFragment page; the navigation buttons forward to the fragment at
 * current_fragment, and the shared answers object feeds the grid, both summary dialogs and the
 * submission. Pausing, by button or by leaving the screen, writes the remaining time back into the
 * test data and saves the exam through ExamPauseHelper. Submitting posts a PostAnswer as JSON and,
 * on success, shows a result summary that leads to ResultActivity.
 */
package com.app.EdugorillaTest1.Views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Adapter.QuestionsGridAdapter;
import com.app.EdugorillaTest1.Application.AppController;
import com.app.EdugorillaTest1.CustomDialogs.CustomAlertDialog;
import com.app.EdugorillaTest1.CustomDialogs.Dialogs;
import com.app.EdugorillaTest1.CustomDialogs.GeneralInstructionDialog;
import com.app.EdugorillaTest1.Fragments.TestEngineFragment;
import com.app.EdugorillaTest1.Helpers.ExamPauseHelper;
import com.app.EdugorillaTest1.Helpers.LocaleHelper;
import com.app.EdugorillaTest1.Helpers.Progress_Bar_Helper;
import com.app.EdugorillaTest1.Helpers.ResultIPC;
import com.app.EdugorillaTest1.Helpers.Utils;
import com.app.EdugorillaTest1.Modals.Answers.Answers;
import com.app.EdugorillaTest1.Modals.Answers.Section;
import com.app.EdugorillaTest1.Modals.Answers.SingleQuestion;
import com.app.EdugorillaTest1.Modals.ExamDataModal;
import com.app.EdugorillaTest1.Modals.PostAnswer.PostAnswer;
import com.app.EdugorillaTest1.Modals.PostAnswer.SecData;
import com.app.EdugorillaTest1.Modals.PostAnswer.UserInput;
import com.app.EdugorillaTest1.Modals.QuestionGridModal;
import com.app.EdugorillaTest1.Modals.TestModals.AllTestData;
import com.app.EdugorillaTest1.Modals.TestModals.Sections;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.Properties;
import com.pixplicity.easyprefs.library.Prefs;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Objects;

import needle.Needle;
import needle.UiRelatedTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class MainTestEngine extends EduGorillaBaseAppCompatActivity {

    /**
     * Shared answer state for every section, read by the grid, the submit confirmation, the result
     * summary and submitTest; it is filled from allTestData once loading finishes, or lazily by
     * the submit button if that is tapped first.
     */
    public Answers answers;
    @BindView(R.id.tv_timer)
    TextView countdown_timer;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;
    @BindView(R.id.ll_spinner)
    LinearLayout ll_spinner;
    @BindView(R.id.tv_exam_title)
    TextView exam_title;
    @BindView(R.id.section_name_nav_bar)
    TextView nav_section_name;
    @BindView(R.id.count_attempted)
    TextView count_attempted;
    @BindView(R.id.button_submit)
    Button submit;
    @BindView(R.id.count_not_ans)
    TextView count_not_answered;
    @BindView(R.id.count_not_attmt)
    TextView count_not_attempted;
    @BindView(R.id.count_solve_later)
    TextView count_salve_later;
    @BindView(R.id.count_solve_later_answered)
    TextView count_solve_later_answered;
    @BindView(R.id.imgBtnCal)
    ImageButton btnCalculator;
    @BindView(R.id.linearLayout15)
    LinearLayout time_limit;
    @BindView(R.id.button_instruction)
    Button button_instruction;
    @BindView(R.id.button_pause)
    Button button_pause;
    @BindView(R.id.spinner)
    MaterialSpinner spinner_tst;

    @BindView(R.id.tv_text_time_left)
    TextView tv_text_time_left;
    /**
     * One field serves both the confirmation shown before submitting and the summary shown after a
     * successful submit; each use replaces the earlier Dialog instance.
     */
    Dialog testResultSummaryDialog;
    /**
     * Base time for the load timings sent to the tracker: set here for the start-test timing and
     * reset in submitTest so the submit timing measures only the submission.
     */
    long init_mili_time;

    /**
     * True when the test is timed per section; it decides whether the countdown reads a section's
     * sec_time or the whole test_time, locks the section spinner and changes the submit warning
     * text.
     */
    public boolean isSecTime = false;
    /**
     * Number of sections in the test definition, used only for the sections-left count in the
     * submit confirmation.
     */
    private int total_section;
    /**
     * One fragment per section, in the same order as the pager pages and indexed by
     * current_fragment; it stays empty until the start call succeeds, which is why the navigation
     * buttons check its size.
     */
    private ArrayList<TestEngineFragment> testEngineFragmentList;
    private CountDownTimer countDownTimer;
    private SharedPreferences sharedPreferences;
    private int test_id = 0;
    /**
     * Moment the current countdown started; intiatePause turns it into elapsed seconds, and 0
     * means no elapsed time should be subtracted.
     */
    private long start_time;
    /**
     * Elapsed seconds since start_time, computed by intiatePause.
     */
    private long time_diff;
    /**
     * Index of the page on screen; the same index is used into the test's section list,
     * answers.getSectionList() and testEngineFragmentList, so these three lists are expected to
     * line up.
     */
    private int current_fragment;
    private int current_language = 1;
    private String current_section_name = "";
    private AllTestData allTestData;
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Set when the server accepts the test start; submitTest measures the overall test duration
     * from here to the moment of submission.
     */
    private long startTime = 0;
    private Boolean traverseFlag = false;
    @BindView(R.id.drawer_icon)
    ImageView drawer_icon;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    /**
     * onPause auto-saves and pauses only while this is true; the exit confirmation and a
     * successful submit set it to false before the activity goes away.
     */
    private boolean exit_from_test = true; // to ensure when user is on test and press back button, this value should be false while submit..
    private ExamPauseHelper examPauseHelper;
    private ExamDataModal examDataModal;
    /**
     * While the pause overlay is up, onPause does not save again and startTest does not start a
     * countdown underneath it.
     */
    public boolean isPauseDialogShowing = false;
    /**
     * Set when the user proceeds from the result summary; after that intiatePause neither saves
     * the exam nor shows the pause dialog, so finishing after a submit leaves no paused copy
     * behind.
     */
    private boolean to_be_deleted = false;
    Tracker mTracker = null;
    /**
     * Last position picked in the section spinner.
     */
    int fragmentPosition = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump routes view inflation in this activity through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting point of the "Test Start Load" timing, which is reported when the start call
        // answers.
        init_mili_time = System.currentTimeMillis();
        // The no-title feature has to be requested before setContentView, or the window would
        // already carry a title.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set Layout FullScreen..
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main_test_engine);
        // Binding must follow setContentView so every @BindView field finds its view in the
        // inflated layout.
        ButterKnife.bind(this);
        context = this;


        // Reports the screen view and a StartTest event, labelled with the package name, as soon
        // as the screen opens.
        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Test Attempt");
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("StartTest")
                .setLabel(getPackageName())
                .build());

        // The Facebook event is logged only when an app id is stored under fb_app_id in the
        // AnalyticsEssentials preferences; any exception is logged and swallowed so analytics
        // cannot stop the test from opening.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("AnalyticsEssentials", MODE_PRIVATE);
        String fb_app_id = sharedPreferences.getString("fb_app_id", null);
        if(fb_app_id != null) {
            try {

                FacebookSdk.setApplicationId(fb_app_id);
                FacebookSdk.setAdvertiserIDCollectionEnabled(true);
                AppEventsLogger logger = AppEventsLogger.newLogger(getApplication().getApplicationContext());
                logger.logEvent("StartTest");

            }catch (Exception e){
                Timber.e("Error in facebook analytics : %s", e.toString());
            }
        }

        // initialize sharedPreference..
        this.sharedPreferences = getSharedPreferences("ShowCase", MODE_PRIVATE);

        traverseFlag = this.sharedPreferences.getBoolean("Test-traverse", true); // by defualt True...

        changeStatusBarColor();

        // The drawer opens from the END side, and the icon toggles it open or closed depending on
        // its current state.
        drawer_icon.setOnClickListener(view -> {
            // toggle drawer..
            if (drawer.isDrawerOpen(GravityCompat.END)) {
                drawer.closeDrawer(GravityCompat.END);
            } else {
                drawer.openDrawer(GravityCompat.END);
            }
        });

        // Builds a non-cancelable confirmation that counts question statuses over every section;
        // its left button submits and its right button only dismisses.
        submit.setOnClickListener(view -> {
            //Todo: check all sections are attempted or not..

            testResultSummaryDialog = new Dialog(context);
            testResultSummaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            testResultSummaryDialog.setContentView(R.layout.custom_alert_test_dailog);
            Objects.requireNonNull(testResultSummaryDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(testResultSummaryDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            testResultSummaryDialog.getWindow().setAttributes(layoutParams);
            testResultSummaryDialog.setCancelable(false);
            testResultSummaryDialog.setCanceledOnTouchOutside(false);

            TextView tvTitle = testResultSummaryDialog.findViewById(R.id.tv_title);
            TextView tvAnswered = testResultSummaryDialog.findViewById(R.id.tv_answered);
            TextView tvNotAnswered = testResultSummaryDialog.findViewById(R.id.tv_not_answered);
            TextView tvMarkForReview = testResultSummaryDialog.findViewById(R.id.tv_mark_for_review);
            TextView tvNotVisited = testResultSummaryDialog.findViewById(R.id.tv_not_visited);
            TextView tvSolveLater = testResultSummaryDialog.findViewById(R.id.tv_solve_later);
            Button btnLeft = testResultSummaryDialog.findViewById(R.id.btn_left);
            Button btnRight = testResultSummaryDialog.findViewById(R.id.btn_right);

            closeDrawer();

            // Under whole-test timing the title is the plain confirmation. Under section timing it
            // warns about the sections after the current one: with total_section 4 and
            // current_fragment 1 the count is 4 - 1 - 1 = 2, and on the last section
            // (current_fragment 3) it is 0, which falls back to the plain confirmation.
            if (!isSecTime) {
                tvTitle.setText(getString(R.string.submit_test_confir));
            } else {
                int sections_left = total_section - current_fragment - 1;
                if(sections_left == 0){
                    tvTitle.setText(getString(R.string.submit_test_confir));
                }else {
                    String alert = getString(R.string.text_num_of_unattempted) + sections_left + getString(R.string.warning_submit_test_section_left);
                    tvTitle.setText(alert);
                }
            }

            int count_answered = 0;
            int count_not_visited = 0;
            int count_not_answered = 0;
            int count_mark_for_review = 0;
            int count_solve_later = 0;

            // The button can be tapped before the background load has set answers, so this falls
            // back to the loaded test data; if both are missing it shows a toast and no dialog.
            if (answers == null) {
                if (allTestData != null) {
                    answers = allTestData.getAnswers();
                }

                if (answers == null) {
                    Toast.makeText(this, getString(R.string.something_wrong_reload), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // Status 2 is counted as answered, 3 as not visited, 4 as not answered, 6 as mark for
            // review and 1 as solve later; a question with any other status adds to no counter.
            for (int i = 0; i < answers.getSectionList().size(); i++) {
                Section section = answers.getSectionList().get(i);
                for (int j = 0; j < section.getAnswers_list().size(); j++) {
                    SingleQuestion singleQuestion = section.getAnswers_list().get(j);
                    if (singleQuestion.getStatus() == 2) {
                        count_answered++;
                    } else if (singleQuestion.getStatus() == 3) {
                        count_not_visited++;
                    } else if (singleQuestion.getStatus() == 4) {
                        count_not_answered++;
                    } else if (singleQuestion.getStatus() == 6) {
                        count_mark_for_review++;
                    } else if (singleQuestion.getStatus() == 1) {
                        count_solve_later++;
                    }
                }
            }

            // The counts are concatenated with an empty string because setText(int) would treat
            // the number as a string resource id.
            tvAnswered.setText(count_answered + "");
            tvNotVisited.setText(count_not_visited + "");
            tvNotAnswered.setText(count_not_answered + "");
            tvMarkForReview.setText(count_mark_for_review + "");
            tvSolveLater.setText(count_solve_later + "");

            // The dialog is dismissed before submitTest so the progress dialog shown during
            // submission is not layered under it.
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    testResultSummaryDialog.dismiss();

                    if (answers != null) {
                        submitTest(answers);
                    } else {
                        Toast.makeText(MainTestEngine.this, getString(R.string.something_wrong_reload), Toast.LENGTH_LONG).show();
                    }
                }
            });

            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    testResultSummaryDialog.dismiss();
                }
            });

            testResultSummaryDialog.show();
        });

        // Created before the load starts so the navigation buttons' size checks work on an empty
        // list until the pager is built.
        testEngineFragmentList = new ArrayList<>();

        button_instruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                closeDrawer();
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Reopens the general instructions with the loaded test data and the instruction
                // modal held by ResultIPC.
                new GeneralInstructionDialog(context, allTestData, true, ResultIPC.INSTANCE.getInstructionModal()).show();
            }
        });

        // For this one package name the pause button is hidden; INVISIBLE keeps its layout space,
        // and the click listener below is still attached.
        if (context.getPackageName().equals("com.app.testseries.pripare")) {
            button_pause.setVisibility(View.INVISIBLE);
        }

        // Saves progress and shows the pause overlay.
        button_pause.setOnClickListener(v -> intiatePause(true));

        // The test data lookup and the analytics calls run in doWork on a background thread;
        // thenDoUiRelatedWork then receives the result on the UI thread to set up the screen.
        Needle.onBackgroundThread().execute(new UiRelatedTask<AllTestData>() {
            @Override
            protected AllTestData doWork() {
                //Todo Start Test

                int sync_code = (int) getIntent().getSerializableExtra("bigdata:synccode");
                AllTestData allTestData = ResultIPC.INSTANCE.getLargeData(sync_code);
                // On a miss the method reports a non-fatal exception and returns null; the UI step
                // then throws inside its try block and shows the reload toast instead of starting
                // the test.
                if (allTestData != null) {
                    Properties moEproperties = new Properties();
                    moEproperties.addAttribute("test_name", allTestData.getArrayItemOne().getTest_name());
                    moEproperties.addAttribute("test_id", allTestData.getArrayItemOne().getTest_id());
                    moEproperties.addAttribute("app_name", getString(R.string.app_name));
                    moEproperties.addAttribute("app_package", getPackageName());

                    Context moeContext = getApplicationContext();

                    Bundle analyticsBundle = new Bundle();
                    analyticsBundle.putString("test_name", allTestData.getArrayItemOne().getTest_name());
                    analyticsBundle.putString("test_id", allTestData.getArrayItemOne().getTest_id());
                    AppController.logFacebookEvent(analyticsBundle, "start_test");

                    MoEHelper helper = MoEHelper.getInstance(moeContext);
                    helper.trackEvent("start_test", moEproperties);
                    helper.setUserAttribute("last_attempted_test_id", allTestData.getArrayItemOne().getTest_id());
                    helper.setUserAttribute("last_attempted_test_name", allTestData.getArrayItemOne().getTest_name());
                } else {
                    AppController application = (AppController) getApplication();
                    application.getDefaultTracker().send(new HitBuilders.ExceptionBuilder()
                            .setDescription("MainTestEngine.java : allTestData is null")
                            .setFatal(false)
                            .build());
                }

                return allTestData;
            }

            @Override
            protected void thenDoUiRelatedWork(AllTestData result) {
                try {
                    allTestData = result;

                    // The calculator button appears only when the fourth item exists and enables
                    // the calculator.
                    if (allTestData.getArrayItemFour() != null && allTestData.getArrayItemFour().isShow_calculator()) {
                        btnCalculator.setVisibility(View.VISIBLE);
                    } else {
                        btnCalculator.setVisibility(View.INVISIBLE);
                    }

                    answers = allTestData.getAnswers();
                    // Keeps, in answer-section order, each answer section whose id equals a test
                    // section's id: answer sections A, B, C against test sections C, A give A, C.
                    // An answer section matching two test sections would be added twice.
                    ArrayList<Section> answerSections = answers.getSectionList();
                    ArrayList<Section> sections_copy = new ArrayList<Section>();
                    ArrayList<Sections> testSections = allTestData.getArrayItemOne().getSectionDetails().getSectionsList();
                    for (int i = 0; i < answerSections.size(); i++) {
                        for (int j = 0; j < testSections.size(); j++) {

                            if (answerSections.get(i).getSection_id().equals(testSections.get(j).getSection_id())) {
                                sections_copy.add(answerSections.get(i));
                            }
                        }
                    }
                    // From here on the grid, the summaries and submitTest see only sections that
                    // the test itself defines.
                    answers.setSectionList(sections_copy);
                    isSecTime = allTestData.getArrayItemOne().isSec_timing();
                    total_section = result.getArrayItemOne().getSectionDetails().getSectionsList().size();
                    // parseInt throws on a non-numeric test id, which is caught below and ends in
                    // the reload toast.
                    test_id = Integer.parseInt(allTestData.getArrayItemOne().getTest_id());

                    // Consuming every touch disables swiping, so pages change only through
                    // setCurrentItem from the spinner or changeTab.
                    viewPager.setOnTouchListener(
                            (view, event) -> true);

                    // change page
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // With section timing, every page change also starts a fresh countdown
                            // from that section's stored sec_time.
                            current_fragment = position; // set current page number to variable -> used by grid..

                            setUpGrid();// refresh grid items..

                            if (isSecTime) {
                                tv_text_time_left.setText(context.getString(R.string.sec_time_lefet));
                                setUpCountDownTimer(String.valueOf(allTestData.getArrayItemOne().getSectionDetails().getSectionsList().get(current_fragment).getSec_time()), countdown_timer);
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });

                    // Under section timing the spinner is disabled so sections cannot be skipped,
                    // and startTest runs last because it needs allTestData, answers and isSecTime
                    // in place.
                    if (isSecTime) {
                        spinner_tst.setEnabled(false);
                    }

                    //now start exam..

                    startTest();

                } catch (Exception e) {
                   // Any failure during setup skips startTest, so no pager, grid or timer is built
                   // and the navigation buttons stay inert.
                   Toast.makeText(context,context.getString(R.string.something_wrong_reload),Toast.LENGTH_SHORT).show();
                }
            }
        });


        Button btn_save_and_next = findViewById(R.id.button_save_next);

        Button btn_save_and_previous = findViewById(R.id.button_previous);

        Button btn_answer_later = findViewById(R.id.answer_later);

        Button btn_clear_response = findViewById(R.id.clear_response);


        // Each navigation button forwards to the fragment of the section on screen; while the list
        // is empty (before the start call succeeds) a tap does nothing.
        btn_save_and_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (testEngineFragmentList.size() > 0) {
                    testEngineFragmentList.get(current_fragment).SaveAndNext(context);
                }
            }
        });

        btn_save_and_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Timber.d("CURRENT SECTION: " + current_fragment);
                if (testEngineFragmentList.size() > 0) {
                    testEngineFragmentList.get(current_fragment).PreviousQuestion(context);
                }
            }
        });

        btn_answer_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (testEngineFragmentList.size() > 0) {
                    testEngineFragmentList.get(current_fragment).AnswerLater(context);
                }
            }
        });

        btn_clear_response.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Timber.d("CURRENT SECTION: " + current_fragment);
                if (testEngineFragmentList.size() > 0) {
                    testEngineFragmentList.get(current_fragment).ClearResponse(context);
                }
            }
        });


        btnCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogForCalculator();
            }
        });
    }

    /**
     * Shows a cancelable dialog whose WebView loads a calculator page from the app's assets with
     * JavaScript enabled.
     */
    private void showDialogForCalculator() {
        Dialog dialog = new Dialog(MainTestEngine.this);
        dialog.setContentView(R.layout.calendar_popup);
        dialog.setCancelable(true);
        ImageView imageView = dialog.findViewById(R.id.fab);
        WebView webView = dialog.findViewById(R.id.webView);

        // Returning true after loading the URL in the same view keeps any link followed inside the
        // calculator in this WebView instead of handing it to another app.
        webView.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                }
        );

        webView.loadUrl("file:///android_asset/calculator/calculator.html");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);


        // The image in the dialog acts as its close button.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Stops the countdown and resets start_time to 0, so a second intiatePause before resume
     * computes zero elapsed seconds and does not subtract the same time twice.
     */
    private void initPauseView() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        start_time = 0;
        showPauseDialog();
    }

    /**
     * Snapshots the attempt into an ExamDataModal, subtracts the seconds elapsed since the
     * countdown started from the remaining time (of the current section or the whole test), saves
     * it through ExamPauseHelper unless the test was already submitted, and optionally shows the
     * pause overlay. Any exception, such as allTestData not yet loaded, ends in a reload toast.
     */
    public void intiatePause(boolean showpausedialog) {
        try {
            examDataModal = new ExamDataModal();
            examDataModal.setAllTestData(allTestData);
            // Integer division gives whole seconds: a countdown started 600,500 ms ago gives 600.
            time_diff = start_time == 0 ? 0 : ((System.currentTimeMillis() - start_time) / 1000);
            examDataModal.setId(allTestData.getArrayItemOne().getTest_id());
            examDataModal.setTime(System.currentTimeMillis());
            examDataModal.setExamName(allTestData.getArrayItemOne().getTest_name());
            examDataModal.setAnswers(answers);
            if (isSecTime) {
                // Section timing: a section with sec_time 900 whose countdown ran 120 s stores
                // 780, which the resume button later restarts from.
                int sec_diff = (allTestData.getArrayItemOne().getSectionDetails().getSectionsList().get(current_fragment).getSec_time() - (int) time_diff);
                Timber.d("TIME DIFFERENCE: %s -- %s",allTestData.getArrayItemOne().getSectionDetails().getSectionsList().get(current_fragment).getSec_time(), sec_diff);
                allTestData.getArrayItemOne().getSectionDetails().getSectionsList().get(current_fragment).setSec_time(sec_diff);
            } else {
                // test_time is held as a string, so it is parsed, reduced and written back: "3600"
                // with 600 s elapsed becomes "3000".
                String test_timing = String.valueOf(Integer.valueOf(allTestData.getArrayItemOne().getTest_time()) - (int) time_diff);
                allTestData.getArrayItemOne().setTest_time(test_timing);
            }

            // After the user proceeds from the result summary the exam is not saved again.
            if (!to_be_deleted) {
                examPauseHelper = new ExamPauseHelper();
                examPauseHelper.saveExam(examDataModal, true);
                examPauseHelper.setInstructionModal(ResultIPC.INSTANCE.getInstructionModal());
            }


            // The pause overlay is skipped when the caller only wants the state saved or when the
            // test is already done.
            if (showpausedialog && !to_be_deleted) {
                initPauseView();
            }

        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.something_wrong_reload), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves to the next section by updating the spinner and the pager; onPageSelected then
     * refreshes the grid and, under section timing, starts the new section's countdown. With 3
     * sections, current_fragment 1 moves to 2, while current_fragment 2 brings up a No/Submit
     * dialog instead.
     */
    public void changeTab() {
        if (current_fragment < allTestData.getArrayItemOne().getSectionDetails().getSectionsList().size() - 1) {
            spinner_tst.setSelectedIndex(current_fragment + 1);
            viewPager.setCurrentItem(current_fragment + 1);
        } else {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
            customAlertDialog.setBody(context.getString(R.string.no_more_sections));
            customAlertDialog.setButton1(context.getString(R.string.text_no), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customAlertDialog.dismiss();
                }
            });
            customAlertDialog.setButton3(context.getString(R.string.submit), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customAlertDialog.dismiss();
                    submitTest(answers);
                }
            });
            customAlertDialog.show();
        }
    }
    /**
     * Explains why the section spinner cannot be used while sections are timed.
     */
    public void showAlertDialogForSectionTiming() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.alert)
                .setMessage(R.string.alert_msg)

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(R.string.text_okk, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss(); // close the dialog on clicking ok
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Resolves the section name in the language stored under exam_lang_default (default 0), used
     * as a string key into the name map, then sets up a 6-column grid whose items are built in the
     * background and bound, together with the section counters, on the UI thread.
     */
    public void setUpGrid() {
        current_section_name = allTestData.getArrayItemOne().getSectionDetails().getSectionsList().get(current_fragment).getSection_name().getSectionName().get(String.valueOf(Prefs.getInt("exam_lang_default", 0)));


        // now set up grid view.
        RecyclerView question_grid = findViewById(R.id.recyclerview_grid);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 6);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        question_grid.setLayoutManager(gridLayoutManager);
        question_grid.setVisibility(View.VISIBLE);

        Needle.onBackgroundThread().execute(new UiRelatedTask<ArrayList<QuestionGridModal>>() {
            @Override
            protected ArrayList<QuestionGridModal> doWork() {
                return getData();
            }

            @Override
            protected void thenDoUiRelatedWork(ArrayList<QuestionGridModal> recyclerViewModal) {
                // A new adapter is created on each refresh with the fragment list and the current
                // section index besides the items.
                QuestionsGridAdapter questionsGridAdapter = new QuestionsGridAdapter(recyclerViewModal, MainTestEngine.this, testEngineFragmentList, current_fragment);
                question_grid.setAdapter(questionsGridAdapter);
                questionsGridAdapter.notifyDataSetChanged();

                // setAllcount recomputes the section's counters before they are shown in the
                // drawer.
                Section section = answers.getSectionList().get(current_fragment);
                section.setAllcount();

                count_attempted.setText(String.valueOf(section.getCount_attempted()));
                count_not_answered.setText(String.valueOf(section.getCount_unanswered()));
                count_not_attempted.setText(String.valueOf(section.getCount_not_attempted()));
                count_salve_later.setText(String.valueOf(section.getCount_solve_later_not_answered()));
                count_solve_later_answered.setText(String.valueOf(section.getCount_solve_later_answered()));

                nav_section_name.setText(current_section_name);

            }


        });

    }

    @Override
    protected void onDestroy() {
        // Restores the default language and dismisses the progress dialog so it is not left
        // attached to a destroyed activity.
        LocaleHelper.setDefaultLang(context);
        mTracker.setScreenName(null);

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        super.onDestroy();
    }

    public void closeDrawer() {
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        }
    }


    /**
     * Builds one grid item per question of the current section, carrying its status, whether it is
     * the current question and a 1-based label: three questions give "1", "2", "3".
     */
    private ArrayList<QuestionGridModal> getData() {
        ArrayList<QuestionGridModal> dataList = new ArrayList<>();

        Section current_section = answers.getSectionList().get(current_fragment);

        current_section.setAllcount();

        for (int i = 0; i < current_section.getAnswers_list().size(); i++) {
            QuestionGridModal question = new QuestionGridModal();
            question.setType(current_section.getAnswers_list().get(i).getStatus());
            question.setCurrentQuestion(current_section.getAnswers_list().get(i).isCuurent());
            question.setText(String.valueOf(i + 1));
            dataList.add(question);
        }
        return dataList;
    }

    /**
     * Back closes an open drawer first; only with the drawer closed does it ask about leaving the
     * test.
     */
    @Override
    public void onBackPressed() {

        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            showExitConfirmDialog(1);
        }


    }

    /**
     * Type 1 asks whether to exit and type 0 warns about exiting without submitting; any other
     * value leaves the message empty. Yes clears exit_from_test before finish so the onPause that
     * follows does not save a paused copy.
     */
    private void showExitConfirmDialog(int type) {
        AlertDialog exitAlertDialog = new AlertDialog.Builder(this).create();

        if (type == 1) {
            exitAlertDialog.setMessage(getString(R.string.text_do_you_really_want_to_exit));
        } else if (type == 0) {
            exitAlertDialog.setMessage(context.getString(R.string.without_submit_exit));
        }
        exitAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.text_yes), ((dialogInterface, i) -> {

            exit_from_test = false;
            dialogInterface.dismiss();
            finish();


        }));

        exitAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.text_no), ((dialogInterface, i) -> {
            dialogInterface.dismiss();
        }));
        closeDrawer();
        exitAlertDialog.show();
    }

    /**
     * Shows a full-screen, non-cancelable overlay and hides the timer. Resume restarts the
     * countdown from the remaining time intiatePause stored and deletes the saved paused exam.
     * Exit passes the snapshot to ExamPauseHelper.Scheduler and returns to the dashboard.
     */
    private void showPauseDialog() {
        isPauseDialogShowing = true;
        countdown_timer.setVisibility(View.INVISIBLE);
        Dialog pauseDialog = new Dialog(context);
        pauseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pauseDialog.setContentView(R.layout.pause_exam_dialog);

        Window window = pauseDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.gravity = Gravity.CENTER;
            pauseDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            window.setAttributes(wlp);
        }

        pauseDialog.setCanceledOnTouchOutside(false);
        pauseDialog.setCancelable(false);

        Button btn_resume = (Button) pauseDialog.findViewById(R.id.btn_resume);
        Button btn_exit = (Button) pauseDialog.findViewById(R.id.btn_exit);
        btn_resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the value intiatePause wrote back, so a section paused at 780 s resumes
                // from 780 s.
                long timer = 0;
                if (isSecTime) {
                    timer = allTestData.getArrayItemOne().getSectionDetails().getSectionsList().get(current_fragment).getSec_time();
                } else {
                    timer = Long.parseLong(allTestData.getArrayItemOne().getTest_time());
                }
                setUpCountDownTimer(String.valueOf(timer), countdown_timer);
                // The test is live again, so the saved paused copy is removed.
                new ExamPauseHelper().deleteExam(allTestData.getArrayItemOne().getTest_id());
                pauseDialog.dismiss();
                isPauseDialogShowing = false;
            }
        });

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pauseDialog.dismiss();
                // examDataModal is set only by intiatePause, so this guard covers reaching exit
                // without a snapshot.
                if(examDataModal != null){
                    String[] data = {examDataModal.getExamName(), examDataModal.getId(), Long.toString(examDataModal.getTime()), examDataModal.getExamDetail()};
                    examPauseHelper.Scheduler("1", data);
                }
                // NEW_TASK together with CLEAR_TASK starts the dashboard as the root of a fresh
                // task, so back from it cannot return to this test.
                Intent intent = new Intent(context, MainDashboard.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("attemptTest", true);
                startActivity(intent);
                finish();

            }
        });

        pauseDialog.show();
    }

    /**
     * Creates one TestEngineFragment per section with a bundle of that section's questions, id,
     * name, the whole test data, its index, the test name and the language; pages and spinner
     * entries follow the section order and are titled in the default language.
     */
    private void setupViewPager(ViewPager viewPager, AllTestData allTestData) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        ArrayList<Sections> sections = allTestData.getArrayItemOne().getSectionDetails().getSectionsList();
        ArrayList<String> sectionnames = new ArrayList<String>();
        for (int i = 0; i < sections.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("section_questions", allTestData.getArrayItemOne().getSectionDetails().getSectionsList().get(i).getSectionQuestions());
            bundle.putSerializable("sec_id", allTestData.getArrayItemOne().getSectionDetails().getSectionsList().get(i).getSection_id());
            bundle.putSerializable("section_name", allTestData.getArrayItemOne().getSectionDetails().getSectionsList().get(i).getSection_name());
            bundle.putSerializable("all_data", allTestData);
            bundle.putInt("index", i);
            bundle.putString("test_name", allTestData.getArrayItemOne().getTest_name());
            bundle.putInt("language", Prefs.getInt("exam_lang_default", 0));
            TestEngineFragment testEngineFragment = TestEngineFragment.newInstance(i, bundle);
            testEngineFragmentList.add(testEngineFragment);
            adapter.addFrag(testEngineFragment, sections.get(i).getSection_name().getSectionName().get(String.valueOf(Prefs.getInt("exam_lang_default", 0))));

            sectionnames.add(sections.get(i).getSection_name().getSectionName().get(String.valueOf(Prefs.getInt("exam_lang_default", 0))));

        }
        viewPager.setAdapter(adapter);

        spinner_tst.setItems(sectionnames);
        // Tapping the spinner under section timing collapses it and shows the lock alert;
        // otherwise a selection moves the pager to that section.
        spinner_tst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSecTime){
                    spinner_tst.collapse();
                    showAlertDialogForSectionTiming();
                }
            }
        });
        spinner_tst.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view,int position, long id, Object item) {
                viewPager.setCurrentItem(position);
                fragmentPosition = position;
            }

        });




    }

    /**
     * The status bar colour can only be set from Lollipop (API 21) on, and the
     * draw-system-bar-backgrounds flag is needed for it to take effect.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.design_default_color_primary_dark));
        }
    }

    /**
     * Starts a one-second countdown from a time given in seconds as a string and records
     * start_time for the pause arithmetic. "3725" becomes 3,725,000 ms.
     */
    private void setUpCountDownTimer(String time, final TextView countDownTextView) {
        // Set up timer here
        long total_time_in_milli_seconds = Integer.valueOf(time) * 1000;


        start_time = System.currentTimeMillis();
        countDownTimer = new CountDownTimer(total_time_in_milli_seconds, 1000) { // tick every second

            public void onTick(long millisUntilFinished) {
                // For 3,725,000 ms: seconds 3725 % 60 = 5, minutes 62 % 60 = 2, hours 1 % 24 = 1,
                // shown as 01:02:05. Hours wrap at 24, so 25 hours would show 01.
                long second_remaining = (millisUntilFinished / 1000) % 60;
                long minutes_remaining = (((millisUntilFinished / (1000 * 60)) % 60));
                long hours_remaining = (((millisUntilFinished / (1000 * 60 * 60)) % 24));

                String t = String.format("%02d:%02d:%02d", hours_remaining, minutes_remaining, second_remaining);
                countDownTextView.setText(t);
                countDownTextView.setVisibility(View.VISIBLE);
            }

            // expired_section is captured before changeTab moves current_fragment to the next
            // page, so it is the section that ran out, not the new one, that gets its time set to
            // 0 below.
            public void onFinish() {
                int expired_section = current_fragment;
                // Whole-test timing submits at once; section timing moves to the next section
                // unless this was the last one, in which case it submits.
                if (!isSecTime) {
                    Toast.makeText(context, "Time Up", Toast.LENGTH_SHORT).show();
                    submitTest(answers);

                    countDownTextView.setText(getString(R.string.time_up));
                } else {
                    // An index at or past the section count is treated like the last section and
                    // submits.
                    if (current_fragment < allTestData.getArrayItemOne().getSectionDetails().getSectionsList().size()) {
                        if (current_fragment != allTestData.getArrayItemOne().getSectionDetails().getSectionsList().size() - 1) {
                            Toast.makeText(context, "Section Time Up", Toast.LENGTH_SHORT).show();
                            changeTab();
                        } else {
                            // this is last tab.
                            Toast.makeText(context, "Time Up", Toast.LENGTH_SHORT).show();
                            submitTest(answers);
                            countDownTextView.setText(getString(R.string.time_up));
                        }
                    } else {
                        Toast.makeText(context, "Time Up", Toast.LENGTH_SHORT).show();
                        submitTest(answers);
                        countDownTextView.setText(getString(R.string.time_up));
                    }
                }

                // Zeroing the stored remaining time means a later pause saves 0 for the part that
                // expired instead of its old value.
                if (isSecTime) {
                    // set the remaning of this section to 0;
                    Timber.d("CURRENT SECTION: " + current_fragment);
                    allTestData
                            .getArrayItemOne()
                            .getSectionDetails()
                            .getSectionsList()
                            .get(expired_section)
                            .setSec_time(0);
                } else {
                    allTestData.getArrayItemOne().setTest_time("0");
                }
            }
        }.start();
    }

    /**
     * Builds the PostAnswer: default language, test id, overall duration from startTime to now and
     * the user cookie, then one UserInput per answer section holding a SecData per included
     * question. It sends it and logs submit events.
     */
    final void submitTest(Answers answers) {
        // Restarts the base for the "Test Submit" timing sent once the server accepts the
        // submission.
        init_mili_time = System.currentTimeMillis();
        PostAnswer postAnswer = new PostAnswer(); // add data member to that..
        postAnswer.setDefaultLanguage(String.valueOf(Prefs.getInt("exam_lang_default", 0)));
        postAnswer.setTestId(test_id);
        long end_time = System.currentTimeMillis();
        postAnswer.setTestTime(Utils.getDuratinonInMin(startTime, end_time));
        postAnswer.setEgUser(Prefs.getString("cookie", ""));
        ArrayList<UserInput> user_input_list = new ArrayList<>();
        // Sections are sent in the order of answers.getSectionList().
        for (int i = 0; i < answers.getSectionList().size(); i++) {
            UserInput userInput = new UserInput();
            Section section = answers.getSectionList().get(i);
            userInput.setSecId(section.getSection_id());
            ArrayList<SecData> secDatas = new ArrayList<>();

            for (int j = 0; j < section.getAnswers_list().size(); j++) {
                SingleQuestion singleQuestion = section.getAnswers_list().get(j);

                // skip questions that were started but never finished, unless current
                if ((singleQuestion.isCuurent() || !(singleQuestion.getStartTime() > 0 && singleQuestion.getEndTime() == 0))
                        && singleQuestion.getStatus() != 3) {


                    SecData secData = new SecData();
                    secData.setLangCode(singleQuestion.getLang_code());
                    secData.setQid(singleQuestion.getQid());
                    secData.setQtmpl(singleQuestion.getQtmpl());

                    // For the current question the timer runs from its start to this submission's
                    // end_time; in the last branch it uses the recorded start and end times.
                    if ((singleQuestion.isCuurent() && singleQuestion.getStartTime() > 0)) {
                        secData.setQues_timer(Utils.getDuratinonInMin(singleQuestion.getStartTime(), end_time));
                    } else if (singleQuestion.getStartTime() > 0 && singleQuestion.getEndTime() == 0) {
                        // if no end time after start time, no timer is set

                    } else {
                        secData.setQues_timer(Utils.getDuratinonInMin(singleQuestion.getStartTime(), singleQuestion.getEndTime()));
                    }

                    // Status 1 is sent as qState 1 and every other status as 0.
                    if(singleQuestion.getStatus() == 1){
                        secData.setQState(1);
                    }else {
                        secData.setQState(0);
                    }

                    // The chosen options are copied into a new list, and ansArr is set only when
                    // there is at least one, so unanswered questions send no answer array.
                    ArrayList<String> ansArray = new ArrayList<>();
                    ArrayList<String> answer_list = singleQuestion.getAnswer_list();
                    for (int k = 0; k < answer_list.size(); k++) {
                        ansArray.add(answer_list.get(k));
                    }

                    if (ansArray.size() > 0) {
                        secData.setAnsArr(ansArray);
                    }


                    secDatas.add(secData);
                }

            }
            userInput.setSecData(secDatas);
            user_input_list.add(userInput);

        }
        postAnswer.setUserInput(user_input_list);

        // now send this to server..
        submitTestToServer(postAnswer);

        // The submit event is sent right after the request is queued, before the server's answer
        // is known.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("TestSubmit")
                .setLabel(getPackageName())
                .setValue(test_id)
                .build());

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("AnalyticsEssentials", MODE_PRIVATE);
        String fb_app_id = sharedPreferences.getString("fb_app_id", null);
        if(fb_app_id != null) {
            try {

                FacebookSdk.setApplicationId(fb_app_id);
                FacebookSdk.setAdvertiserIDCollectionEnabled(true);
                AppEventsLogger logger = AppEventsLogger.newLogger(getApplication().getApplicationContext());
                logger.logEvent("TestSubmit");

            }catch (Exception e){
                Timber.e("Error in facebook analytics : %s", e.toString());

            }
        }

    }

    /**
     * Cancels the countdown first so its onFinish cannot submit a second time while this request
     * is pending, then posts the answers as JSON through Retrofit with the stored test_cookie.
     */
    private void submitTestToServer(PostAnswer postAnswer) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.submittting_test));
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        // now convert to Json..
        Gson gson = new Gson();
        String json = gson.toJson(postAnswer);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        Call<String> call = apiInterface.PostAnswers(Prefs.getString("test_cookie", ""), requestBody);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A missing body leaves the test on screen with a toast; the countdown stays
                // cancelled.
                if (response.body() == null) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(MainTestEngine.this, getString(R.string.something_wrong_reload), Toast.LENGTH_SHORT).show();
                    return;
                }

                com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // On a successful status, exit_from_test is cleared so leaving the screen does not
                // save a paused copy, and the result id is read from result.data.rid.
                if (responseModal.getStatus()) {
                    exit_from_test = false;
                    // read the result id and show the summary..
                    String result = response.body();
                    JSONObject jsonObject;
                    int rid = 0;

                    try {
                        jsonObject = new JSONObject(result);

                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        JSONObject dataObject = resultObject.getJSONObject("data");

                        rid = dataObject.getInt("rid");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showTestResultSummaryDialog(rid);
                    updateNotification();

                    Properties moEproperties = new Properties();
                    moEproperties.addAttribute("test_name", allTestData.getArrayItemOne().getTest_name());
                    moEproperties.addAttribute("test_id", allTestData.getArrayItemOne().getTest_id());
                    moEproperties.addAttribute("app_name", getString(R.string.app_name));
                    moEproperties.addAttribute("app_package", getPackageName());

                    Bundle analyticsBundle = new Bundle();
                    analyticsBundle.putString("test_name", allTestData.getArrayItemOne().getTest_name());
                    analyticsBundle.putString("test_id", allTestData.getArrayItemOne().getTest_id());
                    AppController.logFacebookEvent(analyticsBundle, "submit_test");

                    MoEHelper helper = MoEHelper.getInstance(getApplicationContext());
                    helper.trackEvent("submit_test", moEproperties);
                    mTracker.send(new HitBuilders.TimingBuilder()
                            .setCategory("App Load")
                            .setValue(System.currentTimeMillis() - init_mili_time)
                            .setVariable("Test Submit")
                            .build());
                }
                Timber.d("Response success:   %s", response.body());

                // Whenever a body arrives, whatever its status, status true is written to the
                // checkteststatus preferences; commit writes synchronously.
                try {

                    SharedPreferences.Editor sharedPreferencesTestStatusEditor = getSharedPreferences("checkteststatus", MODE_PRIVATE).edit();
                    sharedPreferencesTestStatusEditor.putBoolean("status", true);
                    sharedPreferencesTestStatusEditor.commit();

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            // On a network failure only a toast appears; the countdown stays cancelled and the
            // submit button can be used again.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(MainTestEngine.this, getString(R.string.network_fail_message_one), Toast.LENGTH_SHORT).show();
                Timber.d("response error: %s", t.getLocalizedMessage());
            }
        });

    }

    /**
     * Sums each section's counts after setAllcount recomputes them; mark for review combines
     * solve-later answered and not answered, so sections with 2+1 and 0+3 show 6.
     */
    private void showTestResultSummaryDialog(final int resultId) {
        final ArrayList<Section> TestResultsSectionsList = answers.getSectionList();
        int totalTestQuestions = 0;
        int totalTestAnswered = 0;
        int totalTestNotAnswered = 0;
        int totalTestMarkforreview = 0;
        int totalTestNotAttempted = 0;

        for (int i = 0; i < TestResultsSectionsList.size(); i++) {
            Section section = TestResultsSectionsList.get(i);
            section.setAllcount();
            totalTestQuestions += section.getCount_total();
            totalTestAnswered += section.getCount_attempted();
            totalTestNotAnswered += section.getCount_unanswered();
            totalTestMarkforreview += (section.getCount_solve_later_not_answered() + section.getCount_solve_later_answered());
            totalTestNotAttempted += section.getCount_not_attempted();

        }

        testResultSummaryDialog = new Dialog(context);
        testResultSummaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        testResultSummaryDialog.setContentView(R.layout.test_result_summary_dialog);
        testResultSummaryDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(testResultSummaryDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        testResultSummaryDialog.getWindow().setAttributes(layoutParams);
        testResultSummaryDialog.setCancelable(false);
        testResultSummaryDialog.setCanceledOnTouchOutside(false);

        TextView tvNumOfques = testResultSummaryDialog.findViewById(R.id.tv_num_of_ques);

        TextView tvAnswered = testResultSummaryDialog.findViewById(R.id.tv_answered);
        TextView tvNotAnswered = testResultSummaryDialog.findViewById(R.id.tv_not_answered);
        TextView tvMarkForReview = testResultSummaryDialog.findViewById(R.id.tv_mark_for_review);

        TextView tvNotVisited = testResultSummaryDialog.findViewById(R.id.tv_not_visited);

        Button btnProceed = testResultSummaryDialog.findViewById(R.id.btn_proceed);

        tvNumOfques.setText(String.valueOf(totalTestQuestions));
        tvAnswered.setText(String.valueOf(totalTestAnswered));
        tvNotAnswered.setText(String.valueOf(totalTestNotAnswered));
        tvMarkForReview.setText(String.valueOf(totalTestMarkforreview));
        tvNotVisited.setText(String.valueOf(totalTestNotAttempted));

        // to_be_deleted is set before finish so the onPause that follows neither saves the exam
        // nor shows the pause overlay; the result id goes to ResultActivity as "id".
        btnProceed.setOnClickListener(view -> {
            to_be_deleted = true; // now this test should be deleted..
            Dialogs.dismissDialog(testResultSummaryDialog);

            Intent intent = new Intent(context, ResultActivity.class);
            Prefs.putString("test_name", allTestData.getArrayItemOne().getTest_name());
            intent.putExtra("id", Integer.valueOf(resultId));
            intent.putExtra("title", allTestData.getArrayItemOne().getTest_name());
            startActivity(intent);
            finish();
        });

        Dialogs.showDialogWithExceptionHandling(testResultSummaryDialog);
    }

    /**
     * Tells the server the test is starting with an empty JSON body and builds the test screen
     * only when the response status is true.
     */
    private void startTest() {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.starting_test));
        progressDialog.show();
        ApiInterface startTestApiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        JSONObject jsonObject = new JSONObject();
        Call<String> startTestCall = startTestApiInterface.StartTest(RequestBody.create(MediaType.parse("application/json"), jsonObject.toString()));
        startTestCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                try{
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Reports how long loading took since onCreate, whatever the status of the
                // response.
                mTracker.send(new HitBuilders.TimingBuilder()
                .setCategory("App Load")
                .setValue(System.currentTimeMillis() - init_mili_time)
                .setVariable("Test Start Load")
                .build());

                // The pager, the grid and startTime are set up only here, so a refused start
                // leaves the navigation buttons inert and shows the server's message instead.
                if (responseModal.getStatus()) {
                    if (allTestData != null) {
                        exam_title.setText(allTestData.getArrayItemOne().getTest_name()); // set exam name..
                        setupViewPager(viewPager, allTestData);
                        setUpGrid();
                        startTime = System.currentTimeMillis();

                        // No countdown starts if onPause already showed the pause overlay while
                        // this request was pending; resume starts it then.
                        if (current_fragment == 0 && !isPauseDialogShowing) {
                            if (!isSecTime) {
                                tv_text_time_left.setText(context.getString(R.string.time_left)+" ");
                                setUpCountDownTimer(allTestData.getArrayItemOne().getTest_time(), countdown_timer);
                            } else {
                                tv_text_time_left.setText(context.getString(R.string.sec_time_lefet) + " ");
                                setUpCountDownTimer(String.valueOf(allTestData.getArrayItemOne().getSectionDetails().getSectionsList().get(current_fragment).getSec_time()), countdown_timer);
                            }
                        }
                    }

                } else {
                    // A refused start shows the server's message in a persistent snackbar.
                    Utils.showSnackBarPersistance(nav_section_name, responseModal.getMsg());

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(MainTestEngine.this, getString(R.string.network_fail_message_one), Toast.LENGTH_SHORT).show();
                Timber.d("response error: %s", t.getLocalizedMessage());
            }
        });

    }

    /**
     * Holds the fragments and titles in two parallel lists filled by addFrag; getItem returns the
     * same instances stored in testEngineFragmentList, so the buttons and the pager act on the
     * same fragment objects.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final ArrayList<Fragment> mFragmentList = new ArrayList<>();
        private final ArrayList<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public Parcelable saveState() {
            Bundle bundle = (Bundle) super.saveState();
            // With the states array removed, restoring the adapter brings back no earlier fragment
            // states.
            bundle.putParcelableArray("states", null); // Never maintain any states from the base class, just null it out
            return bundle;
        }
    }

    /**
     * Puts allTestData into the activity's own intent extras, where onRestart reads it back if the
     * field was lost.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle bundle = new Bundle();
        bundle.putParcelable("allTestData", allTestData);
        getIntent().putExtras(bundle);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            if (allTestData == null) {
                allTestData = Objects.requireNonNull(getIntent().getExtras()).getParcelable("allTestData");
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Leaving the screen mid-test saves progress and brings up the pause overlay, unless the
     * overlay is already up or an exit or a successful submit has cleared exit_from_test.
     */
    @Override
    protected void onPause() {
        LocaleHelper.onAttach(context);
        super.onPause();
        if(!isPauseDialogShowing && exit_from_test){
            intiatePause(true);
           }
        mTracker.setScreenName(null);
        super.onPause();

    }


    /**
     * Sets the tracker screen name back to "Test Attempt", since onPause clears it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Progress_Bar_Helper progressBarHelper = new Progress_Bar_Helper(this, null, new Progress_Bar_Helper.OnProgressClick() {
            @Override
            public void onClick(Object object) {
                Toast.makeText(MainTestEngine.this, "Clicked", Toast.LENGTH_LONG).show();
            }
        });

    mTracker.setScreenName("Test Attempt");

    }
}
