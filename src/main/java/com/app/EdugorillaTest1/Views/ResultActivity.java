/*
 * Shows the report of a submitted test. onCreate reads the report id and an optional title, and
 * getReport fetches the report. onData maps "score_summary" and "score_card" with Gson and takes
 * the title from "test_name" when the Intent gave none. It then adds ScoreBoardSummary and, only
 * when the report has a "leaderboard" array, LeaderBoardFragment, in a single transaction.
 */
package com.app.EdugorillaTest1.Views;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Fragments.LeaderBoardFragment;
import com.app.EdugorillaTest1.Fragments.ScoreBoardSummary;
import com.app.EdugorillaTest1.Modals.LeaderBoardModal;
import com.app.EdugorillaTest1.Modals.ScoreCard;
import com.app.EdugorillaTest1.Modals.ScoreSummary;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.app.EdugorillaTest1.Retrofit.DataCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/** Result of a submitted test (extra "id" = report id, optional "title"): score summary and, where the report has one, the leaderboard. */
public class ResultActivity extends AppCompatActivity {

    @BindView(R.id.iv_close)
    ImageView iv_close;
    @BindView(R.id.title_page)
    TextView title_page;
    @BindView(R.id.progress_bar)
    ProgressBar progress_bar;

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ButterKnife.bind(this);

        title = getIntent().getStringExtra("title");
        title_page.setText(title);
        iv_close.setOnClickListener(v -> onBackPressed());

        getReport(getIntent().getIntExtra("id", 0));
    }

    /**
     * Returns the same title field the callback may fill in, so it gives null until the report has
     * loaded when the Intent had no "title".
     */
    public String getCurrentTestName() {
        return title;
    }

    private void getReport(int id) {
        progress_bar.setVisibility(View.VISIBLE);
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call = apiInterface.getReport(id);
        call.enqueue(new DataCallback(this, progress_bar) {
            @Override
            protected void onData(String result) throws JSONException {
                JSONObject data = new JSONObject(result);
                Gson gson = new Gson();
                ScoreSummary scoreSummary = gson.fromJson(data.getJSONObject("score_summary").toString(), ScoreSummary.class);
                ScoreCard scoreCard = gson.fromJson(data.getJSONObject("score_card").toString(), ScoreCard.class);
                if (title == null) {
                    title = data.getString("test_name");
                    title_page.setText(title);
                }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The test id comes from the top-level report and the rid from the score card; a
                // missing "test_id" throws before anything is committed.
                transaction.add(R.id.fl_score_summary, ScoreBoardSummary.newInstance(scoreSummary, scoreCard, data.getInt("test_id"), scoreCard.getRid()));
                // has() makes the leaderboard optional: without it only the summary is added and
                // the leaderboard container stays empty.
                if (data.has("leaderboard")) {
                    ArrayList<LeaderBoardModal> leaderBoard = gson.fromJson(data.getJSONArray("leaderboard").toString(),
                            new TypeToken<ArrayList<LeaderBoardModal>>() {
                            }.getType());
                    // The same LeaderBoardFragment as for quizzes, here fed the air1 value and
                    // score from the score summary.
                    transaction.add(R.id.fl_leader_board, LeaderBoardFragment.newInstance(leaderBoard, scoreSummary.getAir1(), scoreSummary.getScore()));
                }
                // Both fragments go in with one commit, and commitAllowingStateLoss does not throw
                // when the response lands after onSaveInstanceState.
                transaction.commitAllowingStateLoss();
            }
        });
    }
}
