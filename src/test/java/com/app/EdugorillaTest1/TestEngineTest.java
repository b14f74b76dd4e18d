/*
 * Covers taking a test, starting from the instructions dialog of `InstructionActivity`, through
 * `MainTestEngine` with its `ViewPager` of question pages, to submission and `ResultActivity`.
 * `start` signs in, chooses a language in the dialog and returns the engine. `answer` finds the
 * shown question in `TestRoutes` data and checks the right or a wrong option. Timers are driven by
 * advancing the main looper and then settling. Pausing writes the test to the Paper book
 * "paused_exams", which the tests read to check the time left. Route overrides and `held` latches
 * make the server fail, drop or delay replies.
 */
package com.app.EdugorillaTest1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.app.EdugorillaTest1.Modals.ExamDataModal;
import com.app.EdugorillaTest1.Views.InstructionActivity;
import com.app.EdugorillaTest1.Views.MainDashboard;
import com.app.EdugorillaTest1.Views.MainTestEngine;
import com.app.EdugorillaTest1.Views.ResultActivity;
import com.app.EdugorillaTest1.Views.ShowPlans;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import io.paperdb.Paper;
import standin.StandInServer;
import standin.TestRoutes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Taking a test: instructions, the engine, timers, pause and submit. */
public class TestEngineTest extends AppTest {
    private static final String ASHA = "asha@example.com";
    /**
     * The message view inside platform alert dialogs, used to read their text.
     */
    private static final int MESSAGE = android.R.id.message;

    private InstructionActivity open(int id) {
        return launch(InstructionActivity.class, new Intent().putExtra("id", id));
    }

