/*
 * Drives the quiz flow end to end under Robolectric against the shared test `server`: the
 * dashboard's third bottom tab lists quizzes, a row or `openQuiz` starts `QuizActivity` for quiz
 * 501, and `answer` clicks through its questions and submits. Submissions land in
 * `server.submissions`, and the tests read back what was sent there and what the result,
 * leaderboard and answers screens show. `deviceReady` picks the signed-in account before each
 * launch. `addRavi` adds a second account so that rank and topper figures have someone to compare
 * against.
 */
package com.app.EdugorillaTest1;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.Fragments.MainQuizEngine;
import com.app.EdugorillaTest1.Helpers.CommonMethods;
import com.app.EdugorillaTest1.Views.MainDashboard;
import com.app.EdugorillaTest1.Views.QuizActivity;
import com.app.EdugorillaTest1.Views.QuizResultActivity;
import com.app.EdugorillaTest1.Views.Splash;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Quizzes tab, taking a quiz, its result (you, the topper, the leaderboard) and its answers. */
public class QuizTest extends AppTest {
    /**
     * The two account keys used in `server.users`, and the quiz title that is passed in and
     * expected back on screens.
     */
    private static final String ASHA = "asha@example.com", RAVI = "ravi@example.com", QUIZ = "Daily Quiz: Child Development";

    /**
     * Signs in as ASHA and picks exam 10 before the splash is launched, because the splash routes
     * straight to the dashboard only once an account and exam are set; `next` returns the screen
     * the splash started.
     */
    private MainDashboard dashboard() {
        deviceReady(ASHA);
        CommonMethods.setNewExam(RuntimeEnvironment.getApplication(), 10, "CTET");
        return (MainDashboard) next(launch(Splash.class, new Intent()));
    }

    /**
     * Selects the tab at index 2 and settles, so the quiz fragment is attached and its list
     * request has been answered before its list view is returned.
     */
    private static RecyclerView selectQuizTab(MainDashboard d) {
        ((TabLayout) d.findViewById(R.id.tl_bottom_nav)).getTabAt(2).select();
        settle();
        // The fragment manager can hold several fragments, so the one of type `MainQuizEngine` is
        // searched for; if none is attached, the AssertionError fails the test.
        for (Fragment f : d.getSupportFragmentManager().getFragments())
            if (f instanceof MainQuizEngine) return f.requireView().findViewById(R.id.recyclerQuizList);
        throw new AssertionError("no quiz tab");
    }

    /**
     * Measures and lays the list out in a 1000 by 3000 box, so view holders are created and bound
     * for the visible positions. Without this, `findViewHolderForAdapterPosition` would find no
     * holder and the call on its result would throw.
     */
    private static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks an option (from 0; -1 none) on each question in turn, then submits. */
    private static void answer(Activity quiz, int... picks) {
        // For example, picks 0, 0, -1 clicks option 0 on question 1, Next, option 0 on question 2,
        // Next, and nothing on question 3. Next is not pressed after the last pick, because Submit
        // follows.
        for (int i = 0; i < picks.length; i++) {
            if (picks[i] >= 0) ((RadioGroup) quiz.findViewById(R.id.rg_options)).getChildAt(picks[i]).performClick();
            if (i < picks.length - 1) click(quiz, R.id.btn_next);
        }
        click(quiz, R.id.btn_submit);
    }

    /** The quiz as its row opens it, for this account. */
    private Activity openQuiz(String email) {
        // Switches the signed-in account first, so the submission is stored under that user.
        deviceReady(email);
        return openQuiz();
    }

