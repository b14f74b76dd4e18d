/*
 * Builds one tab per section named in the ScoreCard, in the order of its section names, each
 * tagged with that section's id. Selecting a tab cancels any pending request and loads that
 * section's questions for the report id through DataCallback, which hides the progress bar and
 * reports errors. The sec_questions array goes straight into a new AnswerAdapter, which binds each
 * JSON row to question, lettered options, the user's answer, the correct answer and the solution.
 */
package com.app.EdugorillaTest1.Views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Modals.ScoreCard;
import com.app.EdugorillaTest1.Modals.ScoreCardSection;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.app.EdugorillaTest1.Retrofit.DataCallback;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Solutions of a test report, section by section: each question with the user's answer and the right one.
 * Extras: "data" ScoreCard (sections), "id" test id, "main_id" report id.
 */
public class ActivityAnswers extends AppCompatActivity {

    @BindView(R.id.iv_close)
    ImageView iv_close;
    @BindView(R.id.title_page)
    TextView title_page;
    @BindView(R.id.tabs_sections)
    TabLayout tabs_sections;
    @BindView(R.id.progress_bar)
    ProgressBar progress_bar;
    @BindView(R.id.recycler_answers)
    RecyclerView recycler_answers;

    private ScoreCard scoreCard;
    private int rid;
    /**
     * The one in-flight section request, kept so a later tab selection can cancel it.
     */
    private Call<String> call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answers);
        ButterKnife.bind(this);

        // The "data" extra is required: the tab loop below dereferences it.
        scoreCard = (ScoreCard) getIntent().getSerializableExtra("data");
        // Report id sent with every section request; 0 when the extra is absent.
        rid = getIntent().getIntExtra("main_id", 0);

        title_page.setText(getString(R.string.solutions));
        iv_close.setOnClickListener(v -> onBackPressed());
        recycler_answers.setLayoutManager(new LinearLayoutManager(this));

        // Registered before any tab is added because TabLayout selects the first tab it receives,
        // and that selection fires onTabSelected, so the first section loads without a tap.
        tabs_sections.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                getAnswers((String) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Names that have no entry in scoreList are skipped and get no tab.
        for (String name : scoreCard.getSection_name()) {
            ScoreCardSection section = scoreCard.getScoreList().get(name);
            if (section != null) {
                // The tag carries the section id that onTabSelected casts back to String for the
                // request.
                tabs_sections.addTab(tabs_sections.newTab().setText(section.getSection_name()).setTag(section.getSid()));
            }
        }
    }

    private void getAnswers(String sid) {
        progress_bar.setVisibility(View.VISIBLE);
        recycler_answers.setVisibility(View.GONE);
        // The list is hidden while loading so rows of the previous section are not shown under the
        // new tab.
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        if (call != null) {
            call.cancel(); // the answer of the section left behind must not fill the list
        }
        call = apiInterface.getAnswers(rid, sid);
        call.enqueue(new DataCallback(this, progress_bar) {
            @Override
            protected void onData(String data) throws JSONException {
                // A reply without a sec_questions array throws JSONException, which DataCallback
                // answers with its error toast.
                JSONArray questions = new JSONObject(data).getJSONArray("sec_questions");
                // A fresh adapter per section replaces the previous section's rows entirely.
                recycler_answers.setAdapter(new AnswerAdapter(ActivityAnswers.this, questions));
                recycler_answers.setVisibility(View.VISIBLE);
            }

            // Retrofit reports a cancelled call through onFailure, so cancelled calls skip the
            // no-connection toast.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!call.isCanceled()) {
                    super.onFailure(call, t);
                }
            }
        });
    }

    /**
     * Answer rows of submitdata / quizreport page 2: [1] the user's option indexes (JSON array) or null,
     * [2] the right option indexes, [3] question (HTML), [4] options (HTML), [5] solution (HTML, may be ""), [11] time in s.
     */
    public static class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.viewholder> {

        /**
         * Holds the screen context, used only to read the answer strings.
         */
        private Context context;
        private JSONArray questions;

        public AnswerAdapter(Context context, JSONArray questions) {
            this.context = context;
            this.questions = questions;
        }

        @NonNull
        @Override
        public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.answer_item, parent, false);
            return new viewholder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull viewholder holder, int position) {
            try {
                // Row fields are read by position as listed in the class comment; a shorter row
                // throws and is only logged.
                JSONArray row = questions.getJSONArray(position);
                JSONArray options = row.getJSONArray(4);
                // Computed once so the user's letters can be compared with it below.
                String correct = letters(row.getJSONArray(2));
                StringBuilder optionText = new StringBuilder();
                for (int i = 0; i < options.length(); i++) {
                    // Index i maps to a letter from 'A', so the third option becomes "C. ..."; the
                    // trailing <br> puts each option on its own line once Html renders it.
                    optionText.append((char) ('A' + i)).append(". ").append(options.getString(i)).append("<br>");
                }
                // Numbers questions from 1 by adapter position.
                holder.tv_question.setText(Html.fromHtml((position + 1) + ". " + row.getString(3)));
                holder.tv_options.setText(Html.fromHtml(optionText.toString()));
                holder.tv_correct_answer.setText(context.getString(R.string.correct_answer, correct));
                // A JSON null at index 1 means the question was not attempted.
                if (row.isNull(1)) {
                    holder.tv_your_answer.setText(context.getString(R.string.te_not_answered));
                    holder.tv_your_answer.setTextColor(Color.GRAY);
                } else {
                    String yours = letters(row.getJSONArray(1));
                    holder.tv_your_answer.setText(context.getString(R.string.your_answer, yours));
                    // The match is on the joined letter text, so [0, 2] ("A, C") equals a correct
                    // [0, 2] but not [2, 0] ("C, A"); matching turns green, anything else red.
                    holder.tv_your_answer.setTextColor(yours.equals(correct) ? Color.parseColor("#2AB280") : Color.RED);
                }
                // An empty solution string hides the solution view; the text is still set.
                holder.tv_solution.setVisibility(row.getString(5).isEmpty() ? View.GONE : View.VISIBLE);
                holder.tv_solution.setText(Html.fromHtml(row.getString(5)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Turns zero-based option indexes into letters joined by ", ", e.g. [0, 3] gives "A, D"
         * and [] gives "".
         */
        private static String letters(JSONArray indexes) throws JSONException {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < indexes.length(); i++) {
                if (i > 0) text.append(", ");
                text.append((char) ('A' + indexes.getInt(i)));
            }
            return text.toString();
        }

        @Override
        public int getItemCount() {
            // One row per entry of the sec_questions array.
            return questions.length();
        }

        public class viewholder extends RecyclerView.ViewHolder {

            @BindView(R.id.tv_question)
            TextView tv_question;
            @BindView(R.id.tv_options)
            TextView tv_options;
            @BindView(R.id.tv_your_answer)
            TextView tv_your_answer;
            @BindView(R.id.tv_correct_answer)
            TextView tv_correct_answer;
            @BindView(R.id.tv_solution)
            TextView tv_solution;

            /**
             * ButterKnife fills the annotated views from the inflated row.
             */
            public viewholder(@NonNull View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
