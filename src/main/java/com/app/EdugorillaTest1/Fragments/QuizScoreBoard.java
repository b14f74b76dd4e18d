/*
 * Compares the user's quiz result with the top scorer's, side by side: accuracy, marks, correct
 * and wrong counts, and time taken. A caller builds the fragment through newInstance, which packs
 * both report objects, the section data and several ints into the argument Bundle. onCreate reads
 * them back into fields under the same keys. onCreateView then inflates the layout, binds the text
 * views and fills them in setupScoreSection. If the user's report is missing, a toast is shown and
 * a non-fatal exception hit goes to the analytics tracker instead.
 */
package com.app.EdugorillaTest1.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Application.AppController;
import com.app.EdugorillaTest1.Modals.TestModals.QuizReportData;
import com.app.EdugorillaTest1.Modals.TestModals.QuizSectData;
import com.app.EdugorillaTest1.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;
import java.util.List;

public class QuizScoreBoard extends Fragment {
    /**
     * Bundle keys for the serialized arguments; newInstance and onCreate must use the same
     * strings, or the fields read back as null.
     */
    private static final String ARG_PARAM_TOPPER = "quizReportDataTopper";
    private static final String ARG_PARAM_YOU = "quizReportDataYou";
    private static final String ARG_PARAM_SECT_DATA = "sect_data";
    private Context context;
    private View mainView;

    private QuizReportData quizReportDataYou, quizReportDataTopper;
    private List<Integer> stringList;
    private QuizSectData sect_data;
    @BindView(R.id.tv_accuracy_you)TextView tv_accuracy_you;
    @BindView(R.id.tv_accuracy_topper)TextView tv_accuracy_topper;
    @BindView(R.id.tv_score_you)TextView tv_score_you;
    @BindView(R.id.tv_score_topper)TextView tv_score_topper;
    @BindView(R.id.tv_correct_you)TextView tv_correct_you;
    @BindView(R.id.tv_correct_topper)TextView tv_correct_topper;
    @BindView(R.id.tv_wrong_you)TextView tv_wrong_you;
    @BindView(R.id.tv_wrong_topper)TextView tv_wrong_topper;
    @BindView(R.id.tv_time_you)TextView tv_time_you;
    @BindView(R.id.tv_time_topper)TextView tv_time_topper;
    /**
     * Filled from the arguments in onCreate; of these, only total_time and topper_time are passed
     * on to setupScoreSection.
     */
    private int quiz_rid,topper_time,total_time,air_1,air_2;


    public QuizScoreBoard() {
        // Required empty public constructor
    }