    private static Activity openQuiz() {
        // Opens the quiz with the same extras its list row passes: id 501 and the quiz name.
        return launch(QuizActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class).putExtra("id", 501).putExtra("quiz_name", QUIZ));
    }

    private void addRavi() {
        // Works on a deep copy so that changing the email and name leaves ASHA's own record
        // untouched; the copy keeps every other field of that record.
        JsonObject ravi = server.users.get(ASHA).deepCopy();
        ravi.addProperty("email", RAVI);
        ravi.addProperty("name", "Ravi Kumar");
        server.users.put(RAVI, ravi);
    }

    @Test
    public void quizTabListsTheExamsQuizzesAndAsksAgainWhenSelectedAgain() {
        // The record has only a kind and no user or quiz fields; as the code's comment says, the
        // server then fails the quiz list request, so the tab is left with no adapter.
        JsonObject unreadable = new JsonObject(); // a kept record the server cannot read: its quiz lists fail
        unreadable.addProperty("kind", "quiz");
        server.submissions.add(unreadable);
        MainDashboard d = dashboard();
        RecyclerView list = selectQuizTab(d);
        assertNull(list.getAdapter());

        // With the bad record gone, the tab is left and picked again, which has to request the
        // list a second time; a fourth row and its "Start Quiz" label show that the second request
        // succeeded.
        server.submissions.clear();
        ((TabLayout) d.findViewById(R.id.tl_bottom_nav)).getTabAt(0).select();
        list = selectQuizTab(d);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(QUIZ, text(row(list, 0), R.id.quiz_name));
        assertEquals("3 Questions | 3 Marks | 3 Mins", text(row(list, 0), R.id.quiz_details));
        assertEquals("Weekly Maths Quiz", text(row(list, 3), R.id.quiz_name));
        assertEquals("Start Quiz", text(row(list, 3), R.id.button_quiz));
    }

    @Test
    public void aQuizStartedFromItsRowIsKeptScoredAndOpensItsResult() {
        MainDashboard d = dashboard();
        // Starting from the first row shows that the row itself launches the quiz; `next(d)` is
        // the activity that click started.
        row(selectQuizTab(d), 0).findViewById(R.id.button_quiz).performClick();
        Activity quiz = next(d);
        assertEquals("1 / 3", text(quiz, R.id.tv_question_count));
        assertEquals("Which stage of Piaget's theory comes first?", text(quiz, R.id.tv_question));
        // Answers option 0 on questions 1 and 2 and leaves question 3 blank, which scores 1 of 3
        // on the result screen.
        answer(quiz, 0, 0, -1);

        JsonObject kept = server.submissions.get(0);
        assertEquals(ASHA, kept.get("user").getAsString());
        assertEquals(501, kept.get("id").getAsInt());
        // The submission nests per-question data under the first entry of `answers` as `sec_data`.
        // Option index 0 on question 2 is sent as the string "1", and the skipped question 3
        // carries no `ans_arr` key at all.
        JsonArray given = kept.getAsJsonArray("answers").get(0).getAsJsonObject().getAsJsonArray("sec_data");
        assertEquals("[\"1\"]", given.get(1).getAsJsonObject().get("ans_arr").toString());
        assertFalse(given.get(2).getAsJsonObject().has("ans_arr"));
        // Calling `next` on the quiz a second time gives the next screen it started after the
        // result. The first row then reads "View Result" while the second still reads "Start
        // Quiz", so only quiz 501 is marked as taken.
        Activity result = next(quiz);
        assertEquals("1/3", text(result, R.id.txtProgress_score));
        // under it the dashboard again, its quiz now taken
        RecyclerView list = selectQuizTab((MainDashboard) next(quiz));
        assertEquals("View Result", text(row(list, 0), R.id.button_quiz));
        assertEquals("Start Quiz", text(row(list, 1), R.id.button_quiz));
    }

    @Test
    public void anAttemptedQuizShowsYouAgainstTheTopperAndTheLeaderboard() {
        addRavi();
        // The RAVI account answers all three correctly (topper 3.0, 100 %), while ASHA answers one
        // right, one wrong and one not at all, so ASHA ranks 2 of 2.
        answer(openQuiz(RAVI), 0, 1, 0);
        answer(openQuiz(ASHA), 0, 0, -1);

        MainDashboard d = dashboard();
        row(selectQuizTab(d), 0).findViewById(R.id.button_quiz).performClick();
        Activity result = next(d);
        // Advances the main looper by one second, so work posted on the result screen has run
        // before its texts are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1/3", text(result, R.id.txtProgress_score));
        assertEquals("2/2", text(result, R.id.txtProgress_air));
        // 1 correct of 3 questions gives 33.33 %; one incorrect and one unanswered make up the
        // other two questions.
        assertEquals("33.33 %", text(result, R.id.txtProgress_percentage));
        assertEquals("1 / 3", text(result, R.id.tv_incorrect));
        assertEquals("1", text(result, R.id.tv_not_answered));
        View board = result.findViewById(R.id.fl_quiz_score_board);
        assertEquals("1.0", text(board, R.id.tv_score_you));
        assertEquals("3.0", text(board, R.id.tv_score_topper));
        assertEquals("100 %", text(board, R.id.tv_accuracy_topper));
        View leaders = result.findViewById(R.id.fl_leader_board);
        // The leaderboard lists both submitters, with the higher score on the first row.
        assertEquals("Your Rank\n2", text(leaders, R.id.tv_position_you));
        RecyclerView rows = leaders.findViewById(R.id.recyclerview);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Ravi Kumar", text(row(rows, 0), R.id.tv_name));
    }

    @Test
    public void answersShowEachQuestionWithYoursAndTheRightOne() {
        // Opened directly instead of from the list row; the answers screen then takes its title
        // from the quiz name extra.
        Activity quiz = openQuiz(ASHA);
        answer(quiz, 0, 0, -1);
        Activity result = next(quiz);
        click(result, R.id.btn_view_results);
        Activity answers = next(result);
        RecyclerView list = answers.findViewById(R.id.recycler_answers);
        assertEquals(QUIZ, text(answers, R.id.title_page));
        // Option index 0 shows as letter A. Row 2, the question left blank, shows "Not Answered"
        // instead of a letter.
        assertEquals("Your answer: A", text(row(list, 1), R.id.tv_your_answer));
        assertEquals("Correct answer: B", text(row(list, 1), R.id.tv_correct_answer));
        assertEquals("Not Answered", text(row(list, 2), R.id.tv_your_answer));
    }

    @Test
    public void whenTheTimeIsUpTheQuizIsSubmittedAsItStands() {
        Activity quiz = openQuiz(ASHA);
        ((RadioGroup) quiz.findViewById(R.id.rg_options)).getChildAt(0).performClick();
        // The quiz lasts 3 minutes, so 181 seconds runs past its 180-second limit. The auto-submit
        // sends the one answer already chosen, and the result screen receives report id 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(181));
        settle();
        assertEquals(1, server.submissions.size());
        assertEquals(1, ((QuizResultActivity) next(quiz)).getIntent().getIntExtra("quiz_rid", 0));
    }

    @Test
    public void quizIsShownAndKeptInTheUsersLanguageWhenItHasIt() {
        deviceReady(ASHA);
        // Sets language code 2 after sign-in and before launch; the quiz reads the setting when it
        // opens, and the same code is sent back in the submission's `lang` field.
        Prefs.putInt("lang_default", 2);
        Activity quiz = openQuiz();
        assertEquals("पियाजे के सिद्धांत की पहली अवस्था कौन-सी है?", text(quiz, R.id.tv_question));
        answer(quiz, 0);
        assertEquals("2", server.submissions.get(0).get("lang").getAsString());
    }

    @Test
    public void anotherUsersReportIsNotShown() {
        addRavi();
        // Report 1 is created by the RAVI account; ASHA then requests it by id and is refused, so
        // no score view is inflated.
        answer(openQuiz(RAVI), 0);
        deviceReady(ASHA);
        Activity result = launch(QuizResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuizResultActivity.class).putExtra("quiz_rid", 1));
        assertEquals("Something went wrong, please reload", ShadowToast.getTextOfLatestToast());
        assertNull(result.findViewById(R.id.txtProgress_score));
    }
}
