/*
 * Shows the result of one quiz attempt in three fragments. onCreate reads the quiz id and an
 * optional name, then getQuizReport requests the report. When it arrives, onData maps the "you",
 * "topper" and "sect_data" objects and the "leaderboard" array with Gson, and reads the section
 * id, both times and air_1 and air_2. It then adds QuizSummary, QuizScoreBoard and
 * LeaderBoardFragment to their containers in one transaction. The fields quiz_rid and quiz_name
 * are shared between onCreate and the callback, which fills in quiz_name from the response when
 * the Intent had none.
 */
package com.app.EdugorillaTest1.Views;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Fragments.LeaderBoardFragment;
import com.app.EdugorillaTest1.Fragments.QuizScoreBoard;
import com.app.EdugorillaTest1.Fragments.QuizSummary;
import com.app.EdugorillaTest1.Modals.LeaderBoardModal;
import com.app.EdugorillaTest1.Modals.TestModals.QuizReportData;
import com.app.EdugorillaTest1.Modals.TestModals.QuizSectData;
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

/** Result of an attempted quiz (extras "quiz_rid", "quiz_name"): summary, you against the topper, leaderboard. */
public class QuizResultActivity extends AppCompatActivity {

    @BindView(R.id.iv_close)
    ImageView iv_close;
    @BindView(R.id.title_page)
    TextView title_page;
    @BindView(R.id.progress_bar)
    ProgressBar progress_bar;

    private int quiz_rid;
    private String quiz_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_result);
        ButterKnife.bind(this);

        quiz_rid = getIntent().getIntExtra("quiz_rid", 0);
        quiz_name = getIntent().getStringExtra("quiz_name");
        title_page.setText(quiz_name);
        iv_close.setOnClickListener(v -> onBackPressed());

        getQuizReport(quiz_rid);
    }

    private void getQuizReport(int rid) {
        progress_bar.setVisibility(View.VISIBLE);
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call = apiInterface.getQuizReport(rid);
        call.enqueue(new DataCallback(this, progress_bar) {
            @Override
            protected void onData(String result) throws JSONException {
                JSONObject data = new JSONObject(result);
                Gson gson = new Gson();
                // Each nested JSONObject is turned back into a string so Gson can map it onto the
                // model class.
                QuizReportData you = gson.fromJson(data.getJSONObject("you").toString(), QuizReportData.class);
                QuizReportData topper = gson.fromJson(data.getJSONObject("topper").toString(), QuizReportData.class);
                QuizSectData sectData = gson.fromJson(data.getJSONObject("sect_data").toString(), QuizSectData.class);
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // LeaderBoardModal objects rather than plain maps.
                ArrayList<LeaderBoardModal> leaderBoard = gson.fromJson(data.getJSONArray("leaderboard").toString(),
                        new TypeToken<ArrayList<LeaderBoardModal>>() {
                        }.getType());
                // Every key read here is required: getString and getInt throw JSONException on a
                // missing key, which ends onData before any fragment is added.
                String sec_id = data.getString("sec_id");
                int topper_time = data.getInt("topper_time");
                int total_time = data.getInt("total_time");
                int air_1 = data.getInt("air_1");
                int air_2 = data.getInt("air_2");
                // The server's "quiz_name" is used only when the Intent carried no name, and the
                // value chosen is also what QuizSummary receives.
                if (quiz_name == null) {
                    quiz_name = data.getString("quiz_name");
                    title_page.setText(quiz_name);
                }

                // commitAllowingStateLoss lets the transaction run even if the response arrives
                // after the activity saved its state, where commit would throw; the fragments may
                // then not survive a restore.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_quiz_summary, QuizSummary.newInstance(topper, you, sectData, quiz_rid, sec_id, topper_time, total_time, air_1, air_2, data.getString("default_language"), quiz_name))
                        .add(R.id.fl_quiz_score_board, QuizScoreBoard.newInstance(topper, you, sectData, quiz_rid, topper_time, total_time, air_1, air_2))
                        .add(R.id.fl_leader_board, LeaderBoardFragment.newInstance(leaderBoard, air_1, you.getMarks_scored()))
                        .commitAllowingStateLoss();
            }
        });
    }
}