    /** Opens the test as Asha, picks the language at the given position and starts it. */
    private MainTestEngine start(int id, int language) {
        // Signs in first, because the instructions refuse a signed-out user.
        deviceReady(ASHA);
        InstructionActivity instructions = open(id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner_language)).setSelection(language);
        // Idling lets the spinner's selection listener run, so the chosen language is stored
        // before Start is pressed.
        shadowOf(getMainLooper()).idle();
        dialog.findViewById(R.id.btn_start_test).performClick();
        // Start launches the engine; settling afterwards lets its question and start requests
        // finish before the test reads any page.
        MainTestEngine engine = (MainTestEngine) next(instructions);
        settle();
        return engine;
    }

    private static void idleFor(int seconds) {
        // Advances the looper clock so that timer callbacks fire, then settles any network work
        // they trigger.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    private static View page(MainTestEngine engine) {
        ViewPager pager = engine.findViewById(R.id.viewpager);
        // Asks the pager's adapter for the fragment of the current item, so the views read belong
        // to the question now shown.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private static String shown(MainTestEngine engine, int id) {
        return ((TextView) page(engine).findViewById(id)).getText().toString();
    }

    /** Chooses the key's option (or another one) for the question shown, found by its English text. */
    private static void answer(MainTestEngine engine, int testId, boolean right) {
        String question = shown(engine, R.id.tv_question);
        for (JsonElement sec : TestRoutes.test(testId).getAsJsonArray("sections"))
            for (JsonElement q : sec.getAsJsonObject().getAsJsonArray("questions"))
                if (q.getAsJsonObject().getAsJsonObject("question").get("1").getAsString().equals(question)) {
                    int key = q.getAsJsonObject().getAsJsonArray("answer").get(0).getAsInt();
                    ((RadioGroup) page(engine).findViewById(R.id.rg_options)).check(right ? key : key % 4 + 1);
                    return;
                }
        fail("question not in the test: " + question);
    }

    private static String in(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The intent of the screen the given one started last, checked to open the given class. */
    private static Intent started(Activity from, Class<?> screen) {
        // Takes the next started intent off the queue and fails unless it targets the expected
        // class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void openingATestKeepsItsSessionAndAsksBeforeLeaving() {
        deviceReady(ASHA);
        InstructionActivity instructions = open(1001);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("CTET Full Mock 1", in(dialog, R.id.tv_test_name));
        Spinner languages = dialog.findViewById(R.id.spinner_language);
        assertEquals("हिन्दी", languages.getAdapter().getItem(1));
        // Opening the instructions stores a test session cookie, which later test requests depend
        // on.
        assertFalse(Prefs.getString("test_cookie", "").isEmpty());

        instructions.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(instructions.getString(R.string.do_you_really_want_to_exit), in(confirm, MESSAGE));
        // Confirming the exit prompt closes the instructions screen.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(instructions.isFinishing());
    }

    @Test
    public void refusalsAreShownAsTheServerGivesThem() {
        deviceReady(null);
        open(1001);
        // A signed-out device gets the server's refusal text shown as it was sent.
        assertEquals("Please login to attempt this test.", in(ShadowDialog.getLatestDialog(), MESSAGE));

        deviceReady(ASHA);
        open(9999);
        assertEquals("This test is not available.", in(ShadowDialog.getLatestDialog(), MESSAGE));

        InstructionActivity locked = open(1002);
        AlertDialog buy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(in(buy, MESSAGE).contains("CTET Mock Test Series"));
        buy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the purchase prompt opens the plans screen for package 101.
        assertEquals(101, started(locked, ShowPlans.class).getIntExtra("id", 0));
    }

    @Test
    public void instructionsTakeTheChosenLanguageIntoTheTest() {
        MainTestEngine engine = start(1001, 1);
        // Spinner position 1 is stored as language code 2.
        assertEquals(2, Prefs.getInt("exam_lang_default", 0));
        // The question text must contain at least one character in the Devanagari block.
        assertTrue(shown(engine, R.id.tv_question).matches(".*[\\u0900-\\u097F].*"));

        click(engine, R.id.button_instruction);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("सामान्य निर्देश", in(dialog, R.id.tv_instruction_title));
        // Reopened from inside the engine, the instructions are read-only: no Start button, and
        // the language cannot be changed.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_start_test).getVisibility());
        assertFalse(dialog.findViewById(R.id.spinner_language).isEnabled());
    }

    @Test
    public void answeringMovesThroughQuestionsAndKeepsThePalette() {
        MainTestEngine engine = start(1001, 0);
        assertEquals("Question 1 of 2", shown(engine, R.id.tv_question_number));
        answer(engine, 1001, true);
        click(engine, R.id.button_save_next);
        assertEquals("Question 2 of 2", shown(engine, R.id.tv_question_number));
        // Save & Next records the answer, so the palette shows one attempted.
        assertEquals("1", text(engine, R.id.count_attempted));

        click(engine, R.id.button_previous);
        RadioGroup options = page(engine).findViewById(R.id.rg_options);
        assertNotEquals(View.NO_ID, options.getCheckedRadioButtonId());
        // Clearing the response empties the option group and also takes the question off the
        // attempted count.
        click(engine, R.id.clear_response);
        assertEquals(View.NO_ID, options.getCheckedRadioButtonId());
        assertEquals("0", text(engine, R.id.count_attempted));
        click(engine, R.id.answer_later);
        assertEquals("1", text(engine, R.id.count_solve_later));
        assertEquals("1", text(engine, R.id.count_not_ans));

        RecyclerView grid = engine.findViewById(R.id.recyclerview_grid);
        // Measures and lays the grid out, so its first cell view exists and can be clicked.
        grid.measure(0, 0);
        grid.layout(0, 0, 600, 600);
        grid.getChildAt(0).findViewById(R.id.tv_question_no).performClick();
        settle();
        assertEquals("Question 1 of 2", shown(engine, R.id.tv_question_number));
        // Two saves from question 1 go past the last question of the first section, so the engine
        // moves into the next section.
        click(engine, R.id.button_save_next);
        click(engine, R.id.button_save_next);
        assertEquals("Mathematics", text(engine, R.id.section_name_nav_bar));
        MaterialSpinner sections = engine.findViewById(R.id.spinner);
        sections.getListView().performItemClick(null, 0, 0); // its list leaves out the section shown
        settle();
        assertEquals("Child Development and Pedagogy", text(engine, R.id.section_name_nav_bar));

        click(engine, R.id.imgBtnCal);
        WebView calculator = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        assertEquals("file:///android_asset/calculator/calculator.html", shadowOf(calculator).getLastLoadedUrl());
    }

    @Test
    public void sectionTimesRunOutOneAfterAnother() {
        // Package 101 is added to ASHA's purchases so that test 1002 is unlocked.
        server.users.get(ASHA).getAsJsonArray("bought").add(101); // CTET Mock Test Series
        MainTestEngine engine = start(1002, 0);
        ViewPager pager = engine.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        // After 301 seconds the first section's time is over and the pager moves to the second
        // section without submitting. Another 301 seconds ends the second section, and only then
        // is the test submitted once.
        idleFor(301);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(server.submissions.isEmpty());
        idleFor(301);
        assertEquals(1, server.submissions.size());
        assertEquals(1002, server.submissions.get(0).get("id").getAsInt());
    }

    @Test
    public void aTestOfOneTimedSectionIsSubmittedWhenItsTimeIsUp() {
        server.users.get(ASHA).getAsJsonArray("bought").add(101);
        start(1004, 0);
        // A test with a single timed section submits when that section's time is up.
        idleFor(601);
        assertEquals(1, server.submissions.size());
    }

    @Test
    public void wholeTestTimeRunningOutSubmitsIt() {
        start(1001, 0);
        // Nothing is sent at 599 seconds, but 2 seconds later the test has been submitted, so the
        // whole-test limit falls between 599 and 601 seconds.
        idleFor(599);
        assertTrue(server.submissions.isEmpty());
        idleFor(2);
        assertEquals(1, server.submissions.size());
    }

    @Test
    public void pauseKeepsTheTestToResumeOrComeBackLater() {
        MainTestEngine engine = start(1001, 0);
        idleFor(100);
        click(engine, R.id.button_pause);
        ExamDataModal paused = Paper.book("paused_exams").read("1001");
        // 100 seconds after starting, the stored test time is the 600-second total less the 100
        // seconds used, kept as the string "500".
        assertEquals("500", paused.getAllTestData().getArrayItemOne().getTest_time());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_resume).performClick();
        // Resuming deletes the stored pause.
        assertNull(Paper.book("paused_exams").read("1001"));
        idleFor(2);
        // Two more seconds from 500 leave 498 seconds, shown as 00:08:18.
        assertEquals("00:08:18", text(engine, R.id.tv_timer));

        click(engine, R.id.button_pause);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        // Exiting from the pause dialog returns to the dashboard with `attemptTest` set and leaves
        // the paused record for a later resume.
        assertTrue(started(engine, MainDashboard.class).getBooleanExtra("attemptTest", false));
        assertNotNull(Paper.book("paused_exams").read("1001"));
    }

    @Test
    public void quittingLeavesWithoutSubmitting() {
        MainTestEngine engine = start(1001, 0);
        engine.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(engine.isFinishing());
        assertTrue(server.submissions.isEmpty());
    }

    @Test
    public void submitShowsTheCountsThenTheScoredResult() {
        MainTestEngine engine = start(1001, 0);
        answer(engine, 1001, true);
        click(engine, R.id.button_save_next);
        // A wrong answer to the second question, followed by a right answer on the next page,
        // leaves 3 answered and 1 not answered for the confirmation dialog.
        answer(engine, 1001, false);
        click(engine, R.id.button_save_next);
        answer(engine, 1001, true);
        click(engine, R.id.button_save_next);

        click(engine, R.id.button_submit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("3", in(confirm, R.id.tv_answered));
        assertEquals("1", in(confirm, R.id.tv_not_answered));
        confirm.findViewById(R.id.btn_left).performClick();
        settle();

        Dialog summary = ShadowDialog.getLatestDialog();
        assertEquals("4", in(summary, R.id.tv_num_of_ques));
        summary.findViewById(R.id.btn_proceed).performClick();
        // The summary's Proceed button opens the result for report id 1. The submission is scored
        // 4 on the server, and the shared preference `checkteststatus` records that a test has
        // been taken.
        assertEquals(1, started(engine, ResultActivity.class).getIntExtra("id", 0));
        JsonObject kept = server.submissions.get(0);
        assertEquals(ASHA, kept.get("user").getAsString());
        assertEquals(4f, kept.get("score").getAsFloat(), 0);
        assertTrue(engine.getSharedPreferences("checkteststatus", Context.MODE_PRIVATE).getBoolean("status", false));
    }

    @Test
    public void aTestOrItsInstructionsThatCannotBeHadAreToldAndLeft() {
        deviceReady(ASHA);
        String instructions = "/static/json/l5_instruction_lang_data.json";
        server.override("GET", instructions, ex -> StandInServer.Reply.notFound());
        // Instructions that are missing or given as an empty array close the screen.
        assertTrue(open(1001).isFinishing());
        server.override("GET", instructions, ex -> StandInServer.Reply.raw(new JsonArray()));
        assertTrue(open(1001).isFinishing());
        // This override stays in place for the rest of the test. A dropped test fetch closes the
        // screen and shows the network failure message.
        server.override("GET", "/api/v1/testapp/testget/*", ex -> StandInServer.Reply.drop());
        InstructionActivity left = open(1001);
        assertTrue(left.isFinishing());
        assertEquals(left.getString(R.string.network_fail_message_one), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedSubmissionIsToldOnceAndNotSentAgainAndAgain() {
        MainTestEngine engine = start(1001, 0);
        // A one-element array lets the lambda count calls, because a lambda cannot assign to a
        // local variable.
        int[] sent = {0};
        server.override("POST", "/api/v1/testapp/testsubmit", ex -> {
            sent[0]++;
            return StandInServer.Reply.notFound();
        });
        click(engine, R.id.button_submit);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        settle();
        // One refused submit must produce exactly one request, a closed dialog and the reload
        // toast.
        assertEquals(1, sent[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(engine.getString(R.string.something_wrong_reload), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheAppOnTheSubmittedTestsSummaryDoesNotPauseIt() {
        MainTestEngine engine = start(1001, 0);
        click(engine, R.id.button_submit);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        settle();
        Dialog summary = ShadowDialog.getLatestDialog();
        Paper.book("paused_exams").delete("1001"); // kept by the screens of earlier tests
        // Pausing the activity while the submitted summary is open must not store a paused test or
        // replace the summary dialog.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(engine);
        assertNull(Paper.book("paused_exams").read("1001"));
        assertSame(summary, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aStartThatFailsIsToldAndPausingThenKeepsTheWholeTime() {
        // The test-start request is dropped. The engine still opens with a network toast, and the
        // timer is never based on a server start, so a pause keeps the full 600 seconds.
        server.override("POST", "/api/v1/testapp/teststart", ex -> StandInServer.Reply.drop());
        MainTestEngine engine = start(1001, 0);
        assertEquals(engine.getString(R.string.network_fail_message_one), ShadowToast.getTextOfLatestToast());
        idleFor(100);
        click(engine, R.id.button_pause);
        ExamDataModal paused = Paper.book("paused_exams").read("1001");
        assertEquals("600", paused.getAllTestData().getArrayItemOne().getTest_time());
    }

    @Test
    public void aTestStartedUnderThePauseDialogTimesOnlyFromResume() {
        // `held` delays the start reply until the latch is counted down, so the reply arrives
        // while the pause dialog is open.
        CountDownLatch paused = held("POST", "/api/v1/testapp/teststart", StandInServer.Reply.ok(new JsonObject()));
        MainTestEngine engine = start(1001, 0);
        click(engine, R.id.button_pause);
        paused.countDown();
        settle();
        idleFor(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_resume).performClick();
        idleFor(400);
        assertTrue(server.submissions.isEmpty());
        // The 300 seconds spent under the pause dialog do not count. 400 seconds after resuming,
        // 600 - 400 = 200 seconds remain, shown as 00:03:20, and nothing has been submitted.
        assertEquals("00:03:20", text(engine, R.id.tv_timer));
    }

    @Test
    public void instructionsAnsweredAfterLeavingAreNotShown() {
        deviceReady(ASHA);
        CountDownLatch left = held("GET", "/static/json/l5_instruction_lang_data.json", StandInServer.Reply.raw(StandInServer.data("instructions.json")));
        // The screen is finished while the instructions request is still held, so its late reply
        // must not open a dialog.
        open(1001).finish();
        left.countDown();
        settle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
