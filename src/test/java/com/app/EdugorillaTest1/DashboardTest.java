/*
 * Drives the exam picker and the main dashboard under Robolectric, checking what they keep in
 * Prefs, what they send the server and which screens they start. Most tests prepare the device
 * with deviceReady, often with a chosen exam in Prefs, then either launch Splash and follow the
 * screen it starts, or launch MainDashboard directly. Some tests delay or replace server answers
 * with held or override to see how screens behave when a call is slow or fails. One test swaps the
 * Play Core update manager by reflection, and restorePlayManager puts the original back after
 * every test.
 */
package com.app.EdugorillaTest1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.EdugorillaTest1.Helpers.JavaScriptInterface;
import com.app.EdugorillaTest1.Views.AllExamsPopularExamsForNewDesign;
import com.app.EdugorillaTest1.Views.IntroActivity;
import com.app.EdugorillaTest1.Views.LoginActivity;
import com.app.EdugorillaTest1.Views.MainDashboard;
import com.app.EdugorillaTest1.Views.ShowPlans;
import com.app.EdugorillaTest1.Views.Splash;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.gson.JsonArray;
import com.pixplicity.easyprefs.library.Prefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import standin.DashboardRoutes;
import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Exam picker, dashboard tabs and deep links, push pop-up, in-app update. */
public class DashboardTest extends AppTest {
    private static final String ASHA = "asha@example.com";

    /**
     * Prefs gets no exam_id here, so Splash is expected to start the picker; the class check fails
     * early if it routes elsewhere, before later steps could misreport.
     */
    private Activity examPicker() {
        deviceReady(ASHA);
        Activity picker = next(launch(Splash.class, new Intent()));
        assertEquals(AllExamsPopularExamsForNewDesign.class, picker.getClass());
        return picker;
    }

