/*
 * Checks the test-report screen `ResultActivity` and what it opens, with reports created through
 * the app's own Retrofit client. `submit` fetches a device test token with `getAllTestData`,
 * builds a `PostAnswer` from a compact section string, posts it and returns the report id. That id
 * is then passed to `ResultActivity`, whose rings, counts, WebView charts, section list and
 * leaderboard are read back. Later tests override `server` routes to make section-time requests
 * fail, return bad data or stall.
 */
package com.app.EdugorillaTest1;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.Fragments.LeaderBoardFragment;
import com.app.EdugorillaTest1.Helpers.AnimationUtill;
import com.app.EdugorillaTest1.Modals.PostAnswer.PostAnswer;
import com.app.EdugorillaTest1.Modals.PostAnswer.SecData;
import com.app.EdugorillaTest1.Modals.PostAnswer.UserInput;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.app.EdugorillaTest1.Views.ActivityAnswers;
import com.app.EdugorillaTest1.Views.InstructionActivity;
import com.app.EdugorillaTest1.Views.ResultActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.pixplicity.easyprefs.library.Prefs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A submitted test's result: summary, time per section, strengths, solutions, leaderboard, re-attempt. */
public class ResultTest extends AppTest {
    /**
     * Keys of the two accounts held in `server.users`.
     */
    private static final String ASHA = "asha@example.com", RAVI = "ravi@example.com";

