/*
 * Robolectric tests of the My Tests and My Packages tabs and of the plans screen. dashboardTab
 * opens the dashboard for CTET through Splash, selects a bottom tab and returns that tab's root
 * view. Tests find rows by their visible text through find and row rather than by position, so the
 * order of items does not matter. Submissions added before opening, or before a pull or restart,
 * decide which tests show results. Other helpers fake a real pull-down gesture, tap and then idle
 * the looper, and check the class and id extra of the next started activity.
 */
package com.app.EdugorillaTest1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.EdugorillaTest1.Fragments.HomeFragment;
import com.app.EdugorillaTest1.Fragments.MyPackages;
import com.app.EdugorillaTest1.Fragments.MyTestFragment;
import com.app.EdugorillaTest1.Helpers.CommonMethods;
import com.app.EdugorillaTest1.Views.InstructionActivity;
import com.app.EdugorillaTest1.Views.MainDashboard;
import com.app.EdugorillaTest1.Views.ResultActivity;
import com.app.EdugorillaTest1.Views.ShowPlans;
import com.app.EdugorillaTest1.Views.Splash;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My Tests (exam header, packages as tabs, free tests, refresh), a package's plans, My Packages. */
public class MyTestsTest extends AppTest {
    private static final String ASHA = "asha@example.com";
    private ActivityController<MainDashboard> dashboard;
    /**
     * The dashboard activity page() searches; zeroAmountPlanUnlocksThePackageIntoMyPackages
     * replaces it with the dashboard started from the plans screen.
     */
    private MainDashboard dash;

    /** Logged in with CTET chosen: Splash opens the dashboard, where the user picks the bottom tab at index tab. */
    private View dashboardTab(int tab) {
        deviceReady(ASHA);
        CommonMethods.setNewExam(RuntimeEnvironment.getApplication(), 10, "CTET");
        Intent toDashboard = shadowOf(launch(Splash.class, new Intent())).getNextStartedActivity();
        dashboard = show(MainDashboard.class, toDashboard);
        dash = dashboard.get();
        settle();
        ((TabLayout) dash.findViewById(R.id.tl_bottom_nav)).getTabAt(tab).select();
        settle();
        return page(tab);
    }