    /**
     * A RecyclerView has no view holders until it is measured and laid out, so a fixed 1000 by
     * 2000 px pass creates holders for the rows that fit. A row outside that area gives a null
     * holder, and the click then throws NullPointerException.
     */
    private static void pickRow(Activity a, int listId, int row) {
        RecyclerView list = a.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // The click only selects the row; the screen's start-preparing button is what acts on the
        // selection.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    @Test
    public void pickingAPopularExamKeepsItAndOpensTheDashboard() {
        Activity picker = examPicker();
        pickRow(picker, R.id.rv_popular_exams, 1);
        click(picker, R.id.start_preparing_btn_popular);
        // Row 1 of the popular list is expected to be exam 20, "SBI PO". The choice must be kept
        // locally and also sent to the server as the account's first course of interest.
        assertEquals("20", Prefs.getString("exam_id", null));
        assertEquals("SBI PO", server.users.get(ASHA).getAsJsonArray("coi").get(0).getAsString());
        assertEquals("SBI PO", text(next(picker), R.id.exam_name));
    }

    @Test
    public void searchNeedsThreeLettersAndItsPickIsKept() {
        Activity picker = examPicker();
        SearchView search = picker.findViewById(R.id.sv_search_exam);
        // A two-letter query is expected only to toast; the four-letter one runs the search, and
        // its results arrive during the following settle.
        search.setQuery("ib", true);
        settle();
        assertEquals(picker.getString(R.string.search_toast), ShadowToast.getTextOfLatestToast());
        search.setQuery("ibps", true);
        settle();
        pickRow(picker, R.id.rv_exams_search, 0);
        click(picker, R.id.start_preparing_btn_search);
        assertEquals("IBPS Clerk", Prefs.getString("exam_name", null));
        // Only the start of MainDashboard is checked here, not its launch.
        assertEquals(MainDashboard.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allExamsTabListsTheChosenCategorysExams() {
        Activity picker = examPicker();
        ((ViewPager) picker.findViewById(R.id.viewPager)).setCurrentItem(1);
        settle();
        ((Spinner) picker.findViewById(R.id.sp_exam_category)).setSelection(1);
        settle();
        RecyclerView list = picker.findViewById(R.id.rv_category_exams);
        assertEquals(2, list.getAdapter().getItemCount());
        pickRow(picker, R.id.rv_category_exams, 1);
        click(picker, R.id.start_preparing_btn_category);
        assertEquals("21", Prefs.getString("exam_id", null));
    }

    @Test
    public void loggedOutUserIsSentFromThePickerToLogIn() {
        deviceReady(null);
        // Without an email, no cookie is stored and is_logged_in stays unset, so the picker should
        // go straight to LoginActivity.
        assertEquals(LoginActivity.class, next(launch(AllExamsPopularExamsForNewDesign.class, new Intent())).getClass());
    }

    /**
     * Exam 10, CTET, is set before launch because a dashboard without exam_id finishes and opens
     * the picker instead.
     */
    private MainDashboard dashboard(String email, Intent intent) {
        deviceReady(email);
        Prefs.putString("exam_id", "10");
        Prefs.putString("exam_name", "CTET");
        return launch(MainDashboard.class, intent);
    }

    private static TabLayout tabs(Activity a) {
        return a.findViewById(R.id.tl_bottom_nav);
    }

    @Test
    public void dashboardTabsSwitchAndBackReturnsHomeThenLeaves() {
        deviceReady(ASHA);
        Prefs.putString("exam_id", "10");
        Prefs.putString("exam_name", "CTET");
        // The cast fails if Splash starts anything other than MainDashboard.
        MainDashboard d = (MainDashboard) next(launch(Splash.class, new Intent()));
        assertEquals("CTET", text(d, R.id.exam_name));
        TabLayout tabs = tabs(d);
        assertEquals(4, tabs.getTabCount());
        assertEquals(View.VISIBLE, tabs.getTabAt(2).view.getVisibility());
        // Back first returns from tab 1 to tab 0. At home, the next back only toasts the tap-again
        // message and keeps the activity, and the back after it finishes the activity.
        tabs.getTabAt(1).view.performClick();
        settle();
        assertEquals(1, ((ViewPager) d.findViewById(R.id.vp_dashbord)).getCurrentItem());
        d.onBackPressed();
        assertEquals(0, tabs.getSelectedTabPosition());
        d.onBackPressed();
        assertEquals(d.getString(R.string.tap_back_message), ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());
        d.onBackPressed();
        assertTrue(d.isFinishing());
    }

    @Test
    public void quizTabIsHiddenWhenQuizzesAreOff() {
        // featureStatus is the JSON the server returns for the feature-status call; with quizzes
        // off, tab 2 must still exist but its view must be GONE.
        DashboardRoutes.featureStatus.addProperty("ft_show_quizes", false);
        assertEquals(View.GONE, tabs(dashboard(ASHA, new Intent())).getTabAt(2).view.getVisibility());
    }

    @Test
    public void deepLinksSelectTheirTab() {
        Context app = RuntimeEnvironment.getApplication();
        // A "tab" extra of "4" selects position 3, so deep-link tab numbers count from one. An
        // "attemptTest" extra of true selects position 1. The second launch relies on the Prefs
        // already set by dashboard().
        assertEquals(3, tabs(dashboard(ASHA, new Intent(app, MainDashboard.class).putExtra("tab", "4"))).getSelectedTabPosition());
        assertEquals(1, tabs(launch(MainDashboard.class, new Intent(app, MainDashboard.class).putExtra("attemptTest", true))).getSelectedTabPosition());
    }

    @Test
    public void dashboardWithoutAnExamSendsToTheExamPicker() {
        deviceReady(ASHA);
        // Only the exam's name and id are missing here, which makes onCreate finish the activity
        // and start the picker.
        MainDashboard d = Robolectric.buildActivity(MainDashboard.class).create().get(); // finish() in onCreate: Android goes on to onDestroy
        assertTrue(d.isFinishing());
        assertEquals(AllExamsPopularExamsForNewDesign.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Pressing the button in this HTML calls JSInterface.openPackage(102); the dialog's WebView
     * must receive exactly this text.
     */
    private static final String HTML = "<button onclick=\"JSInterface.openPackage(102)\">Buy</button>";

    private static Intent push() throws Exception {
        // The HTML travels URL-encoded inside the extra_data JSON, so the dashboard must decode it
        // before loading, or the comparison with the raw HTML fails.
        String data = new JSONObject().put("updated_test_popup_html", URLEncoder.encode(HTML, "UTF-8")).toString();
        return new Intent(RuntimeEnvironment.getApplication(), MainDashboard.class).putExtra("extra_data", data);
    }

    private static void assertPackagePopUp(Activity d) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        WebView page = dialog.findViewById(R.id.html_text);
        assertEquals(HTML, shadowOf(page).getLastLoadData().data);
        ((JavaScriptInterface) shadowOf(page).getJavascriptInterface("JSInterface")).openPackage(102);
        Intent plans = shadowOf(d).getNextStartedActivity();
        assertEquals(ShowPlans.class.getName(), plans.getComponent().getClassName());
        assertEquals(102, plans.getIntExtra("id", 0));
        dialog.findViewById(R.id.cancel_dailog_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pushShowsThePackagePopUpToALoggedInUser() throws Exception {
        assertPackagePopUp(dashboard(ASHA, push()));
    }

    @Test
    public void pushToALoggedOutUserAsksToLogInFirst() throws Exception {
        // A logged-out user is forwarded to IntroActivity. After logging in, the pop-up must still
        // show on the screen that login starts, so the push data has to survive the detour through
        // intro and login.
        Activity intro = next(dashboard(null, push()));
        assertEquals(IntroActivity.class, intro.getClass());
        click(intro, R.id.btn_intro_login);
        Activity login = next(intro);
        ((EditText) login.findViewById(R.id.editText_email)).setText(ASHA);
        ((EditText) login.findViewById(R.id.editText_password)).setText("secret123");
        click(login, R.id.btn_login);
        assertPackagePopUp(next(login));
    }

    /**
     * These stay null in tests that never swap the manager, and restorePlayManager then does
     * nothing.
     */
    private Field managerField;
    private Object component, playManager;

    /** Play Core 1.9.0 keeps the manager AppUpdateManagerFactory.create answers in a cached component (w.a → y.f). */
    private void giveUpdateManager(AppUpdateManager manager) throws Exception {
        // Static invocation with the application context returns the cached component.
        Method cached = Class.forName("com.google.android.play.core.appupdate.w").getDeclaredMethod("a", Context.class);
        cached.setAccessible(true);
        component = cached.invoke(null, RuntimeEnvironment.getApplication());
        managerField = component.getClass().getDeclaredField("f");
        managerField.setAccessible(true);
        // The current value is saved so that the @After method can put it back.
        playManager = managerField.get(component);
        Class<?> provider = Class.forName("com.google.android.play.core.internal.co");
        // The dynamic proxy answers every call on the provider interface with the given manager,
        // whatever the method or arguments.
        managerField.set(component, Proxy.newProxyInstance(provider.getClassLoader(), new Class<?>[]{provider}, (p, m, a) -> manager));
    }

    @After
    public void restorePlayManager() throws Exception {
        // Restoring the saved value keeps later tests from being handed this test's fake manager
        // through the cache.
        if (managerField != null) managerField.set(component, playManager);
    }

    @Test
    public void dashboardStartsAnAvailableUpdate() throws Exception {
        FakeAppUpdateManager fake = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());
        // The fake reports an update with available version code 2.
        fake.setUpdateAvailable(2);
        giveUpdateManager(fake);
        dashboard(ASHA, new Intent());
        // Advancing the main looper's clock by one second runs tasks the dashboard posted with
        // delays of up to one second, and settle then handles the answers they trigger.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertTrue(fake.isImmediateFlowVisible());
    }

    @Test
    public void leavingThePickerBeforeTheCategoriesArriveIsNoCrash() {
        // The category call waits on the latch, at most 5 s, and the server answers nothing else
        // meanwhile, so the picker is destroyed with that request pending. Releasing the latch
        // afterwards delivers the reply to a destroyed activity; the test passes if nothing
        // throws.
        CountDownLatch categories = held("GET", "/api/v1/ecatalog/L0", StandInServer.Reply.ok(new JsonArray()));
        deviceReady(ASHA);
        ActivityController<AllExamsPopularExamsForNewDesign> picker = show(AllExamsPopularExamsForNewDesign.class, new Intent());
        settle();
        // Both course tabs exist before any categories arrive.
        assertEquals(2, ((TabLayout) picker.get().findViewById(R.id.tab_layout_courses)).getTabCount());
        picker.pause().stop().destroy();
        categories.countDown();
        settle();
    }

    @Test
    public void dashboardHasItsTabsWhenTheFeatureStatusFails() {
        // A failed feature-status call must still leave all four tabs.
        server.override("GET", "/api/v1/android/app_feature_status", ex -> StandInServer.Reply.fail("Try again later"));
        assertEquals(4, tabs(dashboard(ASHA, new Intent())).getTabCount());
    }

    @Test
    public void theUnreadCountTimerOfResumeStopsWhenTheTabsStartTheirs() throws Exception {
        // Holding the feature status lets the executor that resume creates be read through the
        // private "service" field before the tabs start their own. Once released, the field must
        // hold a new executor and the first must be shut down, so two unread-count timers never
        // run together.
        CountDownLatch status = held("GET", "/api/v1/android/app_feature_status", StandInServer.Reply.ok(DashboardRoutes.featureStatus));
        deviceReady(ASHA);
        Prefs.putString("exam_id", "10");
        Prefs.putString("exam_name", "CTET");
        MainDashboard d = show(MainDashboard.class, new Intent()).get();
        Field service = MainDashboard.class.getDeclaredField("service");
        service.setAccessible(true);
        ExecutorService first = (ExecutorService) service.get(d);
        status.countDown();
        settle();
        assertNotSame(first, service.get(d));
        assertTrue(first.isShutdown());
    }
}