    /** Submits as MainTestEngine does (testget token, testsubmit); answers the report id. Sections: "secId qid=option@min ...". */
    private static int submit(int test, String... sections) throws Exception {
        // The token comes from the response header of the test fetch and must be passed to the
        // submit call, so the fetch always runs first, even though its body is not used.
        ApiInterface api = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        String token = api.getAllTestData(test).execute().headers().get("X-Device-Test-Auth");
        ArrayList<UserInput> input = new ArrayList<>();
        float minutes = 0;
        for (String section : sections) {
            // Each section string is "secId qid=option@minutes ..."; `parts[0]` is the section id
            // and every later part is one question.
            String[] parts = section.split(" ");
            ArrayList<SecData> data = new ArrayList<>();
            for (int i = 1; i < parts.length; i++) {
                // Splitting "100112=3@1" on '=' or '@' gives qid 100112, option 3 and 1 minute.
                // For "100112=@1" the split gives "100112", "" and "1", because `String.split`
                // drops only trailing empty strings, so an empty option marks a question left
                // unanswered.
                String[] q = parts[i].split("[=@]");
                SecData d = new SecData();
                d.setLangCode("en");
                d.setQid(q[0]);
                d.setQtmpl("1");
                d.setQues_timer(Float.parseFloat(q[2]));
                // An unanswered question is still added with its time but without any answer list.
                // This is how the report tells unanswered time apart from answered time.
                if (!q[1].isEmpty()) d.setAnsArr(new ArrayList<>(Collections.singletonList(q[1])));
                data.add(d);
                // Question times are summed into the test time. For `ashaMock1` that is 0.5 + 1 +
                // 0.5 = 2 minutes.
                minutes += Float.parseFloat(q[2]);
            }
            UserInput u = new UserInput();
            u.setSecId(parts[0]);
            u.setSecData(data);
            input.add(u);
        }
        PostAnswer body = new PostAnswer();
        body.setDefaultLanguage("1");
        body.setTestId(test);
        body.setTestTime(minutes);
        body.setUserInput(input);
        // Gson serialises the `PostAnswer` model into the JSON body. The reply text is parsed for
        // `result.data.rid`, and any other reply shape throws a `JSONException` out of the test.
        String reply = api.PostAnswers(token, RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(body))).execute().body();
        return new JSONObject(reply).getJSONObject("result").getJSONObject("data").getInt("rid");
    }

    /** Asha's 1001: 100111 right, 100112 wrong, 100121 right, 100122 never visited; 2 minutes. */
    private int ashaMock1() throws Exception {
        deviceReady(ASHA);
        // Three questions are attempted and one is left out, so the report shows 3 / 4 attempted,
        // 2 correct and 1 incorrect. It also shows 120 seconds over 3 attempts, which is 40
        // seconds per question.
        return submit(1001, "10011 100111=1@0.5 100112=3@1", "10012 100121=2@0.5");
    }

    /** ResultActivity as MainTestEngine opens it after a submit. */
    private static ResultActivity result(int rid) {
        // Both extras are given, so the title does not depend on the report fetch.
        return launch(ResultActivity.class, new Intent().putExtra("id", rid).putExtra("title", "CTET Full Mock 1"));
    }

    private static String chart(ResultActivity result, int id) {
        // The charts are HTML loaded into WebViews, so the test reads the last data string handed
        // to `loadDataWithBaseURL` and searches it for the chart rows.
        return shadowOf((WebView) result.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    /** What row index of a list shows in view id, bound by the list's adapter. */
    @SuppressWarnings("unchecked")
    private static String row(RecyclerView list, int index, int id) {
        // Creates and binds a holder directly through the adapter, so any row can be read without
        // laying the list out or scrolling it.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(index));
        adapter.bindViewHolder(holder, index);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static String ring(ResultActivity result, int id) {
        // The score rings are custom views that expose their label through `getText`.
        return ((AnimationUtill) result.findViewById(id)).getText();
    }

    @Test
    public void theReportShowsScoreAccuracyRankPercentagesCountsTimeAndTheDonut() throws Exception {
        ResultActivity result = result(ashaMock1());
        // Advances two seconds, so the ring animations and posted updates finish before their
        // labels are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("CTET Full Mock 1", text(result, R.id.title_page));
        assertEquals("4", ring(result, R.id.ani_3));
        // 2 correct of 3 attempted gives the 66.67% ring. With 0 in the last ring, the report
        // shows no negative effect here.
        assertEquals("66.67%", ring(result, R.id.ani_2));
        assertEquals("1/1", ring(result, R.id.ani_1));
        assertEquals("50%", ring(result, R.id.ani_4));
        assertEquals("0%", ring(result, R.id.ani_5));
        assertEquals("1/1", text(result, R.id.tv_air));
        assertEquals("3 / 4", text(result, R.id.tv_attempted));
        assertEquals("2 / 4", text(result, R.id.tv_correct));
        assertEquals("1 / 4", text(result, R.id.tv_incorrect));
        assertEquals("40 sec", text(result, R.id.tv_time_per_question));
        String donut = chart(result, R.id.webview);
        // Question 100122 is never sent, so it counts as not visited, and no question is sent
        // without an answer, so "Not Attempted" is 0.
        for (String slice : new String[]{"['Correct',2]", "['Incorrect',1]", "['Not Visited',1]", "['Not Attempted',0]"})
            assertTrue(slice, donut.contains(slice));
    }

    @Test
    public void eachSectionsAnsweredAndUnansweredTimeGoesToTheBarChart() throws Exception {
        deviceReady(ASHA);
        // Two answered questions and two unanswered ones are sent with their own times.
        ResultActivity result = result(submit(1001, "10011 100111=1@0.5 100112=@1", "10012 100121=2@0.25 100122=@0.75"));
        String bars = chart(result, R.id.webViewForBarChart);
        // Each bar row is [section, unanswered seconds, answered seconds]. In the first section
        // 100112 is unanswered at 1 min (60 s) and 100111 is answered at 0.5 min (30 s). In
        // Mathematics the figures are 0.75 min (45 s) and 0.25 min (15 s).
        assertTrue(bars, bars.contains("['Child Development and Pedagogy',60,30]"));
        assertTrue(bars, bars.contains("['Mathematics',45,15]"));
        // The unanswered total is 60 + 45 = 105 seconds, shown as 1 min 45 sec.
        assertEquals("You spent 1 min 45 sec on questions you did not answer.", text(result, R.id.tv_efficiency_details));
    }

    @Test
    public void sectionStrengthsNameTheStrongWeakFastAndSlowSectionsAndListThem() throws Exception {
        deviceReady(ASHA);
        // Quantitative Aptitude: 3 questions, 2 right, 75 s; Reasoning: its 1 question wrong, 15 s.
        ResultActivity result = result(submit(2001, "20011 200111=2@0.5 200112=3@0.5 200121=@0.25", "20012 200122=2@0.25"));
        assertEquals(View.VISIBLE, result.findViewById(R.id.ll_performance).getVisibility());
        assertEquals("Quantitative Aptitude", text(result, R.id.tv_strong_section));
        assertEquals("Reasoning", text(result, R.id.tv_weak_section));
        assertEquals("Reasoning", text(result, R.id.tv_fast_section));
        assertEquals("Quantitative Aptitude", text(result, R.id.tv_slow_section));
        // 2 of 3 correct prints as 66%, truncated rather than rounded, while the single wrong
        // Reasoning answer gives 100% wrongly.
        assertEquals("You answered 66% of Quantitative Aptitude correctly and 100% of Reasoning wrongly.",
                text(result, R.id.tv_section_distribution_details));
        RecyclerView list = result.findViewById(R.id.recyclerViewForSectionItem);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Quantitative Aptitude", row(list, 0, R.id.section_name));
        assertEquals("Correct: 2 / 3", row(list, 0, R.id.section_correct));
        assertEquals("1 min 15 sec", row(list, 0, R.id.section_time));
        assertEquals("Incorrect: 1 / 1", row(list, 1, R.id.section_wrong));
    }

    @Test
    public void solutionsShowEachAnswerAndTheRightOneSectionBySection() throws Exception {
        int rid = ashaMock1();
        ResultActivity result = result(rid);
        click(result, R.id.btn_view_results);
        // Peeks without taking the intent off the queue, so `next(result)` below can still launch
        // the same answers screen.
        Intent opened = shadowOf(result).peekNextStartedActivity();
        // The answers screen receives the report id under the key `main_id`.
        assertEquals(rid, opened.getIntExtra("main_id", 0));
        ActivityAnswers answers = (ActivityAnswers) next(result);
        RecyclerView list = answers.findViewById(R.id.recycler_answers);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(row(list, 0, R.id.tv_question).startsWith("1. Who proposed the theory"));
        assertEquals("Your answer: A", row(list, 0, R.id.tv_your_answer));
        assertEquals("Your answer: C", row(list, 1, R.id.tv_your_answer));
        assertEquals("Correct answer: B", row(list, 1, R.id.tv_correct_answer));
        TabLayout tabs = answers.findViewById(R.id.tabs_sections);
        assertEquals("Mathematics", tabs.getTabAt(1).getText().toString());
        // Picking the second section tab reloads the list with that section's questions; the list
        // rows are then read again through the adapter.
        tabs.getTabAt(1).select();
        settle();
        assertTrue(row(list, 0, R.id.tv_question).startsWith("1. What is 15"));
        // 100122 was never submitted, so it shows "Not Answered" next to its correct option.
        assertEquals("Not Answered", row(list, 1, R.id.tv_your_answer));
        assertEquals("Correct answer: C", row(list, 1, R.id.tv_correct_answer));
    }

    @Test
    public void theLeaderboardRanksEverySubmissionOfTheTestAndShowsTheUsersPlace() throws Exception {
        server.users.put(RAVI, JsonParser.parseString("{'id': 2, 'name': 'Ravi Kumar', 'email': '" + RAVI
                + "', 'image': 'static/img/users/2.png', 'bought': []}").getAsJsonObject());
        // The RAVI account signs in by storing the server's login cookie. RAVI submits first,
        // answering all four questions, and then `ashaMock1` switches the device to ASHA.
        Prefs.putString("cookie", server.login(RAVI));
        submit(1001, "10011 100111=1@1 100112=2@1", "10012 100121=2@1 100122=3@1");
        int rid = ashaMock1();
        // As the My Tests row opens it: the report id only, the title comes from the report.
        ResultActivity result = launch(ResultActivity.class, new Intent().putExtra("id", rid));
        assertEquals("CTET Full Mock 1", text(result, R.id.title_page));
        assertEquals("2/2", text(result, R.id.tv_air));
        assertEquals("Your Rank\n2", text(result, R.id.tv_position_you));
        // ASHA scores 4 against RAVI's 8, so ASHA ranks 2 of 2 and the RAVI account heads the
        // board.
        assertEquals("Score\n4", text(result, R.id.tv_score_you));
        RecyclerView board = result.findViewById(R.id.recyclerview);
        assertEquals(2, board.getAdapter().getItemCount());
        assertEquals("Ravi Kumar", row(board, 0, R.id.tv_name));
        assertEquals("8", row(board, 0, R.id.tv_score));
        assertEquals("2", row(board, 1, R.id.tv_rank));
        assertEquals("Asha Verma", row(board, 1, R.id.tv_name));
    }

    @Test
    public void reattemptGoesBackToTheTestsInstructions() throws Exception {
        ResultActivity result = result(ashaMock1());
        // Re-attempt starts the instructions of the same test, id 1001.
        click(result, R.id.btn_reattempt);
        Intent intent = shadowOf(result).getNextStartedActivity();
        assertEquals(InstructionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1001, intent.getIntExtra("id", 0));
    }

    @Test
    public void nothingAnsweredShowsNoAccuracyAndAnotherUsersReportIsRefused() throws Exception {
        deviceReady(ASHA);
        // The one question sent has no answer, so nothing is attempted.
        ResultActivity result = result(submit(1001, "10011 100111=@0.5"));
        // With zero attempts the screen shows "-" and "NA" in place of an accuracy and a time per
        // question.
        assertEquals("-", text(result, R.id.tv_accuracy));
        assertEquals("NA", text(result, R.id.tv_time_per_question));
        assertEquals("0 / 4", text(result, R.id.tv_attempted));

        // A bare account record is enough for the RAVI account to sign in and request report 1,
        // which belongs to ASHA.
        server.users.put(RAVI, JsonParser.parseString("{'name': 'Ravi Kumar', 'email': '" + RAVI + "'}").getAsJsonObject());
        deviceReady(RAVI);
        result = result(1);
        assertEquals("Something went wrong, please reload", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the screen without any of its result fragments.
        assertTrue(result.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void theLeaderboardKeepsTheUsersRankAndScoreWhenTheScreenIsMadeAgain() throws Exception {
        // `show` keeps the controller, so the same screen can be recreated as on a configuration
        // change.
        ActivityController<ResultActivity> screen = show(ResultActivity.class, new Intent().putExtra("id", ashaMock1()));
        settle();
        screen.recreate();
        settle();
        int boards = 0;
        // After recreation, every `LeaderBoardFragment` still attached must show the restored rank
        // and score. `boards` makes sure at least one of them was found.
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments())
            if (f instanceof LeaderBoardFragment) {
                assertEquals("Your Rank\n1", ((TextView) f.requireView().findViewById(R.id.tv_position_you)).getText().toString());
                assertEquals("Score\n4", ((TextView) f.requireView().findViewById(R.id.tv_score_you)).getText().toString());
                boards++;
            }
        assertTrue(boards > 0);
    }

    @Test
    public void sectionTimesThatCannotBeHadAreToldAndTheWaitEnds() throws Exception {
        int rid = ashaMock1();
        // The per-section time request is answered "not found": the loading dialog must still be
        // closed and an error toast shown.
        server.override("GET", "/api/v1/mytests/submitdata", ex -> StandInServer.Reply.notFound());
        result(rid);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Something went wrong, please reload", ShadowToast.getTextOfLatestToast());
        // A reply in which `sec_questions` is a number instead of a list is also handled, and the
        // dialog closes again.
        server.override("GET", "/api/v1/mytests/submitdata", ex -> StandInServer.Reply.ok(JsonParser.parseString("{'sec_questions': 5}")));
        result(rid);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingTheReportBeforeItsLastSectionsTimesArriveIsNoCrash() throws Exception {
        int rid = ashaMock1();
        CountDownLatch left = new CountDownLatch(1);
        // Only the request for the second section, sid 10012, waits on the latch, for up to 10
        // seconds. Its reply therefore arrives after the screen is destroyed, and the test passes
        // as long as that late reply does not throw.
        server.override("GET", "/api/v1/mytests/submitdata", ex -> {
            if (ex.query("sid").equals("10012")) left.await(10, TimeUnit.SECONDS);
            return StandInServer.Reply.ok(JsonParser.parseString("{'sec_questions': []}"));
        });
        ActivityController<ResultActivity> screen = show(ResultActivity.class, new Intent().putExtra("id", rid));
        settle();
        screen.pause().stop().destroy();
        left.countDown();
        settle();
    }
}