    private View page(int tab) {
        // Maps bottom-tab positions to fragment classes; position 2 holds null, so only positions
        // 0, 1 and 3 can be passed.
        Class<?> type = new Class<?>[]{HomeFragment.class, MyTestFragment.class, null, MyPackages.class}[tab];
        for (Fragment f : dash.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        // Reached only when no fragment of the expected class is attached.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A kept submission of the test, as the test engine leaves it. */
    private void submitted(int test) {
        // JsonParser.parseString reads leniently, which accepts the unquoted keys and
        // single-quoted strings; rid is the list size plus one, as in the other test class.
        server.submissions.add(JsonParser.parseString("{kind: 'test', user: '" + ASHA + "', id: " + test + ", rid: "
                + (server.submissions.size() + 1) + "}").getAsJsonObject());
    }

    /** The TextView showing text under root, or null. */
    private static TextView find(View root, String text) {
        // Depth-first search that returns the first TextView in pre-order whose whole text equals
        // the given text exactly.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The list row showing the title. */
    private static View row(View root, String title) {
        View v = find(root, title);
        assertNotNull("no row " + title, v);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Pulls the list down; the spinner's animation that then calls the listener runs only when drawn. */
    private static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        // All events share one timestamp; moves step 30px from y=30 to y=900, a drag long enough
        // for the layout to start refreshing, which the assertTrue checks.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 900; y += 30) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
        assertTrue(swipe.isRefreshing());
        // The listener is fetched from the private field mListener and called by hand because the
        // drag alone does not call it here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle();
    }

    private static void tap(View v) {
        v.performClick();
        settle();
        // The extra second of idle time also runs main-looper tasks posted with a delay up to one
        // second.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void opened(Activity from, Class<?> screen, int id) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing id extra fail the check.
        assertEquals(id, intent.getIntExtra("id", -1));
    }

    @Test
    public void headerShowsTheExamAndItsNumbersOnItsPicture() {
        submitted(1005);
        View v = dashboardTab(1);
        int[] ids = {R.id.l2_exam_name, R.id.tv_test_available, R.id.tv_test_taken, R.id.tv_students};
        // "1" tests taken comes from the one submission added before opening; the student count is
        // shown with a grouping comma.
        String[] shown = {"CTET", "8", "1", "12,840"};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], ((TextView) v.findViewById(ids[i])).getText().toString());
        // The header's background must be a loaded bitmap, not a plain color or shape.
        assertTrue(v.findViewById(R.id.test_details_container).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void packagesAreTabsWhoseGroupsOfPaidTestsExpandAndCollapse() {
        View v = dashboardTab(1);
        TabLayout tabs = v.findViewById(R.id.tabs);
        assertEquals("each package once", 2, tabs.getTabCount());
        assertEquals("CTET Mock Test Series", tabs.getTabAt(0).getText().toString());
        assertEquals("CTET Previous Year Papers", tabs.getTabAt(1).getText().toString());
        // A group row shows the number of its tests; tapping it expands the tests in place and
        // tapping again collapses them.
        View group = row(v, "Full Mock Tests");
        assertNotNull(find(group, "2 Test Paper"));
        tap(group);
        View second = row(v, "CTET Full Mock 4");
        assertNotNull(find(second, "4 Questions | 8 Marks | 10 Mins"));
        // The language marker is searched only inside the row's parent_language view.
        assertNotNull(find(second.findViewById(R.id.parent_language), "हि"));
        assertNotNull(find(v, "CTET Full Mock 2 (Sectional Timing)"));
        assertNull("a free test stays in the paid list", find(v.findViewById(R.id.pager), "CTET Full Mock 3"));
        tap(group);
        assertNull(find(v, "CTET Full Mock 4"));
    }

    @Test
    public void openTestStartsAndAnAttemptedOneShowsItsResultOrIsTakenAgain() {
        submitted(1005);
        View v = dashboardTab(1);
        ((TabLayout) v.findViewById(R.id.tabs)).getTabAt(1).select();
        // Selects the second package tab, then expands its group so its tests become rows.
        tap(row(v, "Paper 2019"));
        View attempted = row(v, "CTET 2019 Paper 1");
        assertEquals(View.GONE, attempted.findViewById(R.id.button_start_test).getVisibility());
        tap(attempted.findViewById(R.id.button_results));
        // Results opens ResultActivity with the submission's rid, 1 here because it was the first
        // submission added.
        opened(dash, ResultActivity.class, 1);
        tap(attempted);
        // Tapping the attempted row itself opens the instructions with the test id 1005.
        opened(dash, InstructionActivity.class, 1005);
        tap(row(v, "CTET 2019 Paper 2").findViewById(R.id.button_start_test));
        opened(dash, InstructionActivity.class, 1008);
    }

    @Test
    public void freeTestsOfPackagesNotBoughtAreInTheStripWithItsArrows() {
        View v = dashboardTab(1);
        RecyclerView strip = v.findViewById(R.id.free_test_list);
        // The strip holds three free tests, but the third is not attached until the right arrow
        // scrolls it into view.
        assertEquals(3, strip.getAdapter().getItemCount());
        tap(row(strip, "CTET Full Mock 1").findViewById(R.id.button_start_free_test));
        opened(dash, InstructionActivity.class, 1001);
        assertNull(find(strip, "Child Development Sectional"));
        tap(v.findViewById(R.id.test_scroll_arrow_right));
        assertNotNull(find(strip, "Child Development Sectional"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.test_scroll_arrow_left).getVisibility());
    }

    @Test
    public void homeProgressCardSelectsItsPackageTab() {
        View home = dashboardTab(0);
        tap(row(home, "CTET Previous Year Papers").findViewById(R.id.button_attempt_test));
        // Both the bottom nav and the package tabs must move to index 1.
        assertEquals(1, ((TabLayout) dash.findViewById(R.id.tl_bottom_nav)).getSelectedTabPosition());
        assertEquals(1, ((TabLayout) page(1).findViewById(R.id.tabs)).getSelectedTabPosition());
    }

    @Test
    public void pullToRefreshAndAFinishedTestShowTheNewResults() throws Exception {
        View v = dashboardTab(1);
        // Added after the tab opened, so only the pull makes its result visible.
        submitted(1005);
        pull((SwipeRefreshLayout) v);
        ((TabLayout) v.findViewById(R.id.tabs)).getTabAt(1).select();
        tap(row(v, "Paper 2019"));
        assertEquals(View.VISIBLE, row(v, "CTET 2019 Paper 1").findViewById(R.id.button_results).getVisibility());

        submitted(1008); // the test engine marks a submission for the screens behind it
        dash.getSharedPreferences("checkteststatus", Context.MODE_PRIVATE).edit().putBoolean("status", true).commit();
        // A full stop and restart with the status flag set is what brings the later submission in.
        dashboard.pause().stop().restart().start().resume();
        settle();
        ((TabLayout) v.findViewById(R.id.tabs)).getTabAt(1).select();
        tap(row(v, "Paper 2019"));
        assertEquals(View.VISIBLE, row(v, "CTET 2019 Paper 2").findViewById(R.id.button_results).getVisibility());
    }

    @Test
    public void lockedTestOffersThePlansAndAPaidPlanStaysUnpaid() {
        View v = dashboardTab(1);
        View locked = row(v, "Sectional Tests");
        // A locked group's start button reads Unlock and opens the plans for package 101.
        assertEquals("Unlock", ((TextView) locked.findViewById(R.id.button_start_test)).getText().toString());
        tap(locked.findViewById(R.id.button_start_test));
        Activity plans = next(dash);
        assertEquals(101, plans.getIntent().getIntExtra("id", 0));
        assertEquals("CTET Mock Test Series", text(plans, R.id.tv_package_name));
        ViewGroup list = plans.findViewById(R.id.ll_plans);
        assertEquals(3, list.getChildCount());
        assertNotNull(find(list.getChildAt(0), "₹ 299"));
        assertNotNull(find(list.getChildAt(2), "CTET Complete Bundle"));
        // Buying the second, paid plan only toasts a failed payment; bought stays [102], so
        // nothing is unlocked.
        tap(list.getChildAt(1).findViewById(R.id.button_buy_plan));
        assertEquals("Payment not completed", ShadowToast.getTextOfLatestToast());
        assertEquals("[102]", server.users.get(ASHA).get("bought").toString());
    }

    @Test
    public void zeroAmountPlanUnlocksThePackageIntoMyPackages() {
        View bought = dashboardTab(3);
        assertNotNull(find(bought, "Transaction 70001 | Full Access | ₹ 0 | 2024-01-05 | success"));
        assertNotNull(find(bought, "2 Tests"));
        assertNull(find(bought, "CTET Mock Test Series"));

        ((JsonArray) server.users.get(ASHA).get("bought")).remove(0);
        Activity plans = launch(ShowPlans.class, new Intent(dash, ShowPlans.class).putExtra("id", 102));
        View plan = ((ViewGroup) plans.findViewById(R.id.ll_plans)).getChildAt(0);
        assertNotNull(find(plan, "Free"));
        tap(plan.findViewById(R.id.button_buy_plan));
        assertEquals("Package unlocked", ShadowToast.getTextOfLatestToast());
        assertEquals("[102]", server.users.get(ASHA).get("bought").toString());
        // Buying the free plan starts a new dashboard, and dash is replaced so page(3) searches
        // it.
        dash = (MainDashboard) next(plans);
        // The new transaction is expected to be dated with the current local date.
        assertNotNull(find(page(3), "Transaction 70002 | Full Access | ₹ 0 | " + LocalDate.now() + " | success"));
    }

    @Test
    public void aRefreshTheServerFailsStopsItsSpinner() throws Exception {
        View v = dashboardTab(1);
        // The refresh reply is replaced with not found: the spinner must stop and the reload toast
        // must show.
        server.override("GET", "/api/v1/android/my_tests", ex -> StandInServer.Reply.notFound());
        pull((SwipeRefreshLayout) v);
        assertFalse(((SwipeRefreshLayout) v).isRefreshing());
        assertEquals(dash.getString(R.string.something_wrong_reload), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPackageTabMadeAgainByTheSystemStillListsItsTests() {
        dashboardTab(1);
        // Takes the first child fragment of MyTestFragment, the first package's tab.
        Fragment shown = null; // the first package's tab, with its groups of tests
        for (Fragment f : dash.getSupportFragmentManager().getFragments())
            if (f instanceof MyTestFragment) shown = f.getChildFragmentManager().getFragments().get(0);
        // as after a rotation: the class's own constructor and the arguments kept
        Fragment again = dash.getSupportFragmentManager().getFragmentFactory().instantiate(dash.getClassLoader(), shown.getClass().getName());
        again.setArguments(shown.getArguments());
        // commitNow runs the transaction at once, so the new fragment's view exists before groups
        // is called.
        dash.getSupportFragmentManager().beginTransaction().add(android.R.id.content, again).commitNow();
        assertEquals(groups(shown), groups(again));
    }

    private static int groups(Fragment packageTab) {
        // Counts adapter items in l4_list, one per group of tests.
        return ((RecyclerView) packageTab.requireView().findViewById(R.id.l4_list)).getAdapter().getItemCount();
    }
}
