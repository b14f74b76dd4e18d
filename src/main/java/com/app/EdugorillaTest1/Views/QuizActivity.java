/*
 * Loads a quiz, shows its questions one at a time, times the attempt and posts the answers.
 * getAllQuizData parses the reply and flattens each section's questions into questions and each
 * section's answer records into answers, so index i pairs a question with its record; it then
 * starts the countdown. showQuestion moves between indexes, closing the timing of the question
 * left and resuming the one entered, while the option listener writes the chosen option number
 * into the current record. submitQuiz, from the button or the end of the timer, builds one
 * UserInput per section and, on success, opens the dashboard with the result screen on top.
 */
package com.app.EdugorillaTest1.Views;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Helpers.Utils;
import com.app.EdugorillaTest1.Modals.Answers.Section;
import com.app.EdugorillaTest1.Modals.Answers.SingleQuestion;
import com.app.EdugorillaTest1.Modals.PostAnswer.PostAnswer;
import com.app.EdugorillaTest1.Modals.PostAnswer.SecData;
import com.app.EdugorillaTest1.Modals.PostAnswer.UserInput;
import com.app.EdugorillaTest1.Modals.TestModals.AllTestData;
import com.app.EdugorillaTest1.Modals.TestModals.Question;
import com.app.EdugorillaTest1.Modals.TestModals.Sections;
import com.app.EdugorillaTest1.Parsers.AllTestDataParser;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Taking a quiz (extras "id" quiz id, "quiz_name"): the quiz comes in the test's shape (AllTestDataParser), is shown
 * one question at a time with its options, and is submitted as a test is (PostAnswer) when the user submits or the time is up.
 */
public class QuizActivity extends AppCompatActivity {

    @BindView(R.id.iv_close)
    ImageView iv_close;
    @BindView(R.id.title_page)
    TextView title_page;
    @BindView(R.id.tv_timer)
    TextView tv_timer;
    @BindView(R.id.progress_bar)
    ProgressBar progress_bar;
    @BindView(R.id.ll_quiz)
    LinearLayout ll_quiz;
    @BindView(R.id.tv_question_count)
    TextView tv_question_count;
    @BindView(R.id.tv_question)
    TextView tv_question;
    @BindView(R.id.rg_options)
    RadioGroup rg_options;
    @BindView(R.id.btn_previous)
    Button btn_previous;
    @BindView(R.id.btn_next)
    Button btn_next;
    @BindView(R.id.btn_submit)
    Button btn_submit;

    /**
     * Quiz id from the "id" extra, 0 when absent; it is both the load parameter and the test id in
     * the submission.
     */
    private int id;
    private String quiz_name;
    private AllTestData allTestData;
    /**
     * Value of the X-Device-Test-Auth header from the load reply, sent back with the submission.
     */
    private String test_cookie;
    /**
     * Key for the per-language maps of question and option text; also sent as the submission's
     * default language.
     */
    private String lang;
    private final ArrayList<Question> questions = new ArrayList<>();
    private final ArrayList<SingleQuestion> answers = new ArrayList<>();
    /**
     * Index of the question on screen, used for both questions and answers.
     */
    private int current = 0;
    /**
     * Set just before the first question is shown; the whole attempt's time runs from here to
     * submission.
     */
    private long startTime;
    private CountDownTimer countDownTimer;

    /**
     * RadioButton ids are option positions plus one, so checkedId is a 1-based option number;
     * clearing the list first keeps one choice per question, and the record's status becomes 2.
     */
    private final RadioGroup.OnCheckedChangeListener onOptionChecked = (group, checkedId) -> {
        SingleQuestion answer = answers.get(current);
        answer.getAnswer_list().clear();
        answer.getAnswer_list().add(String.valueOf(checkedId));
        answer.setStatus(2);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        ButterKnife.bind(this);

        id = getIntent().getIntExtra("id", 0);
        quiz_name = getIntent().getStringExtra("quiz_name");
        title_page.setText(quiz_name);
        iv_close.setOnClickListener(v -> onBackPressed());
        btn_previous.setOnClickListener(v -> showQuestion(current - 1));
        btn_next.setOnClickListener(v -> showQuestion(current + 1));
        btn_submit.setOnClickListener(v -> submitQuiz());

        getAllQuizData(id);
    }