    /**
     * Values go into the argument Bundle rather than constructor parameters, so they are restored
     * when the system re-creates the fragment through the empty constructor.
     */
    public static QuizScoreBoard newInstance(QuizReportData topper, QuizReportData you, QuizSectData sect_data, int quiz_rid, int topper_time, int total_time, int air_1, int air_2) {
        QuizScoreBoard fragment = new QuizScoreBoard();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM_TOPPER, topper);
        args.putSerializable(ARG_PARAM_YOU, you);
        args.putSerializable(ARG_PARAM_SECT_DATA, sect_data);
        args.putInt("quiz_rid", quiz_rid);
        args.putInt("topper_time",topper_time);
        args.putInt("total_time",total_time);
        args.putInt("air_1",air_1);
        args.putInt("air_2",air_2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This context is cast to Activity later when reporting an error, so it has to be taken
        // while the fragment is attached.
        context=getContext();
        if (getArguments() != null) {
            quizReportDataTopper = (QuizReportData) getArguments().getSerializable(ARG_PARAM_TOPPER);
            quizReportDataYou = (QuizReportData) getArguments().getSerializable(ARG_PARAM_YOU);
            sect_data = (QuizSectData) getArguments().getSerializable(ARG_PARAM_SECT_DATA);
            quiz_rid=getArguments().getInt("quiz_rid");
            topper_time=getArguments().getInt("topper_time");
            total_time=getArguments().getInt("total_time");
            air_1=getArguments().getInt("air_1");
            air_2=getArguments().getInt("air_2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView=inflater.inflate(R.layout.fragment_quiz_score_board, container, false);
        // Binding must run before setupScoreSection writes to the annotated TextView fields, or
        // those fields are still null.
        ButterKnife.bind(this,mainView);
        if(quizReportDataYou!=null){
            setupScoreSection(quizReportDataYou,quizReportDataTopper,sect_data,total_time,topper_time);
        }
        else {
            Toast.makeText(getContext(),getString(R.string.something_wrong_reload),Toast.LENGTH_LONG).show();
            // The application object is cast to AppController to reach its shared tracker, and the
            // exception hit is sent as non-fatal.
            Tracker mTracker=((AppController)((Activity)context).getApplication()).getDefaultTracker();
            mTracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription("QuizScoreBoard.java : quizReportDataYou is null")
                    .setFatal(false)
                    .build());
        }

        return mainView;
    }


    private void setupScoreSection(QuizReportData quizReportDataYou, QuizReportData quizReportDataTopper, QuizSectData sect_data, int total_time, int topper_time){
        String displayValue_you, displayValue_topper;
        // total_time is in seconds; after the round trip through milliseconds, 3725 gives 5
        // seconds and 62 % 60 = 2 minutes, shown as "02 min 05 sec", so whole hours are not shown.
        final long mSecondsTotal_you = total_time * 1000L;
        final long seconds_you = (mSecondsTotal_you / 1000) % 60;
        final long minutes_you = ((mSecondsTotal_you / (1000 * 60)) % 60);
        displayValue_you = String.format("%02d min %02d sec", minutes_you, seconds_you);
        final long mSecondsTotal_topper = topper_time * 1000L;
        final long seconds_topper = (mSecondsTotal_topper / 1000) % 60;
        final long minutes_topper = ((mSecondsTotal_topper / (1000 * 60)) % 60);
        displayValue_topper = String.format("%02d min %02d sec", minutes_topper, seconds_topper);

        DecimalFormat df2 = new DecimalFormat();
        // At most two decimals, so an accuracy of 66.6666 prints as "66.67" and 75.0 prints as
        // "75".
        df2.setMaximumFractionDigits(2);
        // Attempted questions are the section's question count minus those never visited: with 20
        // questions, 4 not visited and 12 correct, accuracy is 12 / 16 * 100 = 75; the zero check
        // gives 0 when nothing was visited instead of dividing by zero.
        double sum_you = sect_data.getQ_count() - quizReportDataYou.getNot_visited();
        double sum_topper = sect_data.getQ_count() - quizReportDataTopper.getNot_visited();
        float accuracy_you = sum_you == 0 ? 0 : (float) (quizReportDataYou.getCorrect() / sum_you) * 100;
        float accuracy_topper = sum_topper == 0 ? 0 : (float) (quizReportDataTopper.getCorrect() / sum_topper) * 100;

        tv_accuracy_you.setText(df2.format(accuracy_you) + " %");
        tv_accuracy_topper.setText(df2.format(accuracy_topper) + " %");
        tv_score_you.setText(String.valueOf(quizReportDataYou.getMarks_scored()));
        tv_score_topper.setText(String.valueOf(quizReportDataTopper.getMarks_scored()));
        tv_correct_you.setText(String.valueOf(quizReportDataYou.getCorrect()));
        tv_correct_topper.setText(String.valueOf(quizReportDataTopper.getCorrect()));
        tv_wrong_you.setText(String.valueOf(quizReportDataYou.getWrong()));
        tv_wrong_topper.setText(String.valueOf(quizReportDataTopper.getWrong()));
        tv_time_you.setText(displayValue_you);
        tv_time_topper.setText(displayValue_topper);

    }

}
