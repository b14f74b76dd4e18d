/*
 * Shows the user's own quiz summary: animated bars for score, accuracy, rank, percentage of marks
 * and a rank-based percentile, plus text counts of attempted, correct, wrong, unanswered and
 * unvisited questions. newInstance stores the reports, section data, ids, times, ranks, language
 * and quiz name in the argument Bundle, and onCreate restores them into fields. onCreateView
 * inflates and binds the layout, then calls setupScoreSection when the user's report is present.
 * Otherwise it shows a toast and logs a non-fatal analytics exception. The results button opens
 * QuizAnswerActivity with the quiz id, section id and quiz name as extras.
 */
package com.app.EdugorillaTest1.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Application.AppController;
import com.app.EdugorillaTest1.Modals.TestModals.QuizReportData;
import com.app.EdugorillaTest1.Modals.TestModals.QuizSectData;
import com.app.EdugorillaTest1.ProgressBarAnimation;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Views.QuizAnswerActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;
import java.util.List;

public class QuizSummary extends Fragment {
    private static final String ARG_PARAM_TOPPER = "quizReportDataTopper";
    private static final String ARG_PARAM_YOU = "quizReportDataYou";
    /**
     * This key differs from the score board's section key, so each fragment reads section data
     * only from bundles built by its own newInstance.
     */
    private static final String ARG_PARAM_SECT_DATA = "quizReportSectDataValue";
    private Context context;
    private View mainView;

    private QuizReportData quizReportDataYou, quizReportDataTopper;
    private List<Integer> stringList;
    private QuizSectData quizReportSectDataValue;
    @BindView(R.id.tv_total_time)TextView tv_total_time;
    @BindView(R.id.tv_time_taken)TextView tv_time_taken;
    @BindView(R.id.tv_attempted)TextView tv_attempted;
    @BindView(R.id.tv_correct)TextView tv_correct;
    @BindView(R.id.tv_incorrect)TextView tv_incorrect;
    @BindView(R.id.tv_not_answered)TextView tv_not_answered;
    @BindView(R.id.tv_not_visited)TextView tv_not_visited;
    /**
     * air_1 and air_2 feed the rank and percentile bars; quiz_rid is read only by the results
     * button listener.
     */
    private int quiz_rid,topper_time,total_time,air_1,air_2;
    @BindView(R.id.btn_view_results)Button view_results;
    /**
     * sec_id and quiz_name come only from the arguments and are forwarded as extras when the
     * results button is tapped.
     */
    private String sec_id;
    private String quiz_name;
    @BindView(R.id.txtProgress_score)TextView txtProgress_score;
    @BindView(R.id.progressBar_score)ProgressBar progressBar_score;
    @BindView(R.id.progressBar_accuracy)ProgressBar progressBar_accuracy;
    @BindView(R.id.txtProgress_accuracy)TextView txtProgress_accuracy;
    @BindView(R.id.progressBar_air)ProgressBar progressBar_air;
    @BindView(R.id.txtProgress_air)TextView txtProgress_air;
    private String default_language;
    @BindView(R.id.progressBar_percentage)ProgressBar progressBar_percentage;
    @BindView(R.id.txtProgress_percentage)TextView txtProgress_percentage;
    @BindView(R.id.progressBar_percentile)ProgressBar progressBar_percentile;
    @BindView(R.id.txtProgress_percentile)TextView txtProgress_percentile;

    public QuizSummary() {
        // Required empty public constructor
    }