    private void getAllQuizData(int id) {
        progress_bar.setVisibility(View.VISIBLE);
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call = apiInterface.getAllQuizData(id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progress_bar.setVisibility(View.GONE);
                com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                if (!responseModal.getStatus() || responseModal.getResult() == null) {
                    // Without quiz data there is nothing to show, so the screen closes after the
                    // message.
                    Toast.makeText(QuizActivity.this, responseModal.getMsg() != null ? responseModal.getMsg() : getString(R.string.something_wrong_reload), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                try {
                    allTestData = new AllTestDataParser().parseData(responseModal.getResult().getData());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(QuizActivity.this, getString(R.string.something_wrong_reload), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                test_cookie = response.headers().get("X-Device-Test-Auth");
                // Starts with the first listed language and switches to the one whose text equals
                // the stored "lang_default" id; an unset id reads as -1, matches nothing and keeps
                // the first. For example, list ["1", "2"] with stored 2 gives "2".
                lang = allTestData.getArrayItemThree().getArrayItemThreeList().get(0);
                for (String language : allTestData.getArrayItemThree().getArrayItemThreeList()) {
                    if (language.equals(String.valueOf(Prefs.getInt("lang_default", -1)))) {
                        lang = language;
                    }
                }
                // Both lists are flattened in section order, so question i lines up with answer
                // record i only when each section gives its questions and records in the same
                // order and number.
                for (Sections section : allTestData.getArrayItemOne().getSectionDetails().getSectionsList()) {
                    questions.addAll(section.getSectionQuestions());
                }
                for (Section section : allTestData.getAnswers().getSectionList()) {
                    answers.addAll(section.getAnswers_list());
                }

                ll_quiz.setVisibility(View.VISIBLE);
                startTime = System.currentTimeMillis();
                showQuestion(0);
                // startTimer treats this value as whole seconds and multiplies it by 1000.
                startTimer(Integer.parseInt(allTestData.getArrayItemOne().getTest_time()));
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progress_bar.setVisibility(View.GONE);
                Toast.makeText(QuizActivity.this, getString(R.string.no_int_connections), Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    private void startTimer(int seconds) {
        // Ticks once a second; multiplying by 1000L keeps the millisecond total in long
        // arithmetic.
        countDownTimer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, shown as minutes and seconds; 125000 ms gives 125 s, shown
                // as "02:05".
                long left = millisUntilFinished / 1000;
                tv_timer.setText(String.format("%02d:%02d", left / 60, left % 60));
            }

            @Override
            public void onFinish() {
                // When the time runs out the quiz is submitted just as if Submit were pressed.
                tv_timer.setText("00:00");
                submitQuiz();
            }
        };
        countDownTimer.start();
    }

    private void showQuestion(int index) {
        long now = System.currentTimeMillis();
        // Only a record marked current gets an end time here, so an end time saved earlier is not
        // overwritten by a record that is not open.
        SingleQuestion leaving = answers.get(current);
        if (leaving.isCuurent()) {
            leaving.setEndTime(now);
            leaving.setCuurent(false);
        }

        current = index;
        // Example for the start-time shift below: start 1000 and end 31000 (30 s spent),
        // re-entered at now 50000, gives start 20000, so end minus start keeps counting on from 30
        // s.
        SingleQuestion answer = answers.get(index);
        // time already spent on this question carries on
        answer.setStartTime(answer.getStartTime() == 0 ? now : now - (answer.getEndTime() - answer.getStartTime()));
        // The end time stays 0 while the question is open; leaving it, or submitting, sets it
        // again.
        answer.setEndTime(0);
        answer.setCuurent(true);
        // Status 3 becomes 4 the first time a question is shown, so in submitQuiz a record still
        // at 3 is one never shown here, and it is left out.
        if (answer.getStatus() == 3) {
            answer.setStatus(4);
        }

        Question question = questions.get(index);
        tv_question_count.setText((index + 1) + " / " + questions.size());
        tv_question.setText(Html.fromHtml(question.getQuestion().get(lang)));
        // The listener is removed before clearing and rebuilding, so neither clearCheck nor
        // restoring the saved choice rewrites the answer record; it is attached again at the end.
        rg_options.setOnCheckedChangeListener(null);
        rg_options.clearCheck();
        rg_options.removeAllViews();
        ArrayList<String> options = question.getOptions().get(lang);
        for (int i = 0; i < options.size(); i++) {
            RadioButton option = new RadioButton(this);
            // Ids run from 1 to the number of options, matching the 1-based numbers stored in
            // answer lists; the third option gets id 3.
            option.setId(i + 1);
            option.setText(Html.fromHtml(options.get(i)));
            rg_options.addView(option);
        }
        if (!answer.getAnswer_list().isEmpty()) {
            // Re-checks the stored option number, so an earlier choice shows again on return.
            rg_options.check(Integer.parseInt(answer.getAnswer_list().get(0)));
        }
        rg_options.setOnCheckedChangeListener(onOptionChecked);

        // Disabling at the first and last question keeps every index passed to showQuestion
        // between 0 and size - 1.
        btn_previous.setEnabled(index > 0);
        btn_next.setEnabled(index < questions.size() - 1);
    }

    private void submitQuiz() {
        // Cancelling here keeps the timer's onFinish from calling submitQuiz a second time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Disabled while the request is pending; every failure path below enables it again for a
        // retry.
        btn_submit.setEnabled(false);
        long now = System.currentTimeMillis();
        // Closes the timing of the question on screen so its duration can be computed below.
        answers.get(current).setEndTime(now);

        PostAnswer postAnswer = new PostAnswer();
        postAnswer.setDefaultLanguage(lang);
        postAnswer.setTestId(id);
        // Total attempt time, from the first question shown until now.
        postAnswer.setTestTime(Utils.getDuratinonInMin(startTime, now));
        postAnswer.setEgUser(Prefs.getString("cookie", ""));
        ArrayList<UserInput> userInputs = new ArrayList<>();
        // Walks the parsed sections rather than the flat list, so each UserInput carries its
        // section id; the records are the same objects that answers holds, with the choices and
        // times set during the attempt.
        for (Section section : allTestData.getAnswers().getSectionList()) {
            UserInput userInput = new UserInput();
            userInput.setSecId(section.getSection_id());
            ArrayList<SecData> secDatas = new ArrayList<>();
            for (SingleQuestion answer : section.getAnswers_list()) {
                if (answer.getStatus() == 3) {
                    continue;
                }
                SecData secData = new SecData();
                secData.setQid(answer.getQid());
                secData.setQtmpl(answer.getQtmpl());
                // For a question visited more than once the start was shifted on each return, so
                // this covers its total time on screen.
                secData.setQues_timer(Utils.getDuratinonInMin(answer.getStartTime(), answer.getEndTime()));
                secData.setQState(0);
                // A record with no choice is still sent, but without an answer array.
                if (!answer.getAnswer_list().isEmpty()) {
                    secData.setAnsArr(answer.getAnswer_list());
                }
                secDatas.add(secData);
            }
            userInput.setSecData(secDatas);
            userInputs.add(userInput);
        }
        postAnswer.setUserInput(userInputs);

        progress_bar.setVisibility(View.VISIBLE);
        // Gson turns the PostAnswer into the JSON request body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(postAnswer));
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call = apiInterface.PostQuizAnswers(test_cookie, requestBody);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progress_bar.setVisibility(View.GONE);
                com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                // On a failed status the button comes back for a retry; the timer stays cancelled.
                if (!responseModal.getStatus() || responseModal.getResult() == null) {
                    btn_submit.setEnabled(true);
                    Toast.makeText(QuizActivity.this, responseModal.getMsg() != null ? responseModal.getMsg() : getString(R.string.something_wrong_reload), Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // The "rid" from the reply identifies the report that QuizResultActivity
                    // opens.
                    int rid = new JSONObject(responseModal.getResult().getData()).getInt("rid");
                    // back on the dashboard's quiz tab (reloaded, now with this report), the result on top
                    Intent dashboard = new Intent(QuizActivity.this, MainDashboard.class);
                    dashboard.putExtra("attemptQuiz", true);
                    dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Intent result = new Intent(QuizActivity.this, QuizResultActivity.class);
                    result.putExtra("quiz_rid", rid);
                    result.putExtra("quiz_name", quiz_name);
                    startActivities(new Intent[]{dashboard, result});
                    // Finishing removes the quiz, so back from the result does not return to it.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    btn_submit.setEnabled(true);
                    Toast.makeText(QuizActivity.this, getString(R.string.something_wrong_reload), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progress_bar.setVisibility(View.GONE);
                btn_submit.setEnabled(true);
                Toast.makeText(QuizActivity.this, getString(R.string.no_int_connections), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a running timer from calling submitQuiz after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
