/*
 * Robolectric tests of the dashboard's Home tab. Each test picks an exam, launches Splash, follows
 * the intent Splash starts into MainDashboard and finds the HomeFragment. It then asserts on
 * Home's views and on the activities or tabs that taps open. Server state (submissions, users'
 * bought lists) and DashboardRoutes.featureStatus are changed before openHome, so Home's first
 * load already sees them; later changes only show after a refresh or resume. Some tests read
 * private fields of SwipeRefreshLayout and LocalBroadcastManager by reflection, to fire a refresh
 * without a gesture or to inspect registered receivers.
 */
package com.app.EdugorillaTest1;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.app.EdugorillaTest1.Adapter.L3TestProgrssAdapter;
import com.app.EdugorillaTest1.Fragments.HomeFragment;
import com.app.EdugorillaTest1.Helpers.CommonMethods;
import com.app.EdugorillaTest1.Modals.L3Obj;
import com.app.EdugorillaTest1.Views.AboutExamActivity;
import com.app.EdugorillaTest1.Views.AppWebView;
import com.app.EdugorillaTest1.Views.CartActivity;
import com.app.EdugorillaTest1.Views.CurrentaffairActivity;
import com.app.EdugorillaTest1.Views.DailyNewsActivity;
import com.app.EdugorillaTest1.Views.LiveTestActivity;
import com.app.EdugorillaTest1.Views.MainDashboard;
import com.app.EdugorillaTest1.Views.Splash;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.DashboardRoutes;
import standin.StandInServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {
    private static final String ASHA = "asha@example.com";
    private ActivityController<MainDashboard> dashboard;
    /**
     * Set by openHome from the dashboard's fragments; if no HomeFragment is found it keeps the
     * value from an earlier call.
     */
    private HomeFragment home;

    /** Asha, logged in with the exam picked, goes from Splash to the dashboard, whose first tab is Home. */
    private void openHome(int examId, String examName) {
        deviceReady(ASHA);
        // The exam is saved before Splash is launched, so anything Splash reads at start-up
        // already includes it.
        CommonMethods.setNewExam(RuntimeEnvironment.getApplication(), examId, examName);
        // Robolectric does not follow started activities, so the intent Splash starts is taken
        // from its shadow and shown as MainDashboard.
        Intent intent = shadowOf(launch(Splash.class, new Intent())).getNextStartedActivity();
        dashboard = show(MainDashboard.class, intent);
        // Settled twice, so work posted during the first pass has also run before the fragments
        // are searched.
        settle();
        settle();
        // If several HomeFragments are present the last one in the list is kept.
        for (Fragment f : dashboard.get().getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment) home = (HomeFragment) f;
    }

    private <T extends View> T view(int id) {
        // requireView throws IllegalStateException if the fragment has no view yet, which fails
        // the test instead of returning null.
        return home.requireView().findViewById(id);
    }

    private static String row(RecyclerView list, int i, int id) {
        // getChildAt counts attached child views, not adapter positions, so only rows currently
        // laid out can be read.
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    /**
     * Clicks, settles, then takes the next activity the dashboard started; the result is null when
     * the click started none.
     */
    private Intent tap(View v) {
        v.performClick();
        settle();
        return shadowOf(dashboard.get()).getNextStartedActivity();
    }

    private int tab() {
        return ((TabLayout) dashboard.get().findViewById(R.id.tl_bottom_nav)).getSelectedTabPosition();
    }

    /**
     * Adds a saved test submission for the test user; rid is the list size plus one, so with two
     * entries already present the new one gets rid 3.
     */
    private void submitted(int testId) {
        JsonObject sub = new JsonObject();
        sub.addProperty("kind", "test");
        sub.addProperty("user", ASHA);
        sub.addProperty("id", testId);
        sub.addProperty("rid", server.submissions.size() + 1);
        server.submissions.add(sub);
    }

    @Test
    public void severalOffersSlideOnAndOpenTheCartOrTheirPage() {
        openHome(10, "CTET");
        ViewPager2 pager = view(R.id.viewpager2);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // One dot per offer, so three children means three offers are loaded.
        assertEquals(3, ((LinearLayout) view(R.id.layout_dot)).getChildCount());
        // After five seconds of idle main-looper time the pager is expected to have slid on to
        // item 2.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, pager.getCurrentItem());
        // The first offer leads to the cart with its coupon and pack id, and the second leads to a
        // web page.
        Intent cart = tap(page(0));
        assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("CTET20", cart.getStringExtra("coupon"));
        assertEquals("101", cart.getStringExtra("ts_pack_id"));
        assertNull(cart.getStringExtra("book_id"));
        Intent web = tap(page(1));
        assertEquals(AppWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/exams/10/about", web.getStringExtra("url"));
    }

    private View page(int i) {
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, which by
        // default is its position, so "f0" is the first offer's page.
        return dashboard.get().getSupportFragmentManager().findFragmentByTag("f" + i).requireView().findViewById(R.id.offer_image);
    }

    @Test
    public void oneOfferIsACardWhoseCartAppliesTheCouponButNeverUnlocksUnpaid() {
        openHome(20, "SBI PO");
        // With a single offer the pager is hidden and the offer is shown as the custome_image card
        // instead.
        assertEquals(View.GONE, view(R.id.viewpager2).getVisibility());
        view(R.id.custome_image).performClick();
        CartActivity cart = (CartActivity) next(dashboard.get());
        assertEquals(2, ((ListView) cart.findViewById(R.id.cart_items)).getAdapter().getCount());
        // The payable amount is the total minus the coupon discount: 648 − 64 = 584.
        assertEquals("Total: ₹ 648", text(cart, R.id.cart_total));
        assertEquals("Coupon SBI10 applied: ₹ 64 off", text(cart, R.id.cart_discount));
        assertEquals("Payable: ₹ 584", text(cart, R.id.cart_payable));
        // Both payment buttons give the same toast and start no activity, and bought still lists
        // only 102, so the package stays locked.
        click(cart, R.id.button_pay);
        assertEquals("Payment not completed", ShadowToast.getTextOfLatestToast());
        click(cart, R.id.button_cod);
        assertEquals("Payment not completed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());
        assertEquals("[102]", server.users.get(ASHA).get("bought").toString());
    }

    @Test
    public void aWrongCouponIsRefusedAndThePriceStays() {
        openHome(20, "SBI PO");
        view(R.id.custome_image).performClick();
        CartActivity cart = (CartActivity) next(dashboard.get());
        ((TextView) cart.findViewById(R.id.et_coupon)).setText("CTET20");
        click(cart, R.id.button_apply_coupon);
        assertEquals("This coupon is not valid for this package", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, cart.findViewById(R.id.cart_discount).getVisibility());
        // The payable amount stays at the value shown before the wrong coupon was tried.
        assertEquals("Payable: ₹ 584", text(cart, R.id.cart_payable));
    }

    @Test
    public void currentAffairsShowTheFirstThreeAndViewAllListsThemAll() {
        openHome(10, "CTET");
        RecyclerView list = view(R.id.current_affairlist);
        // Three attached rows means Home shows only the first three items, while the full list
        // below counts 7.
        assertEquals(3, list.getChildCount());
        assertEquals("RBI keeps the repo rate unchanged at 6.5%", row(list, 0, R.id.current_affair_title));
        view(R.id.viewall_current_affair).performClick();
        CurrentaffairActivity all = (CurrentaffairActivity) next(dashboard.get());
        assertEquals(7, ((RecyclerView) all.findViewById(R.id.current_affair_list)).getAdapter().getItemCount());
        assertEquals(CurrentaffairActivity.class.getName(), tap(view(R.id.click_current_affair)).getComponent().getClassName());
        assertEquals(DailyNewsActivity.class.getName(), tap(view(R.id.daily_news_click)).getComponent().getClassName());
    }

    @Test
    public void aboutTheExamOpensItsPageOrIsHiddenWithoutOne() {
        openHome(10, "CTET");
        view(R.id.about_exam_layout).performClick();
        AboutExamActivity about = (AboutExamActivity) next(dashboard.get());
        ShadowWebView web = shadowOf((WebView) about.findViewById(R.id.about_exam_web_view));
        assertEquals("http://127.0.0.1:8765/exams/10/about", web.getLastLoadedUrl());
        // A second openHome replaces dashboard and home; exam 11 has no about page, so its section
        // is hidden.
        openHome(11, "UPTET");
        assertEquals(View.GONE, view(R.id.about_exam_layout).getVisibility());
    }

    @Test
    @Config(qualifiers = "mcc901") // the white-label build
    public void whiteLabelAboutTheExamListsItsCardsOrUpdatingSoon() {
        openHome(10, "CTET");
        view(R.id.about_exam_layout).performClick();
        // In this configuration the about screen shows a list of cards instead of a WebView.
        RecyclerView cards = next(dashboard.get()).findViewById(R.id.exam_update_list);
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals("What is CTET?", row(cards, 0, R.id.exam_update_title));
        openHome(11, "UPTET");
        view(R.id.about_exam_layout).performClick();
        cards = next(dashboard.get()).findViewById(R.id.exam_update_list);
        // Exam 11 has no cards, so the list's first row shows the updating-soon string.
        assertEquals(home.getString(R.string.about_exam_updating_soon), row(cards, 0, R.id.exam_update_title));
    }

    @Test
    public void withoutNewsOrQuizzesAboutTheExamMovesDownAndQuizzesStayHidden() {
        // Both flags are set before openHome so the dashboard already has them when Home is built.
        DashboardRoutes.featureStatus.addProperty("ft_show_news_and_current_affairs", false);
        DashboardRoutes.featureStatus.addProperty("ft_show_quizes", false);
        openHome(10, "CTET");
        assertEquals(View.GONE, view(R.id.quick_actions_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.latest_quiz_layout).getVisibility());
        // With those sections hidden, the exam's name and a details button are shown in place of
        // the about layout.
        assertEquals("CTET", ((TextView) view(R.id.exam_name_tv_about)).getText().toString());
        Intent about = tap(view(R.id.button_get_details));
        assertEquals(AboutExamActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/exams/10/about", about.getStringExtra("exam_detail_url"));
    }

    @Test
    public void liveClassesLoadWithTheAppsHeaders() {
        openHome(10, "CTET");
        view(R.id.live_test_layout).performClick();
        LiveTestActivity live = (LiveTestActivity) next(dashboard.get());
        ShadowWebView web = shadowOf((WebView) live.findViewById(R.id.live_test_webView));
        assertTrue(web.getLastLoadedUrl().startsWith("http://127.0.0.1:8765/live_classes?l2_id="));
        // The WebView request must carry the saved cookie pref as the X-Device-Logged-In-Auth
        // header.
        assertEquals(Prefs.getString("cookie", ""), web.getLastAdditionalHttpHeaders().get("X-Device-Logged-In-Auth"));
    }

    @Test
    public void testProgressShowsEachPackageAndATapOpensMyTestsThere() {
        // Submitted before Home opens, so the first load counts it: 01/02 on the first package
        // card and 00/01 on the second.
        submitted(1001);
        openHome(10, "CTET");
        RecyclerView cards = view(R.id.test_progress_list);
        assertEquals(2, cards.getChildCount());
        assertEquals("CTET Mock Test Series", row(cards, 0, R.id.progress_test_name));
        assertEquals("01/02", row(cards, 0, R.id.text_score));
        assertEquals("00/01", row(cards, 1, R.id.text_score));
        cards.getChildAt(1).findViewById(R.id.button_attempt_test).performClick();
        settle();
        // Attempt on the second card switches the bottom nav to tab 1 (My Tests) and selects that
        // package's tab there.
        assertEquals(1, tab());
        TabLayout packs = dashboard.get().findViewById(R.id.tabs);
        assertEquals("CTET Previous Year Papers", packs.getTabAt(packs.getSelectedTabPosition()).getText().toString());
    }

    @Test
    public void latestQuizzesShowTheFirstThreeAndViewAllOpensTheQuizzesTab() {
        openHome(10, "CTET");
        RecyclerView quizzes = view(R.id.quiz_list);
        assertEquals(3, quizzes.getChildCount());
        assertEquals("Daily Quiz: Child Development", row(quizzes, 0, R.id.quiz_name));
        view(R.id.viewall_quiz).performClick();
        settle();
        // View all switches to bottom tab 2 instead of starting an activity.
        assertEquals(2, tab());
    }

    @Test
    public void pullToRefreshAndAFinishedTestUpdateTheProgress() throws Exception {
        openHome(10, "CTET");
        RecyclerView cards = view(R.id.test_progress_list);
        assertEquals("00/02", row(cards, 0, R.id.text_score));
        submitted(1001);
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener; calling
        // onRefresh directly runs the refresh without a drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(R.id.home_swipe_refresh))).onRefresh();
        settle();
        assertEquals("01/02", row(cards, 0, R.id.text_score));
        submitted(1003);
        // The status flag in the checkteststatus prefs plus a pause and resume is what brings the
        // second submission in, raising the score to 02/02.
        dashboard.get().getSharedPreferences("checkteststatus", Context.MODE_PRIVATE).edit().putBoolean("status", true).commit();
        dashboard.pause().resume();
        settle();
        assertEquals("02/02", row(cards, 0, R.id.text_score));
    }

    @Test
    public void aProgressCardBoundToAnotherPackageBeforeTheAnswerKeepsThatPackage() {
        openHome(10, "CTET");
        L3Obj withdrawn = new L3Obj();
        withdrawn.setName("Withdrawn package");
        withdrawn.setUrl("/api/v1/ecatalog/L4/999");
        // Builds a separate adapter over the first real package and a package with an id the
        // server has no data for.
        L3TestProgrssAdapter adapter = new L3TestProgrssAdapter(new ArrayList<>(Arrays.asList(home.l3TestProgrssAdapter.l3_items.get(0), withdrawn)), dashboard.get());
        L3TestProgrssAdapter.L3TestViewholder card = adapter.onCreateViewHolder(view(R.id.test_progress_list), 0);
        adapter.onBindViewHolder(card, 0);
        // Binding the same holder twice before settling means the first package's reply arrives
        // after the card already shows the second package.
        adapter.onBindViewHolder(card, 1); // scrolled on: the card is used again before the first package's answer
        settle();
        // After the replies the card still reads 00/00, the second package's score, not the first
        // package's.
        assertEquals("00/00", card.text_score.getText().toString());
    }

    @Test
    @Config(qualifiers = "mcc901") // the white-label build
    public void aboutTheExamLeftBeforeItsCardsArriveIsLeftAlone() {
        // held returns a latch; the cards reply is counted down only after the screen is
        // destroyed, so it arrives after the activity is gone.
        CountDownLatch cards = held("GET", "/static/json/l2_single_pages/*/*", StandInServer.Reply.notFound());
        deviceReady(ASHA);
        CommonMethods.setNewExam(RuntimeEnvironment.getApplication(), 10, "CTET");
        ActivityController<AboutExamActivity> about = show(AboutExamActivity.class, new Intent());
        about.pause().stop().destroy();
        cards.countDown();
        settle();
        // The destroyed activity's list never receives an adapter from the late reply.
        assertNull(((RecyclerView) about.get().findViewById(R.id.exam_update_list)).getAdapter());
    }

    @Test
    public void homeLeftNoLongerListensForItsProgressCards() throws Exception {
        openHome(10, "CTET");
        // LocalBroadcastManager keeps its registrations in the private map mReceivers, keyed by
        // receiver, so membership shows whether Home is still registered.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        Map<?, ?> registered = (Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(dashboard.get()));
        assertTrue(registered.containsKey(home.ProgressPositionReciver));
        dashboard.pause().stop().destroy();
        // Destroying the dashboard must unregister Home's progress receiver.
        assertFalse(registered.containsKey(home.ProgressPositionReciver));
    }
}
