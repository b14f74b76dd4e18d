/*
 * Opens each screen reached from the dashboard's drawer, acts on it, and checks the effect on
 * Prefs, on the server's users, submissions and leads, and on the intents started. ready gives a
 * logged-in device with CTET chosen and a notification_types value in the "notification"
 * SharedPreferences. dashboard reaches MainDashboard through Splash, and open clicks a drawer item
 * and follows the screen it starts. The Settings tests read the posted notification through
 * Robolectric's NotificationManager shadow and check that the switch states are written to
 * notification_types when Settings pauses.
 */
package com.app.EdugorillaTest1;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.Application.AppController;
import com.app.EdugorillaTest1.Views.*;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.moengage.addon.inbox.InboxManager;
import com.pixplicity.easyprefs.library.Prefs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

import standin.DrawerRoutes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard drawer's screens, and Settings with its progress notification. */
public class DrawerTest extends AppTest {
    private static final String ASHA = "asha@example.com";

    /** Asha's device, the CTET exam chosen, these notification types kept. */
    private void ready(String types) {
        deviceReady(ASHA);
        Prefs.putString("exam_id", "10");
        Prefs.putString("exam_name", "CTET");
        // The value is comma-separated flags; the tests show the first as the test-progress notice
        // and the second as the daily quiz, as in "false,true,". An empty string keeps no flags.
        stored().edit().putString("notification_types", types).apply();
    }

    private MainDashboard dashboard() {
        ready("");
        return (MainDashboard) next(launch(Splash.class, new Intent()));
    }

    /** The screen a drawer item opens. */
    private Activity open(int item) {
        MainDashboard dashboard = dashboard();
        click(dashboard, item);
        return next(dashboard);
    }

    private static ActivityController<SettingsActivity> settings() {
        ActivityController<SettingsActivity> c = show(SettingsActivity.class, new Intent());
        settle();
        return c;
    }

