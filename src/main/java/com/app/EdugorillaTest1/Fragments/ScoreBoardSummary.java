/*
 * Shows a finished test's results as a scrolling summary. Creation reads a score summary and a
 * score card from the arguments, and the view setup then fills four areas: a donut chart of answer
 * counts, per-section strengths with a section list, a stacked time chart, and the score figures.
 * The time chart makes one network request per section, strictly one after another. Parallel
 * queues and a text buffer shared by the callbacks carry each request's result into the next step.
 * The section setup removes the "over_all" entry from the score card's own map, so later users of
 * that card see it without that entry.
 */
package com.app.EdugorillaTest1.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Adapter.SectionItemAdapter;
import com.app.EdugorillaTest1.Application.AppController;
import com.app.EdugorillaTest1.Helpers.AnimationUtill;
import com.app.EdugorillaTest1.Modals.ScoreCard;
import com.app.EdugorillaTest1.Modals.ScoreCardSection;
import com.app.EdugorillaTest1.Modals.ScoreSummary;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.app.EdugorillaTest1.Views.ActivityAnswers;
import com.app.EdugorillaTest1.Views.InstructionActivity;
import com.app.EdugorillaTest1.Views.ResultActivity;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.Properties;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class ScoreBoardSummary extends Fragment {
    /**
     * Bundle keys for the two serialized models. The "id" and "main_id" keys are written as
     * literals in newInstance and onCreate and must match in both places.
     */
    private static final String ARG_PARAM1 = "score_summary";
    private static final String ARG_PARAM2 = "score_card";
    /**
     * Passed on to the answers screen alongside id; it is not used in any other way here.
     */
    private int main_id = 0;

    @BindView(R.id.tv_score)
    TextView tv_score;
    @BindView(R.id.tv_accuracy)
    TextView tv_accuracy;
    @BindView(R.id.tv_air)
    TextView tv_air;
    @BindView(R.id.tv_percent)
    TextView tv_percent;
    @BindView(R.id.tv_percentile)
    TextView tv_percentile;
    @BindView(R.id.tv_attempted)
    TextView tv_attempted;
    @BindView(R.id.tv_correct)
    TextView tv_correct;
    @BindView(R.id.tv_incorrect)
    TextView tv_incorrect;
    @BindView(R.id.tv_time_per_question)
    TextView tv_time_per_question;
    @BindView(R.id.tv_slow_section)
    TextView tv_slow_section;
    @BindView(R.id.tv_fast_section)
    TextView tv_fast_section;
    @BindView(R.id.tv_strong_section)
    TextView tv_strong_section;
    @BindView(R.id.tv_weak_section)
    TextView tv_weak_section;
    @BindView(R.id.tv_efficiency_details)
    TextView tv_efficiency_details;
    @BindView(R.id.ll_performance)
    LinearLayout ll_performance;
    @BindView(R.id.btn_reattempt)
    Button btn_reattempt;
    @BindView(R.id.btn_view_results)
    Button view_results;
    @BindView(R.id.webview)
    WebView webview;
    @BindView(R.id.webViewForBarChart)
    WebView webViewForBarChart;
    @BindView(R.id.recyclerViewForSectionItem)
    RecyclerView recyclerViewForSectionItem;
    @BindView(R.id.ani_1)
    AnimationUtill ani_1;
    @BindView(R.id.ani_2)
    AnimationUtill ani_2;
    @BindView(R.id.ani_3)
    AnimationUtill ani_3;
    @BindView(R.id.ani_4)
    AnimationUtill ani_4;
    @BindView(R.id.ani_5)
    AnimationUtill ani_5;
    @BindView(R.id.score)
    ConstraintLayout score;
    @BindView(R.id.rl_animation_parent)
    CardView rl_animation_parent;
    @BindView(R.id.tv_section_distribution_details)
    TextView tv_section_distribution_details;

    /**
     * The two models below are restored from arguments in onCreate and must be present before
     * onCreateView runs, because every setup method dereferences them.
     */
    private ScoreSummary scoreSummary;
    private ScoreCard scoreCard;
    /**
     * Captured once in onCreate and reused by click handlers and network callbacks, so those
     * callbacks never call getContext again.
     */
    private Context context;
    private ProgressDialog progressDialogMain;
    /**
     * Test id sent with the reattempt and view-results intents and with the analytics events.
     */
    private int id;
    /**
     * Gathers one JavaScript array row per section as each time request completes; the bar chart
     * embeds it once the last section is done.
     */
    private StringBuilder data = new StringBuilder();
    /**
     * These three lists act as one queue of pending sections, kept the same length. Index 0 is
     * always the request in flight, and all three are trimmed together after each response.
     */
    private ArrayList<Integer> sectionRid = new ArrayList<>();
    private ArrayList<String> sectionSid = new ArrayList<>();
    private ArrayList<String> section_Name = new ArrayList<>();

    /**
     * Not-utilised time summed over every section across the whole request chain, unlike the
     * per-response totals. It feeds the efficiency sentence.
     */
    private int finalTotalNotUtilisedTime = 0;

    public ScoreBoardSummary() {
        // Required empty public constructor
    }

    /**
     * Puts all inputs into the arguments bundle rather than fields, so a fragment the system
     * recreates gets the same data back in onCreate.
     */
    public static ScoreBoardSummary newInstance(ScoreSummary scoreSummary, ScoreCard scoreCard, int id, int main_id) {
        ScoreBoardSummary fragment = new ScoreBoardSummary();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, scoreSummary);
        args.putSerializable(ARG_PARAM2, scoreCard);
        args.putInt("id", id);
        args.putInt("main_id", main_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only when arguments exist; otherwise the models stay null and onCreateView
        // would fail on its first setup call.
        context = getContext();

        if (getArguments() != null) {
            scoreSummary = (ScoreSummary) getArguments().getSerializable(ARG_PARAM1);
            scoreCard = (ScoreCard) getArguments().getSerializable(ARG_PARAM2);
            id = getArguments().getInt("id");
            main_id = getArguments().getInt("main_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_score_summary, container, false);
        // ButterKnife must bind before any setup method touches a @BindView field.
        ButterKnife.bind(this, view);
        // Created here because getDataTime, called on the next line, shows it at once.
        progressDialogMain = new ProgressDialog(context);

        // Runs before setUpForSectionDistribution, which deletes "over_all" from the same map, so
        // the time chart still sees that key if the section names include it.
        setUpForTimeBarChart(scoreCard);
        setUpDataForOverview(scoreSummary);
        setUpForSectionDistribution(scoreCard);
        // The animated layout is tried first. If its setup throws, the card is hidden and the
        // plain text layout is filled instead, so one of the two is always visible.
        try {
            score.setVisibility(View.GONE);
            rl_animation_parent.setVisibility(View.VISIBLE);
            setupAnimatedScoreSection(scoreSummary);
        } catch (Exception exp) {
            // fall back to the static score layout
            rl_animation_parent.setVisibility(View.GONE);
            score.setVisibility(View.VISIBLE);
            setupStaticScoreSection(scoreSummary);
        }


        btn_reattempt.setBackground(context.getResources().getDrawable(R.drawable.reattempt_button_design));
        btn_reattempt.setTextColor(context.getResources().getColor(R.color.btn_red));

        btn_reattempt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries only the test id. The click handler also assumes the host
                // activity is a ResultActivity, because it casts to one to read the test name.
                Intent intent = new Intent(context, InstructionActivity.class);
                intent.putExtra("id", id);

                Properties properties = new Properties();
                properties.addAttribute("test_name", ((ResultActivity) getActivity()).getCurrentTestName());
                properties.addAttribute("test_id", id);
                properties.addAttribute("app_name", context.getString(R.string.app_name));
                properties.addAttribute("app_package", context.getPackageName());
                Bundle bundle = new Bundle();
                bundle.putString("test_name", ((ResultActivity) getActivity()).getCurrentTestName());
                bundle.putInt("test_id", id);
                // The same event is logged to two analytics services: once with a Bundle and once
                // with a Properties object.
                AppController.logFacebookEvent(bundle, "re_attempt");

                MoEHelper.getInstance(context.getApplicationContext()).trackEvent("re_attempt", properties);
                context.startActivity(intent);
            }
        });
        return view;
    }

    private void setUpForTimeBarChart(ScoreCard scoreCard) {
        // Queues only the section names that have an entry in the score list. For names [A, B, C]
        // where only A and C exist, the queue holds A and C, and both get the card's single rid.
        ArrayList<String> sectionName = scoreCard.getSection_name();
        for (int i = 0; i < sectionName.size(); i++) {
            if (scoreCard.getScoreList().get(sectionName.get(i)) != null) {
                sectionRid.add(scoreCard.getRid());
                sectionSid.add(scoreCard.getScoreList().get(sectionName.get(i)).getSid());
                section_Name.add(scoreCard.getSection_name().get(i));
            }
        }
        // With no matching section, no request is made: the dialog never appears, and the bar
        // chart and efficiency text stay empty.
        if (sectionRid.size() > 0 && sectionSid.size() > 0)
            getDataTime(sectionRid.get(0), sectionSid.get(0), section_Name.get(0));
    }

    /**
     * Fetches one section's answers and, when the response parses, starts the request for the next
     * queued section. The calls form a chain, so the bar chart is drawn only once, after the queue
     * empties. If any response fails or does not parse, the chain stops without drawing.
     */
    private void getDataTime(int rid, String sid, final String sectionName) {
        progressDialogMain.setMessage(getString(R.string.loading_please_wait));
        progressDialogMain.setCancelable(false);
        // The check stops the same dialog from being shown again on every link of the chain.
        if (!progressDialogMain.isShowing())
            progressDialogMain.show();

        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call = apiInterface.getAnswers(rid, sid);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A response can arrive after the fragment has been detached. getString would then
                // throw, so the callback returns early.
                if (!isAdded()) {
                    return;
                }
                if (response.body() != null) {
                    com.app.EdugorillaTest1.Modals.Response newResponse = ApiClient.getResponseModal(response.body());

                    try {
                        // sec_questions holds one inner array per question. Index 1 holds the
                        // value compared with "null", and index 11 holds the amount added to the
                        // time totals.
                        JSONArray jsonArray = new JSONObject(newResponse.getResult().getData()).getJSONArray("sec_questions");
                        int totalUtilisedTime = 0;
                        int totalNotUtilisedTime = 0;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONArray dataArray = jsonArray.getJSONArray(i);
                            // Rows whose index 1 is the text "null", in any letter case, count as
                            // not utilised; every other row counts as utilised. For example, rows
                            // with index 11 values 30 (null) and 45 (answered) give totals of 30
                            // and 45.
                            if (dataArray.getString(1).equalsIgnoreCase("null")) {
                                totalNotUtilisedTime += dataArray.getInt(11);
                                finalTotalNotUtilisedTime += dataArray.getInt(11);
                            } else {
                                totalUtilisedTime += dataArray.getInt(11);
                            }
                        }

                        // With the totals above, this appends the row ['Physics',30,45]. The
                        // section name goes through toJsStringLiteral because it is pasted into
                        // script source.
                        data.append("[").append(toJsStringLiteral(sectionName)).append(",").append(totalNotUtilisedTime).append(",").append(totalUtilisedTime).append("],\n");
                        // The head is removed only after its row is appended. This keeps all three
                        // queues in step and ensures the next request uses index 0 again.
                        sectionRid.remove(0);
                        sectionSid.remove(0);
                        section_Name.remove(0);
                        if (sectionRid.size() > 0 && sectionSid.size() > 0) {
                            // The next request is made only while the host is an Activity that is
                            // not finishing. Otherwise the chain ends here, and the chart and text
                            // are not drawn.
                            if (context instanceof Activity) {
                                if (!((Activity) context).isFinishing()) {
                                    getDataTime(sectionRid.get(0), sectionSid.get(0), section_Name.get(0));
                                }
                            }
                        } else {
                            if (progressDialogMain != null && progressDialogMain.isShowing()) {
                                progressDialogMain.dismiss();
                            }
                            // This is reached only after the last section's response, so data now
                            // holds every row.
                            populateDataForBarChart(data);
                            String totalTimeSpent = getTimeAsString(finalTotalNotUtilisedTime);
                            tv_efficiency_details.setText(getString(R.string.you_spent_time, totalTimeSpent));
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                        progressDialogMain.dismiss();
                        Toast.makeText(context, getString(R.string.something_wrong_reload), Toast.LENGTH_LONG).show();
                    }
                } else {
                    progressDialogMain.dismiss();
                    Toast.makeText(context, getString(R.string.something_wrong_reload), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network failure only the dialog is closed; no toast is shown, and the chain
                // stops.
                Timber.e(t.getLocalizedMessage());
                progressDialogMain.dismiss();
            }
        });
    }


    private static String toJsStringLiteral(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format(java.util.Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.append("'").toString();
    }

    /**
     * Formats whole seconds as minutes and seconds. The value is scaled to milliseconds and back,
     * and each part is taken modulo 60. For example, 125 gives "2 min 5 sec", 45 gives "45 sec",
     * and 0 gives "NA".
     */
    private String getTimeAsString(long timeInSeconds) {
        String totalTimeSpent = "";
        long milliseconds = timeInSeconds * 1000;
        long seconds = milliseconds / 1000 % 60;
        long minutes = milliseconds / (60 * 1000) % 60;
        if (minutes == 0 && seconds != 0) {
            totalTimeSpent = String.valueOf(seconds) + " " + getString(R.string.sec);
        } else if (minutes == 0 && seconds == 0) {
            totalTimeSpent = "NA";
        } else {
            totalTimeSpent = String.valueOf(minutes) + " " + getString(R.string.min) + " " + String.valueOf(seconds) + " " + getString(R.string.sec);
        }
        return totalTimeSpent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses a dialog still showing from an unfinished request chain, so the window is not
        // left attached to a destroyed host.
        if (progressDialogMain != null && progressDialogMain.isShowing()) {
            progressDialogMain.dismiss();
        }
    }

    /**
     * Draws a horizontal stacked bar chart of not-utilised against utilised time, one bar per
     * section. The chart script is loaded from the Google Charts loader, so drawing needs network
     * access. A header row is written first, then the buffered section rows; each of those already
     * ends with a comma.
     */
    private void populateDataForBarChart(StringBuilder data) {
        WebSettings webSettings = webViewForBarChart.getSettings();
        webSettings.setJavaScriptEnabled(true);
        String htmlLoad = "<html>\n" +
                "  <head>\n" +
                "    <script type=\"text/javascript\" src=\"https://www.gstatic.com/charts/loader.js\"></script>\n" +
                "    <script type=\"text/javascript\">\n" +
                "      google.charts.load(\"current\", {packages:[\"corechart\"]});\n" +
                "      google.charts.setOnLoadCallback(drawChart);\n" +
                "      function drawChart() {\n" +
                "        var data = google.visualization.arrayToDataTable([\n" +
                "          ['Section Name', '" + getString(R.string.un_attempted_time) + "','" + getString(R.string.utilised_time) + "'],\n" +
                data +
                "        ]);\n" +
                "\n" +
                "        var options = {\n" +
                "          width: '350px',\n" +
                "          title: '" + getString(R.string.section_performance) + "',\n" +
                "          legend:{position: 'bottom',textStyle: {fontSize: 8}},\n" +
                "          colors: ['#FF5C5C', '#9AFF6B'],\n" +
                "          bars: { groupWidth: '20%' },\n" +
                "          isStacked: true,\n" +
                "        };\n" +
                "\n" +
                "        var chart = new google.visualization.BarChart(document.getElementById('container'));\n" +
                "        chart.draw(data, options);\n" +
                "      }\n" +
                "    </script>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "    <div id=\"container\" style=\"height: 350px;\"></div>\n" +
                "  </body>\n" +
                "</html>";
        // The asset base URL gives the inline page a file origin; the chart script itself still
        // comes from the remote loader.
        webViewForBarChart.loadDataWithBaseURL("file:///android_asset/",
                htmlLoad, "text/html", "utf-8", null);

    }

    /**
     * Works out strong, weak, fast and slow sections and fills the section list. The "over_all"
     * entry is removed from the card's shared map first, so it never competes as a section in
     * these comparisons.
     */
    private void setUpForSectionDistribution(ScoreCard scoreCard) {
        ArrayList<String> sectionName = scoreCard.getSection_name();
        TreeMap<String, ScoreCardSection> scoreList = scoreCard.getScoreList();
        scoreList.remove("over_all");
        if (sectionName.size() > 0&& scoreList.size()>0) {
            ArrayList<String> section = new ArrayList<>();
            ArrayList<Float> score = new ArrayList<>();
            ArrayList<Float> time = new ArrayList<>();
            ArrayList<Float> total_question = new ArrayList<>();
            ArrayList<Float> correctList = new ArrayList<>();
            ArrayList<Float> wrongList = new ArrayList<>();
            String sectionNameCorrect ="";
            String sectionNameWrong = "";
            // Builds parallel lists in the order of the section names, so one index refers to the
            // same section in all six lists.
            for (int i = 0; i < sectionName.size(); i++) {
                section.add(scoreList.get(sectionName.get(i)).getSection_name());
                score.add(scoreList.get(sectionName.get(i)).getScore());
                time.add(scoreList.get(sectionName.get(i)).getTime());
                total_question.add(scoreList.get(sectionName.get(i)).getTotal_question());
                correctList.add(scoreList.get(sectionName.get(i)).getCorrect());
                wrongList.add(scoreList.get(sectionName.get(i)).getWrong());
            }
            // The strengths card and details sentence appear only when at least two sections
            // remain. With a single section, only the list below is filled.
            if (scoreList.size() > 1) {
                ll_performance.setVisibility(View.VISIBLE);
                tv_section_distribution_details.setVisibility(View.VISIBLE);
                //Strong
                tv_strong_section.setText(section.get(score.indexOf(Collections.max(score))));
                //Weak
                tv_weak_section.setText(section.get(score.indexOf(Collections.min(score))));
                //Fast
                tv_fast_section.setText(section.get(time.indexOf(Collections.min(time))));
                //Slow
                tv_slow_section.setText(section.get(time.indexOf(Collections.max(time))));

                Float totalQuestionMax = total_question.get(score.indexOf(Collections.max(score)));
                Float correctQuestionMax = correctList.get(score.indexOf(Collections.max(score)));
                Float wrongQuestionMin= wrongList.get(score.indexOf(Collections.min(score)));
                // These are percentages truncated by the int cast: correct answers in the strong
                // section, and wrong answers in the weak section, each over that section's total
                // questions. For example, 7 correct of 9 gives 77.
                int finalValue = (int) (correctQuestionMax*100f/totalQuestionMax);
                int wrongValue = (int) (wrongQuestionMin*100f/total_question.get(score.indexOf(Collections.min(score))));
                sectionNameCorrect =  section.get(score.indexOf(Collections.max(score)));
                sectionNameWrong = section.get(score.indexOf(Collections.min(score)));
                tv_section_distribution_details.setText(getString(R.string.you_attempted_correct, finalValue , sectionNameCorrect, wrongValue, sectionNameWrong));
            }
            // The adapter receives the map after "over_all" has been removed, together with the
            // full name list.
            SectionItemAdapter adapter = new SectionItemAdapter(getContext(), sectionName, scoreList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerViewForSectionItem.setHasFixedSize(true);
            recyclerViewForSectionItem.setLayoutManager(layoutManager);
            recyclerViewForSectionItem.setAdapter(adapter);

        }
    }

    /**
     * Draws a donut chart of correct, incorrect, not visited and not attempted counts. The four
     * colors map to the slices in that order, and pieHole 0.3 cuts out the center. Labels come
     * from string resources, and the counts are inserted as bare numbers.
     */
    private void setUpDataForOverview(ScoreSummary scoreSummary) {
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        String htmlLoad = "<html>\n" +
                "  <head>\n" +
                "    <script type=\"text/javascript\" src=\"https://www.gstatic.com/charts/loader.js\"></script>\n" +
                "    <script type=\"text/javascript\">\n" +
                "      google.charts.load(\"current\", {packages:[\"corechart\"]});\n" +
                "      google.charts.setOnLoadCallback(drawChart);\n" +
                "      function drawChart() {\n" +
                "        var data = google.visualization.arrayToDataTable([\n" +
                "          ['Name', 'Data'],\n" +
                "          ['" + getString(R.string.correct) + "'," + scoreSummary.getCorrect() + "],\n" +
                "          ['" + getString(R.string.incorrect) + "'," + scoreSummary.getIncorrect() + "],\n" +
                "          ['" + getString(R.string.not_visited) + "'," + scoreSummary.getNot_visited() + "],\n" +
                "          ['" + getString(R.string.not_attempted) + "'," + scoreSummary.getNot_attempted() + "],\n" +
                "        ]);\n" +
                "\n" +
                "        var options = {\n" +
                "          width: '300px',\n" +
                "          height: '300px',\n" +
                "          title: '" + getString(R.string.report_overview) + "',\n" +
                "          fontSize: 16,\n" +
                "          pieHole: 0.3,\n" +
                "          legend:{position: 'bottom',textStyle: {fontSize: 6}},\n" +
                "          colors: ['#55D6A7', '#ED776C', '#FFE270', '#A4A5B0'],\n" +
                "        };\n" +
                "\n" +
                "        var chart = new google.visualization.PieChart(document.getElementById('donutchart'));\n" +
                "        chart.draw(data, options);\n" +
                "      }\n" +
                "    </script>\n" +
                "  </head>\n" +
                "  <body style=\"margin:0px; padding:0px;\">\n" +
                "    <div id=\"donutchart\" style=\"height: 300px;\"></div>\n" +
                "  </body>\n" +
                "</html>";
        webview.loadDataWithBaseURL("file:///android_asset/",
                htmlLoad, "text/html", "utf-8", null);
    }

    /**
     * Fills the animated score card. Score, accuracy, rank, percentage and percentile each go to
     * an AnimationUtill along with a maximum, a flag and a suffix. Any exception here makes
     * onCreateView switch to the static layout.
     */
    private void setupAnimatedScoreSection(ScoreSummary scoreSummary) {
        float average;
        // Time per attempted question is set to 0 when nothing was attempted, which avoids a
        // divide by zero. The long cast then drops fractions: a total time of 300 over 4 attempts
        // gives 75, shown as "1 min 15 sec".
        if (scoreSummary.getAttempted() != 0) {
            average = scoreSummary.getTotal_time() / scoreSummary.getAttempted();
        } else {
            average = 0;
        }
        String text = getTimeAsString((long) average);

        // At most two fraction digits, with locale grouping, so 3.14159 shows as "3.14" and 7.5 as
        // "7.5".
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);

        ani_3.start(scoreSummary.getScore(), scoreSummary.getTotal_score(), false,"");
        // Accuracy is shown only when something was attempted; otherwise a dash appears in its
        // place.
        if (scoreSummary.getAttempted() != 0) {
            float accuracy = scoreSummary.getAccuracy();
            ani_2.start(accuracy,100 , true,"%");
        } else {
            tv_accuracy.setText("-");
        }
        // The rank text is set directly as well as passed to ani_1, with both parts truncated to
        // whole numbers.
        tv_air.setText(((int) scoreSummary.getAir1()) + "/" + (int) (scoreSummary.getAir2()));
        ani_1.start(scoreSummary.getAir1(),scoreSummary.getAir2(), false,"/");
        float percentage = scoreSummary.getPercentage();
        ani_4.start(percentage,100, true,"%");
        float percentile = scoreSummary.getPercentile();
        ani_5.start(percentile,100, true,"%");

        tv_attempted.setText(df.format(scoreSummary.getAttempted()) + " / " + df.format(scoreSummary.getTotal_ques()));
        tv_correct.setText(df.format(scoreSummary.getCorrect()) + " / " + df.format(scoreSummary.getTotal_ques()));
        tv_incorrect.setText(df.format(scoreSummary.getIncorrect()) + " / " + df.format(scoreSummary.getTotal_ques()));
        tv_time_per_question.setText(text);
        // The score card passed here has already lost its "over_all" entry, because
        // setUpForSectionDistribution ran earlier in onCreateView.
        view_results.setOnClickListener(view -> {
            Intent intent = new Intent(context, ActivityAnswers.class);
            intent.putExtra("data", scoreCard);
            intent.putExtra("id", id);
            intent.putExtra("main_id", main_id);
            startActivity(intent);
        });

    }

    /**
     * Fallback used only when the animated setup throws. It writes the same values as plain
     * formatted text and uses the same average-time and dash rules.
     */
    private void setupStaticScoreSection(ScoreSummary scoreSummary) {
        float average;
        if (scoreSummary.getAttempted() != 0) {
            average = scoreSummary.getTotal_time() / scoreSummary.getAttempted();
        } else {
            average = 0;
        }
        String text = getTimeAsString((long) average);

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        tv_score.setText(df.format(scoreSummary.getScore()));
        if (scoreSummary.getAttempted() != 0) {
            tv_accuracy.setText(df.format(scoreSummary.getAccuracy()) + "%");
        } else {
            tv_accuracy.setText("-");
        }
        tv_air.setText(((int) scoreSummary.getAir1()) + "/" + (int) (scoreSummary.getAir2()));
        // Percentage and percentile get a "%" suffix; they are formatted with the same two-digit
        // limit as the other figures.
        tv_percent.setText(df.format(scoreSummary.getPercentage()) + "%");
        tv_percentile.setText(df.format(scoreSummary.getPercentile()) + "%");
        tv_attempted.setText(df.format(scoreSummary.getAttempted()) + " / " + df.format(scoreSummary.getTotal_ques()));
        tv_correct.setText(df.format(scoreSummary.getCorrect()) + " / " + df.format(scoreSummary.getTotal_ques()));
        tv_incorrect.setText(df.format(scoreSummary.getIncorrect()) + " / " + df.format(scoreSummary.getTotal_ques()));
        tv_time_per_question.setText(text);
        // Sets the same view-results action as the animated path, because only one of the two
        // paths completes.
        view_results.setOnClickListener(view -> {
            Intent intent = new Intent(context, ActivityAnswers.class);
            intent.putExtra("data", scoreCard);
            intent.putExtra("id", id);
            intent.putExtra("main_id", main_id);
            startActivity(intent);
        });

    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

}