    /**
     * Strings and ints go in under literal keys that onCreate repeats exactly; a mismatch would
     * leave a field null or 0.
     */
    public static QuizSummary newInstance(QuizReportData topper, QuizReportData you, QuizSectData sect_data, int quiz_rid, String sec_id, int topper_time, int total_time, int air_1, int air_2, String default_language, String quiz_name) {
        QuizSummary fragment = new QuizSummary();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM_TOPPER, topper);
        args.putSerializable(ARG_PARAM_YOU, you);
        args.putSerializable(ARG_PARAM_SECT_DATA, sect_data);
        args.putInt("quiz_rid", quiz_rid);
        args.putString("sec_id",sec_id);
        args.putInt("topper_time",topper_time);
        args.putInt("total_time",total_time);
        args.putInt("air_1",air_1);
        args.putInt("air_2",air_2);
        args.putString("default_language",default_language);
        args.putString("quiz_name",quiz_name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=getContext();
        // Without arguments every field keeps its default, so quizReportDataYou stays null and
        // onCreateView takes the error branch.
        if (getArguments() != null) {
            quizReportDataTopper = (QuizReportData) getArguments().getSerializable(ARG_PARAM_TOPPER);
            quizReportDataYou = (QuizReportData) getArguments().getSerializable(ARG_PARAM_YOU);
            quizReportSectDataValue = (QuizSectData) getArguments().getSerializable(ARG_PARAM_SECT_DATA);
            quiz_rid=getArguments().getInt("quiz_rid");
            sec_id=getArguments().getString("sec_id");
            topper_time=getArguments().getInt("topper_time");
            total_time=getArguments().getInt("total_time");
            air_1=getArguments().getInt("air_1");
            air_2=getArguments().getInt("air_2");
            default_language=getArguments().getString("default_language");
            quiz_name=getArguments().getString("quiz_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView=inflater.inflate(R.layout.fragment_quiz_summary, container, false);
        // Binding has to happen before setupScoreSection, which writes to every bound view and
        // attaches the button listener.
        ButterKnife.bind(this,mainView);
        if(quizReportDataYou!=null){
            setupScoreSection(quizReportDataYou,quizReportSectDataValue,total_time,air_1,air_2,default_language,quiz_name);
        }
        else {
            Toast.makeText(context,getString(R.string.something_wrong_reload),Toast.LENGTH_LONG).show();
            // Reaching the tracker casts the saved context to Activity and its application to
            // AppController.
            Tracker mTracker=((AppController)((Activity)context).getApplication()).getDefaultTracker();
            mTracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription("QuizSummary.java : quizReportDataYou is null")
                    .setFatal(false)
                    .build());
        }
        return mainView;
    }

    private void setupScoreSection(QuizReportData quizReportDataYou, QuizSectData sectData, int total_time, int air_1, int air_2, String default_language, String quiz_name){
        String displayValue_you;
        // total_time seconds become minutes and seconds mod 60, so 3725 shows as "02 min 05 sec";
        // the same string is used for both time views below.
        final long mSecondsTotal_you = total_time * 1000L;
        final long seconds_you = (mSecondsTotal_you / 1000) % 60;
        final long minutes_you = ((mSecondsTotal_you / (1000 * 60)) % 60);
        displayValue_you = String.format("%02d min %02d sec", minutes_you, seconds_you);

        DecimalFormat df2 = new DecimalFormat();
        df2.setMaximumFractionDigits(2);
        // Marks scored as a percentage of the section's maximum marks: 45 of 60 gives 75.0, which
        // drives the percentage bar.
        double sum_you = (double)sectData.getMax_marks();
        float accuracy_you = (float) (quizReportDataYou.getMarks_scored() * 100.0 / sum_you);
        // Correctness is the share of attempted questions answered correctly, kept as a fraction
        // here and scaled by 100 for the accuracy bar: 12 correct of 20 questions with 4 unvisited
        // gives 0.75; the zero check returns 0 when nothing was visited.
        double attempted = sectData.getQ_count() - quizReportDataYou.getNot_visited();
        double correct_per = attempted == 0 ? 0 : quizReportDataYou.getCorrect() / attempted;
        // share of candidates ranked below this one
        float percentage = (air_2 - air_1) * 100 / (float) air_2;

        // Each bar gets its own ProgressBarAnimation of 500 ms; this one is given the marks scored
        // and the maximum marks with a "/" suffix.
        ProgressBarAnimation anim = new ProgressBarAnimation(context, progressBar_score, txtProgress_score,"float","/", (float) quizReportDataYou.getMarks_scored(), (float) sum_you);
        anim.setDuration(500);
        progressBar_score.startAnimation(anim);

        // Accuracy is given 0f and correct_per scaled to percent, so 0.75 becomes 75.
        ProgressBarAnimation anim2 = new ProgressBarAnimation(context, progressBar_accuracy, txtProgress_accuracy,"float"," %", 0f, (float) (correct_per*100));
        anim2.setDuration(500);
        progressBar_accuracy.startAnimation(anim2);

        // The rank bar is given the "int" mode with air_1 and air_2, for example 5 and 200.
        ProgressBarAnimation anim3 = new ProgressBarAnimation(context, progressBar_air, txtProgress_air,"int","/", air_1, (float) air_2);
        anim3.setDuration(500);
        progressBar_air.startAnimation(anim3);

        ProgressBarAnimation anim_per = new ProgressBarAnimation(context, progressBar_percentage, txtProgress_percentage,"float"," %", 0f, accuracy_you);
        anim_per.setDuration(500);
        progressBar_percentage.startAnimation(anim_per);

        // The percentile from above multiplies as ints before dividing by a float: with air_1 5
        // and air_2 200, (200 - 5) * 100 = 19500, and 19500 / 200f = 97.5.
        ProgressBarAnimation anim_per2 = new ProgressBarAnimation(context, progressBar_percentile, txtProgress_percentile,"float"," %", 0f, percentage);
        anim_per2.setDuration(500);
        progressBar_percentile.startAnimation(anim_per2);

        // Minus and plus share precedence and run left to right, so the subtraction happens before
        // the string is joined: 20 questions with 4 unvisited shows "16 / 20".
        tv_attempted.setText(sectData.getQ_count() - quizReportDataYou.getNot_visited()+" / "+sectData.getQ_count());
        tv_correct.setText(quizReportDataYou.getCorrect()+" / "+sectData.getQ_count());
        tv_incorrect.setText(quizReportDataYou.getWrong()+" / "+sectData.getQ_count());
        tv_not_answered.setText(String.valueOf(quizReportDataYou.getNot_answered()));
        tv_not_visited.setText(String.valueOf(quizReportDataYou.getNot_visited()));
        tv_time_taken.setText(displayValue_you);
        tv_total_time.setText(displayValue_you);

        // The listener reads quiz_rid and sec_id from the fields and quiz_name from the parameter,
        // which holds the same value passed in from onCreateView.
        view_results.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(context, QuizAnswerActivity.class);
                i.putExtra("quiz_rid",quiz_rid);
                i.putExtra("sec_id",sec_id);
                i.putExtra("quiz_name",quiz_name);
                startActivity(i);
            }
        });
    }


}