    /**
     * Lays the list out as the dashboard tests do so the holder at position exists; a position
     * outside 1000 by 2000 px gives null and a NullPointerException.
     */
    private static View row(Activity a, int listId, int position) {
        RecyclerView list = a.findViewById(listId);
        int exactly = View.MeasureSpec.EXACTLY;
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, exactly), View.MeasureSpec.makeMeasureSpec(2000, exactly));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Each submission gets rid equal to the list size plus one, so rids run 1, 2, … in the order
     * added. Adding 1001 and then 1003 gives 1003 rid 2, which is why its result opens with id 2.
     */
    private static void attempted(List<JsonObject> submissions, int testId) {
        JsonObject sub = new JsonObject();
        sub.addProperty("kind", "test");
        sub.addProperty("user", ASHA);
        sub.addProperty("id", testId);
        sub.addProperty("rid", submissions.size() + 1);
        sub.add("answers", new JsonArray());
        submissions.add(sub);
    }

    private static SharedPreferences stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("notification", Context.MODE_PRIVATE);
    }

    /**
     * CompoundButton covers switches and checkboxes alike.
     */
    private static boolean on(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    /** The text of the progress notification shown, null when none is. */
    private static String notification() {
        // Only the first notification is read. It must be on AppController's channel, and its
        // EXTRA_TEXT holds the progress lines.
        List<Notification> shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        if (shown.isEmpty()) return null;
        assertEquals(AppController.CHANNEL_ID, shown.get(0).getChannelId());
        return shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void drawerShowsTheProfileSharesRatesAndGivesTheContacts() {
        MainDashboard dashboard = dashboard();
        assertEquals("Asha Verma", text(dashboard, R.id.user_name));
        String store = "details?id=" + dashboard.getPackageName();
        click(dashboard, R.id.tv_share);
        // Sharing starts a chooser, and the share intent itself sits in its EXTRA_INTENT.
        Intent share = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
        click(dashboard, R.id.tv_rate);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rate_now).performClick();
        assertEquals("market://" + store, shadowOf(dashboard).getNextStartedActivity().getDataString());

        click(dashboard, R.id.tv_contact_us);
        // The contact sheet is a DialogFragment found by its tag "Contact Us".
        View sheet = ((DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("Contact Us")).getView();
        assertEquals("support@mymaxacademy.example", ((TextView) sheet.findViewById(R.id.tv_email)).getText().toString());
        assertEquals("Monday to Saturday, 10 AM to 7 PM", ((TextView) sheet.findViewById(R.id.tv_working_hours)).getText().toString());
    }

    @Test
    public void changeExamMakesTheChosenCourseTheExam() {
        // Adding SBI PO as the second course lists CTET checked at position 0 and SBI PO at 1.
        // Clicking SBI PO must make exam 20 current, move it to the front on the server and reopen
        // the dashboard.
        server.users.get(ASHA).getAsJsonArray("coi").add("SBI PO");
        Activity coi = open(R.id.open_coi_activity);
        ListView list = coi.findViewById(R.id.lv_coi);
        assertTrue(list.isItemChecked(0));
        list.performItemClick(null, 1, 1);
        settle();
        assertEquals("20|SBI PO", Prefs.getString("exam_id", null) + "|" + Prefs.getString("exam_name", null));
        assertEquals("SBI PO", server.users.get(ASHA).getAsJsonArray("coi").get(0).getAsString());
        assertEquals(MainDashboard.class.getName(), started(coi));
    }

    @Test
    public void promoCodeUnlocksItsPackageOnce() {
        Activity promo = open(R.id.tv_promo_code);
        // A wrong code is refused with a toast. The right code adds package 101 to the user's
        // bought list and opens bought packages, and using it again is refused as already
        // activated.
        type(promo, R.id.et_activation_code, "WRONG");
        click(promo, R.id.btn_activate);
        assertEquals("Invalid activation code", ShadowToast.getTextOfLatestToast());
        type(promo, R.id.et_activation_code, "ctet-mock-2024");
        click(promo, R.id.btn_activate);
        assertTrue(server.users.get(ASHA).getAsJsonArray("bought").contains(new JsonPrimitive(101)));
        assertTrue(shadowOf(promo).getNextStartedActivity().getBooleanExtra("show_bought_packages", false));
        click(promo, R.id.btn_activate);
        assertEquals("This package is already activated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myProfileSavesNameAndPlace() {
        Activity profile = open(R.id.tv_my_profile);
        // The spinner starts on the account's stored city. An empty name must be refused with a
        // toast before anything is saved.
        assertEquals("Jaipur", ((Spinner) profile.findViewById(R.id.sp_city)).getSelectedItem());
        type(profile, R.id.et_name, "");
        click(profile, R.id.btn_save);
        assertEquals(profile.getString(R.string.text_missing_name), ShadowToast.getTextOfLatestToast());
        type(profile, R.id.et_name, "Asha V");
        ((Spinner) profile.findViewById(R.id.sp_state)).setSelection(3);
        // Settle lets the cities for the new state load before city item 2 is picked; state 3 with
        // city 2 is expected to be Uttar Pradesh, Lucknow.
        settle();
        ((Spinner) profile.findViewById(R.id.sp_city)).setSelection(2);
        click(profile, R.id.btn_save);
        JsonObject asha = server.users.get(ASHA);
        assertEquals("Asha V|Uttar Pradesh|Lucknow", asha.get("name").getAsString() + "|" + asha.get("state").getAsString() + "|" + asha.get("city").getAsString());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void enquiryIsSentWithTheChosenCourse() {
        Activity leads = open(R.id.tv_enquiry);
        ((Spinner) leads.findViewById(R.id.sp_course)).setSelection(2);
        click(leads, R.id.btn_submit);
        JsonObject lead = DrawerRoutes.leads.get(0);
        assertEquals("Asha Verma|9876543210|SBI PO", lead.get("name").getAsString() + "|" + lead.get("phone").getAsString() + "|" + lead.get("course").getAsString());
        assertTrue(leads.isFinishing());
    }

    @Test
    public void attemptedTestsOpenTheirResults() {
        attempted(server.submissions, 1001);
        attempted(server.submissions, 1003);
        Activity list = open(R.id.tv_attemted_test);
        // Row 0 holds the newest attempt, 1003, named Child Development Sectional.
        View newest = row(list, R.id.rv_attempted, 0);
        assertEquals("Child Development Sectional", ((TextView) newest.findViewById(R.id.tv_test_name)).getText().toString());
        newest.performClick();
        Intent result = shadowOf(list).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("id", 0));
    }

    @Test
    public void notificationCentreListsTheInboxAndClearsTheBadge() throws Exception {
        // One unread inbox message, whose payload has tab "2", should show a badge of 1 and a bold
        // title. Clicking its row opens tab 2 and leaves no unread messages.
        InboxManager.getInstance().addMessage(new InboxManager.InboxMessage("New test", "Mock 4 is out", new JSONObject().put("tab", "2")));
        MainDashboard dashboard = dashboard();
        assertEquals("1", text(dashboard, R.id.unread_notification));
        click(dashboard, R.id.rl_notification);
        Activity centre = next(dashboard);
        TextView title = row(centre, R.id.rv_notifications, 0).findViewById(R.id.tv_notification_title);
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
        ((View) title.getParent()).performClick();
        assertEquals("2", shadowOf(centre).getNextStartedActivity().getStringExtra("tab"));
        assertEquals(0, InboxManager.getInstance().getUnreadMessagesCount());
    }

    @Test
    public void settingsSwitchesStartNarrowAndStopTheNotificationAndAreKept() {
        // With both flags true, Settings still opens with the main switch off, the progress row
        // hidden and no notification.
        ready("true,true,");
        ActivityController<SettingsActivity> c = settings();
        SettingsActivity s = c.get();
        assertFalse(on(s, R.id.notification_switch));
        assertEquals(View.GONE, s.findViewById(R.id.rl_progress_test).getVisibility());
        assertNull(notification());
        // Turning the main switch on posts both lines. Turning test progress off leaves only the
        // quiz line, and pausing writes "false,true,".
        click(s, R.id.notification_switch);
        assertEquals("Test progress: 0 of 8 tests attempted\nDaily quiz: 0 of 4 quizzes attempted", notification());
        click(s, R.id.notification_switch_progress_test);
        assertEquals("Daily quiz: 0 of 4 quizzes attempted", notification());
        // Settings writes notification_types on pause, so the stored value is read only after
        // pause.
        c.pause();
        assertEquals("false,true,", stored().getString("notification_types", null));

        // Reopened, the main and quiz switches are on and progress is off. Turning the main switch
        // off cancels the notification, and the pause then stores "true,true,".
        c = settings();
        s = c.get();
        assertTrue(on(s, R.id.notification_switch) && on(s, R.id.notification_switch_daily_quiz));
        assertFalse(on(s, R.id.notification_switch_progress_test));
        click(s, R.id.notification_switch);
        assertNull(notification());
        c.pause();
        assertEquals("true,true,", stored().getString("notification_types", null));
    }

    @Test
    public void notificationAndProgressBarCountATestTakenSince() throws Exception {
        ready("true,true,");
        ActivityController<SettingsActivity> c = settings();
        click(c.get(), R.id.notification_switch);
        attempted(server.submissions, 1001);
        // The private method is reached by reflection. It recounts attempts from the server, so
        // the submission added above makes the count 1 of 8.
        Method update = EduGorillaBaseAppCompatActivity.class.getDeclaredMethod("updateNotification");
        update.setAccessible(true);
        update.invoke(c.get()); // as MainTestEngine does once a test is submitted
        settle();
        assertTrue(notification(), notification().startsWith("Test progress: 1 of 8 tests attempted"));
        // Pause and resume rebuild the screen, and the progress bar found by its tag must then
        // show 1 of 8.
        c.pause().resume();
        ProgressBar bar = c.get().getWindow().getDecorView().findViewWithTag("progress_bar_helper");
        assertEquals("1/8", bar.getProgress() + "/" + bar.getMax());
    }

    @Test
    public void settingsOpensPasswordAndLanguageAndClosesToTheDashboard() {
        MainDashboard dashboard = dashboard();
        // Opening Settings finishes the dashboard, and closing Settings starts it again.
        click(dashboard, R.id.tv_settings);
        assertTrue(dashboard.isFinishing());
        SettingsActivity s = (SettingsActivity) next(dashboard);
        click(s, R.id.tv_change_password);
        // Change password opens a dialog that holds the old-password field.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.et_old_password));
        click(s, R.id.ll_language);
        Intent language = shadowOf(s).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), language.getComponent().getClassName());
        assertTrue(language.getBooleanExtra("from_settings", false));
        click(s, R.id.iv_close);
        assertEquals(MainDashboard.class.getName(), started(s));
        assertTrue(s.isFinishing());
    }
}
