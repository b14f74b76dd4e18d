/*
 * Shows the answers for one attempted quiz section. onCreate reads the quiz id, section id and
 * name from the launching Intent, sets the title and close button, then getQuizAnswers fetches the
 * answers asynchronously. The progress bar is shown before the request and handed to DataCallback.
 * onData parses the "sec_questions" array and gives it to the adapter from ActivityAnswers, so the
 * list stays empty until a response is parsed.
 */
package com.app.EdugorillaTest1.Views;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.app.EdugorillaTest1.Retrofit.DataCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/** Answers of an attempted quiz (extras "quiz_rid", "sec_id", "quiz_name"): each question with the user's answer and the right one. */
public class QuizAnswerActivity extends AppCompatActivity {

    @BindView(R.id.iv_close)
    ImageView iv_close;
    @BindView(R.id.title_page)
    TextView title_page;
    @BindView(R.id.progress_bar)
    ProgressBar progress_bar;
    @BindView(R.id.recycler_answers)
    RecyclerView recycler_answers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_answer);
        ButterKnife.bind(this);

        title_page.setText(getIntent().getStringExtra("quiz_name"));
        iv_close.setOnClickListener(v -> onBackPressed());
        // The RecyclerView lays out no rows without a layout manager, so this is set before the
        // adapter arrives from the callback.
        recycler_answers.setLayoutManager(new LinearLayoutManager(this));

        // A missing "quiz_rid" extra becomes 0 and is still sent, and a missing "sec_id" is passed
        // on as null.
        getQuizAnswers(getIntent().getIntExtra("quiz_rid", 0), getIntent().getStringExtra("sec_id"));
    }

    private void getQuizAnswers(int quiz_rid, String sec_id) {
        progress_bar.setVisibility(View.VISIBLE);
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call = apiInterface.getQuizAnswers(quiz_rid, sec_id);
        call.enqueue(new DataCallback(this, progress_bar) {
            @Override
            protected void onData(String data) throws JSONException {
                // getJSONArray throws JSONException when "sec_questions" is absent, and onData
                // passes it on to DataCallback without setting any adapter.
                JSONArray questions = new JSONObject(data).getJSONArray("sec_questions");
                recycler_answers.setAdapter(new ActivityAnswers.AnswerAdapter(QuizAnswerActivity.this, questions));
            }
        });
    }
}
